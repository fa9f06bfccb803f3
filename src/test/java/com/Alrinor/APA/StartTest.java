/*
 * Checks the first-launch path from the launcher through sign-up to home, then checks that a
 * second launch, in the same test, skips sign-up and opens home directly.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.Alrinor.APA.data.ConstantData;

import org.junit.Test;

/** J1: the start. */
public class StartTest extends AppTestCase {

	@Test
	public void firstLaunchSignsUpInLoginModeAndLaterLaunchesOpenHome() {
		// The test expects the shared ConstantData fields to be filled in before any activity
		// starts.
		assertEquals(320, ConstantData.width);
		assertTrue(ConstantData.height > 0);
		assertNotNull(ConstantData.context);
		assertNotNull(ConstantData.deviceID);

		LauncherActivity first = start(LauncherActivity.class);
		// The launcher finishes itself once it has handed off to the next screen.
		assertTrue(first.isFinishing());
		Intent signup = nextStarted(first);
		assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
		SignupActivity login = start(SignupActivity.class, signup);
		// A hidden bottom tab bar is what marks sign-up as shown in login mode.
		assertEquals(View.GONE, login.findViewById(R.id.tabIncluded_Bottom).getVisibility());
		click(login, R.id.txtCancel);
		assertEquals(HomeActivity.class.getName(), nextStartedName(login));

		// The launcher is started again within the same test, so this expects state from the first
		// run to send it straight to home.
		LauncherActivity later = start(LauncherActivity.class);
		assertEquals(HomeActivity.class.getName(), nextStartedName(later));
	}
}
