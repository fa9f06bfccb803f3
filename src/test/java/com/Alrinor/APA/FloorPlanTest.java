/*
 * Tests the floor plan screens on the seeded plans. The main screen shows the first plan's
 * location. It loads a file from the images directory when one matches the stored image name with
 * .jpg, otherwise a fixed bundled drawable. The list screen shows each plan's title and opens the
 * detail of the tapped one, which shows that plan's location and bundled image.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Alrinor.APA.FloorPlan.FloorPlanDetail;
import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.FloorPlan.FloorPlanMain_Old;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J15 floor plan, J16 floor plan list. */
public class FloorPlanTest extends AppTestCase {

	private static String loadedUrl(android.app.Activity activity) {
		// Robolectric's WebView shadow records the last URL the screen asked it to load; nothing
		// is rendered.
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void floorPlanShowsTheDownloadedImageElseTheBundledOne() throws Exception {
		seedConference();
		FloorPlanMain bundled = start(FloorPlanMain.class);
		assertEquals("Hall A", text(bundled, R.id.txtLocation));
		assertEquals("file:///android_res/drawable/lay_opda_raumplan.png", loadedUrl(bundled));
		assertTrue(((WebView) bundled.findViewById(R.id.webView)).getSettings().getBuiltInZoomControls());

		// The stored name plan1.png is looked up as plan1.jpg in HomeActivity.direct, the
		// extension replaced by .jpg.
		File downloaded = new File(HomeActivity.direct, "plan1.jpg");
		Files.write(downloaded.toPath(), IMAGE);
		FloorPlanMain plan = start(FloorPlanMain.class);
		assertEquals("file://" + downloaded.getAbsolutePath(), loadedUrl(plan));

		// a stored image name without an extension is the file's whole base name
		setAll("floorPlan", "imageName", "plan1");
		assertEquals("file://" + downloaded.getAbsolutePath(), loadedUrl(start(FloorPlanMain.class)));
	}

	@Test
	public void listOpensTheDetailOfTheTappedPlan() {
		seedConference();
		FloorPlanMain_Old list = start(FloorPlanMain_Old.class);
		assertEquals("Hall A", text(list, R.id.txtLocation));
		LinearLayout plans = (LinearLayout) list.findViewById(R.id.linearFloorImages);
		// Four children for two plans, with the titles at indexes 1 and 3, so each plan takes two
		// children.
		assertEquals(4, plans.getChildCount());
		assertEquals("Ground floor", ((TextView) plans.getChildAt(1)).getText().toString());
		TextView first = (TextView) plans.getChildAt(3);
		assertEquals("First floor", first.getText().toString());
		assertTrue(first.performClick());
		Intent intent = nextStarted(list);
		assertEquals(FloorPlanDetail.class.getName(), intent.getComponent().getClassName());

		// Replays the captured intent so the detail receives the extras the list put on it.
		FloorPlanDetail detail = start(FloorPlanDetail.class, intent);
		assertEquals("Room 101", text(detail, R.id.txtLocation));
		assertEquals("file:///android_res/drawable/plan2.png", loadedUrl(detail));
	}
}
