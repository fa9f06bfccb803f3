/*
 * Covers the speech list and detail, the key slides grid, the zoom screen and the landscape-only
 * slide screen. The list shows events with their day, time, room and linked speakers, and the
 * detail leads to the key slides, passing the event id and title. Slides are laid out two per
 * table row. The zoom screen receives every slide name in the "Name" array and the tapped position
 * in "Index". Orientation is switched through Robolectric qualifiers: in landscape the zoom screen
 * shows a WebView, and the landscape slide screen finishes when started in portrait.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerDetail;
import com.Alrinor.APA.speech.KeySlides;
import com.Alrinor.APA.speech.KeySlides_Zoom;
import com.Alrinor.APA.speech.KeySlides_Zoom_Landscape;
import com.Alrinor.APA.speech.SpeechDetail;
import com.Alrinor.APA.speech.SpeechMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** J10 speeches, J11 speech detail, J12 key slides, J13 slide zoom, J14 landscape slide screen. */
public class SpeechTest extends AppTestCase {

	/**
	 * Three slide names shared by the zoom tests; index 0 starts with the left arrow off, and
	 * stepping to index 2 turns the right arrow off.
	 */
	private static final String[] SLIDES = { "slide1.png", "slide2.png", "slide3.png" };

	@Test
	public void speechesListEventsWithLinkedSpeakersAndOpenTheirDetails() throws Exception {
		seedConference();
		SpeechMain main = start(SpeechMain.class);
		ListView list = (ListView) main.findViewById(R.id.lstSpeech);
		// Panel lists both of its speakers, so a row has one text per speaker after the room.
		assertEquals(3, list.getAdapter().getCount());
		View opening = list.getAdapter().getView(0, null, list);
		assertEquals("[Opening, Friday , 03.05.2030, 09:00, Room 10, Anna]", texts(opening).toString());
		assertEquals("[Workshop A, Friday , 03.05.2030, 10:30, Room 12, Ben]", texts(list.getAdapter().getView(1, null, list)).toString());
		assertEquals("[Panel, Saturday , 04.05.2030, 09:30, Room 20, Anna, Ben]", texts(list.getAdapter().getView(2, null, list)).toString());

		ViewGroup professors = (ViewGroup) opening.findViewById(R.id.linearProfessor);
		// Each speaker under linearProfessor sits in its own group, whose first child opens the
		// speaker detail.
		assertTrue(((ViewGroup) professors.getChildAt(0)).getChildAt(0).performClick());
		assertEquals(SpeakerDetail.class.getName(), nextStartedName(main));
		assertTrue(opening.findViewById(R.id.txtTitle).performClick());
		Intent detailIntent = nextStarted(main);
		assertEquals(SpeechDetail.class.getName(), detailIntent.getComponent().getClassName());

		SpeechDetail detail = start(SpeechDetail.class, detailIntent);
		assertEquals("Opening", text(detail, R.id.txtSpeechTitle));
		assertEquals("09:00", text(detail, R.id.txtSpeechTime));
		assertEquals("Opening in detail", text(detail, R.id.txtSpeechLongDesc));
		ListView speakers = (ListView) detail.findViewById(R.id.lstSpeaker);
		assertEquals(1, speakers.getAdapter().getCount());
		assertEquals("[Anna, , Anna teaches]", texts(speakers.getAdapter().getView(0, null, speakers)).toString());
		shadowOf(speakers).performItemClick(0);
		assertEquals(SpeakerDetail.class.getName(), nextStartedName(detail));
		click(detail, R.id.txtKeySlides);
		Intent slides = nextStarted(detail);
		assertEquals(KeySlides.class.getName(), slides.getComponent().getClassName());
		assertEquals("10", slides.getStringExtra("Name"));
		assertEquals("Opening", slides.getStringExtra("Title"));
	}

	@Test
	public void aSpeechWhoseDayIsMissingIsListedWithoutADay() {
		seedConference();
		// With every event pointed at programID 9, a day with no seeded program, the row leaves
		// the day out instead of failing.
		setAll("events", "programID", "9");
		ListView list = (ListView) start(SpeechMain.class).findViewById(R.id.lstSpeech);
		assertEquals("[Opening, 09:00, Room 10, Anna]", texts(list.getAdapter().getView(0, null, list)).toString());
	}

