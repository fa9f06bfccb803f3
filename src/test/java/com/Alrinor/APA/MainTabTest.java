/*
 * Starts the main tab screen over seeded conference data and checks three things. It builds four
 * labelled tabs, and each tab's group activity hosts its own first screen under the id
 * "InfoActivity". The floor plan group also keeps a static stack of views that the back key pops
 * one at a time. The config swaps in pass-through shadows so the platform's own tab classes build
 * the widget, and answers a hidden sandbox check with false so the child activities can start.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.maintab.FloorPlanGroupActivity;
import com.Alrinor.APA.maintab.MainActivity;
import com.Alrinor.APA.maintab.ProgramGroupActivity;
import com.Alrinor.APA.maintab.SpeakerGroupActivity;
import com.Alrinor.APA.maintab.SpeechGroupActivity;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/** J22: the tab host. */
@Config(shadows = { MainTabTest.ShadowSdkSandboxActivityAuthority.class, MainTabTest.RealTabActivity.class,
		MainTabTest.RealTabHost.class, MainTabTest.RealTabSpec.class })
public class MainTabTest extends AppTestCase {

	/** These three let Android's own TabActivity, TabHost and TabSpec run in place of Robolectric's fakes. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric can't answer this hidden check for child activities; no intent here is a sandbox one. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Test
	public void fourTabsRunTheirScreensAndBackPopsTheGroupStack() {
		seedConference();
		// The labels are collected from the tab widget in order, so both the count and the order
		// of the four tabs are fixed here.
		MainActivity main = start(MainActivity.class);
		TabHost tabs = main.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals("[Program, Speaker, Speech, Floor plan]", texts(tabs.getTabWidget()).toString());

		// Child activities are looked up by their tab tags "Program", "Speaker", "Speech" and
		// "FloorPlan"; the fourth tag differs from its "Floor plan" label.
		ProgramGroupActivity program = (ProgramGroupActivity) main.getLocalActivityManager().getActivity("Program");
		assertTrue(program.getLocalActivityManager().getActivity("InfoActivity") instanceof ProgramMain);
		// A tab's group activity is started when its tab becomes current, so each tab is selected
		// before its group is looked up.
		tabs.setCurrentTab(1);
		assertTrue(((SpeakerGroupActivity) main.getLocalActivityManager().getActivity("Speaker")).getLocalActivityManager()
				.getActivity("InfoActivity") instanceof SpeakerMain);
		tabs.setCurrentTab(2);
		assertTrue(((SpeechGroupActivity) main.getLocalActivityManager().getActivity("Speech")).getLocalActivityManager()
				.getActivity("InfoActivity") instanceof SpeechMain);
		tabs.setCurrentTab(3);
		FloorPlanGroupActivity floorPlan = (FloorPlanGroupActivity) main.getLocalActivityManager().getActivity("FloorPlan");
		assertTrue(floorPlan.getLocalActivityManager().getActivity("InfoActivity") instanceof FloorPlanMain);

		// mArrList is a static list held by the floor plan group; its first entry is the view of
		// the root screen.
		View root = FloorPlanGroupActivity.mArrList.get(0);
		// Pushing a second view grows the list to two and detaches the root from the window, which
		// is why its parent is null.
		floorPlan.addView(new View(floorPlan));
		assertEquals(2, FloorPlanGroupActivity.mArrList.size());
		assertEquals(null, root.getParent());
		// The first back press pops the pushed view, reattaches the root and leaves the group
		// running.
		floorPlan.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, FloorPlanGroupActivity.mArrList.size());
		assertTrue(root.getParent() != null);
		assertFalse(floorPlan.isFinishing());
		// With only the root left, back finishes the group activity instead of popping.
		floorPlan.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(floorPlan.isFinishing());
	}
}
