package com.Alrinor.APA;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.Alrinor.APA.data.ConstantData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the device: starts the launcher activity, follows each activity started from it and prints
 * the visible text of the screen it ends on. The server address comes from -Dserver.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String server = System.getProperty("server");
		assertNotNull("give the server address: -Dserver=http://127.0.0.1:8099", server);
		// Both addresses point at the given server, so it is reached whichever one the app reads.
		ConstantData.testURLLocal = server;
		ConstantData.testURLLive = server;
		Activity current = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next;
		// Stops at the first activity that starts no other; each call takes the intent off the
		// queue, so no intent is followed twice.
		while ((next = shadowOf(current).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, next).setup().get();
		}
		System.out.println("Screen: " + current.getClass().getSimpleName());
		for (String text : AppTestCase.texts(current.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