	@Test
	public void keySlidesFillATwoColumnGridAndOpenTheZoom() throws Exception {
		seedConference();
		// The first slide is served from the cached slide1.jpg, the second from the server.
		Files.write(new File(HomeActivity.direct, "slide1.jpg").toPath(), IMAGE);
		responses.put(ConstantData.keyslideImageURL + "slide2.png", IMAGE);
		KeySlides slides = start(KeySlides.class, new Intent().putExtra("Name", "10").putExtra("Title", "Opening"));
		assertEquals("Opening", text(slides, R.id.txtTitle));
		TableLayout table = (TableLayout) slides.findViewById(R.id.tblKeySlides);
		// Three slides in two columns need two rows; the second row's second cell is an empty
		// placeholder.
		assertEquals(2, table.getChildCount());
		TableRow first = (TableRow) table.getChildAt(0);
		TableRow last = (TableRow) table.getChildAt(1);
		assertEquals(2, first.getChildCount());
		assertEquals(2, last.getChildCount());
		assertEquals(0, ((ViewGroup) last.getChildAt(1)).getChildCount());
		// A filled cell holds the slide image plus a zoom icon.
		ViewGroup cell = (ViewGroup) first.getChildAt(0);
		assertEquals(2, cell.getChildCount());
		assertEquals(R.drawable.zoom, shadowOf(cell.getChildAt(1).getBackground()).getCreatedFromResId());
		assertTrue(((ImageView) cell.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		ImageView second = (ImageView) ((ViewGroup) first.getChildAt(1)).getChildAt(0);
		// The second slide is downloaded, so the test polls until its bitmap is set.
		until(() -> second.getDrawable() instanceof BitmapDrawable);

		// Tapping the second slide opens the zoom at index 1 with all three names.
		assertTrue(second.performClick());
		Intent zoom = nextStarted(slides);
		assertEquals(KeySlides_Zoom.class.getName(), zoom.getComponent().getClassName());
		assertEquals(1, zoom.getIntExtra("Index", -1));
		assertEquals(3, zoom.getStringArrayExtra("Name").length);
		// The abstracts link opens the speech list and also finishes the slides screen.
		click(slides, R.id.txtAbstracts);
		assertEquals(SpeechMain.class.getName(), nextStartedName(slides));
		assertTrue(slides.isFinishing());
	}

	@Test
	public void zoomStepsThroughTheSlidesAndShowsTheWebViewInLandscape() throws Exception {
		Files.write(new File(HomeActivity.direct, "slide1.jpg").toPath(), IMAGE);
		// Built with a controller so that the same instance can go through configuration changes.
		ActivityController<KeySlides_Zoom> controller = Robolectric.buildActivity(KeySlides_Zoom.class,
				new Intent(app, KeySlides_Zoom.class).putExtra("Name", SLIDES).putExtra("Title", "Opening").putExtra("Index", 0)).setup();
		KeySlides_Zoom zoom = controller.get();
		assertEquals("Opening", text(zoom, R.id.txtTitle));
		// Index 0 is slide1, which the cache provides at once, and the first slide has the left
		// arrow off.
		assertTrue(((ImageView) zoom.findViewById(R.id.imgZoom)).getDrawable() instanceof BitmapDrawable);
		assertArrow(zoom, R.id.imgLeftZoomArrow, false);
		assertArrow(zoom, R.id.imgRightZoomArrow, true);
		click(zoom, R.id.imgRightZoomArrow);
		assertArrow(zoom, R.id.imgLeftZoomArrow, true);
		click(zoom, R.id.imgRightZoomArrow);
		assertArrow(zoom, R.id.imgRightZoomArrow, false);
		// Reaching slide3, which is not cached, leads to a download request for it.
		until(() -> requests.contains("GET " + ConstantData.keyslideImageURL + "slide3.png "));
		click(zoom, R.id.txtTheProgram);
		assertEquals(ProgramMain.class.getName(), nextStartedName(zoom));
		click(zoom, R.id.txtAbstracts);
		assertEquals(SpeechMain.class.getName(), nextStartedName(zoom));

		// In landscape the tab bar and portrait layout are hidden and the WebView page points at
		// the current slide under /images/ as a .jpg; the second left arrow steps back to slide2.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertEquals(View.GONE, zoom.findViewById(R.id.tabIncluded_Top).getVisibility());
		assertEquals(View.GONE, zoom.findViewById(R.id.linearLayout).getVisibility());
		assertEquals(View.VISIBLE, zoom.findViewById(R.id.linearLayoutZoom).getVisibility());
		WebView web = (WebView) zoom.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/images/slide3.jpg"));
		click(zoom, R.id.imgLeftZoomArrow2);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/images/slide2.jpg"));

		// Back in portrait the position stays at slide2, the middle slide, so both arrows are on;
		// zoom-out finishes the screen.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertEquals(View.VISIBLE, zoom.findViewById(R.id.linearLayout).getVisibility());
		assertArrow(zoom, R.id.imgLeftZoomArrow, true);
		assertArrow(zoom, R.id.imgRightZoomArrow, true);
		click(zoom, R.id.imgZoomOut);
		assertTrue(zoom.isFinishing());
	}

	@Test
	public void zoomOpenedInLandscapeOnASlideWithoutImage() {
		// Opened directly in landscape, a slide named noImage still gets a page pointing at
		// noImage.jpg.
		RuntimeEnvironment.setQualifiers("+land");
		KeySlides_Zoom zoom = start(KeySlides_Zoom.class, new Intent().putExtra("Name", new String[] { "noImage", "slide2.png" })
				.putExtra("Title", "Opening").putExtra("Index", 0));
		WebView web = (WebView) zoom.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/images/noImage.jpg"));
	}

	@Test
	public void landscapeSlideScreenStepsAndClosesInPortrait() {
		Intent intent = new Intent().putExtra("Name", SLIDES).putExtra("Index", 1);
		// Started in portrait, this screen finishes at once.
		KeySlides_Zoom_Landscape portrait = start(KeySlides_Zoom_Landscape.class, intent);
		assertTrue(portrait.isFinishing());

		RuntimeEnvironment.setQualifiers("+land");
		KeySlides_Zoom_Landscape landscape = start(KeySlides_Zoom_Landscape.class, intent);
		assertFalse(landscape.isFinishing());
		assertArrow(landscape, R.id.imgLeftZoomArrow, true);
		assertArrow(landscape, R.id.imgRightZoomArrow, true);
		click(landscape, R.id.imgRightZoomArrow);
		assertArrow(landscape, R.id.imgRightZoomArrow, false);
		WebView web = (WebView) landscape.findViewById(R.id.webView);
		// Here the page's base URL is the slide's own name under the app's drawable resources.
		assertEquals("file:///android_res/drawable/slide3.png", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		// Two steps left from the last slide reach the first, turning the left arrow off.
		click(landscape, R.id.imgLeftZoomArrow);
		click(landscape, R.id.imgLeftZoomArrow);
		assertArrow(landscape, R.id.imgLeftZoomArrow, false);
		assertArrow(landscape, R.id.imgRightZoomArrow, true);
	}
}
