/*
 * Checks the program screen, which shows one conference day at a time with arrows to step between
 * days, and the event screen it opens. A day's groups form the children of one LinearLayout: a
 * group header is followed by a hidden body that tapping the header toggles, while a break shows
 * only a line that takes no clicks. Rows in a body open the event screen, the floor plan or a
 * speaker. The event is passed as JSON in the "Name" extra and the formatted day in "Index".
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.EventData;
import com.Alrinor.APA.data.ProgramData;
import com.Alrinor.APA.program.EventScreen;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerDetail;
import com.Alrinor.APA.speech.KeySlides;
import com.Alrinor.APA.speech.SpeechDetail;

import org.junit.Test;

import java.util.ArrayList;

/** J5 program, J6 event. */
public class ProgramTest extends AppTestCase {

	/**
	 * Walks a path of child indexes, e.g. (groups, 1, 0) is the first row in the body under the
	 * first header; every step and the result must be a ViewGroup or the cast fails.
	 */
	private static ViewGroup child(View view, int... path) {
		for (int index : path) {
			view = ((ViewGroup) view).getChildAt(index);
		}
		return (ViewGroup) view;
	}

	@Test
	public void daysStepAndGroupsShowTheirEvents() throws Exception {
		seedConference();
		ProgramMain program = start(ProgramMain.class);
		assertEquals("Day one", text(program, R.id.txtTitle));
		// The date is the weekday, " , " and dd.MM.yyyy; on the first day only the right arrow is
		// active.
		assertEquals("Friday , 03.05.2030", text(program, R.id.txtDateTime));
		assertArrow(program, R.id.imgProgramLeftArrow, false);
		assertArrow(program, R.id.imgProgramRightArrow, true);

		LinearLayout groups = (LinearLayout) program.findViewById(R.id.linearProgramGroup);
		// Day one gives five children: the Plenary header and its body, the Coffee line, then a
		// second header and its body.
		assertEquals(5, groups.getChildCount());
		TextView plenary = (TextView) groups.getChildAt(0);
		assertEquals("Plenary", plenary.getText().toString());
		assertEquals(View.GONE, groups.getChildAt(1).getVisibility());
		// performClick returns true only when a listener ran; the first tap shows the body and the
		// second hides it again.
		assertTrue(plenary.performClick());
		assertEquals(View.VISIBLE, groups.getChildAt(1).getVisibility());
		// Opening one group leaves the other group's body hidden.
		assertEquals(View.GONE, groups.getChildAt(4).getVisibility());
		assertEquals(texts(groups.getChildAt(1)).toString(), "[09:00, Opening, Welcome words, Room 10, Anna, Carl]",
				texts(groups.getChildAt(1)).toString());
		assertTrue(plenary.performClick());
		assertEquals(View.GONE, groups.getChildAt(1).getVisibility());

		// A break has no body to open, so its line has no click listener at all.
		TextView coffee = (TextView) groups.getChildAt(2);
		assertEquals("Coffee", coffee.getText().toString());
		assertFalse(coffee.hasOnClickListeners());
		assertTrue(groups.getChildAt(3).performClick());
		assertEquals(View.VISIBLE, groups.getChildAt(4).getVisibility());
		assertEquals(3, ((ViewGroup) groups.getChildAt(4)).getChildCount());

		// In a row, child 1 opens the event and child 2 the floor plan; the speaker entries sit
		// under the body's second child.
		ViewGroup opening = child(groups, 1, 0);
		assertTrue(opening.getChildAt(1).performClick());
		Intent event = nextStarted(program);
		assertEquals(EventScreen.class.getName(), event.getComponent().getClassName());
		assertEquals("Friday , 03.05.2030", event.getStringExtra("Index"));
		assertTrue(event.getStringExtra("Name").contains("\"title\":\"Opening\""));
		assertTrue(opening.getChildAt(2).performClick());
		assertEquals(FloorPlanMain.class.getName(), nextStartedName(program));
		ViewGroup speakers = child(groups, 1, 1, 1);
		assertTrue(speakers.getChildAt(0).performClick());
		assertEquals(SpeakerDetail.class.getName(), nextStartedName(program));
		// The second speaker takes the click but starts nothing, so nextStarted returns null.
		assertTrue(speakers.getChildAt(1).performClick());
		assertNull(nextStarted(program));

		// Day two is the last day, so stepping there enables the left arrow and disables the
		// right; stepping back restores day one's state.
		assertTrue(program.findViewById(R.id.imgProgramRightArrow).performClick());
		assertEquals("Day two", text(program, R.id.txtTitle));
		assertEquals("Saturday , 04.05.2030", text(program, R.id.txtDateTime));
		assertArrow(program, R.id.imgProgramLeftArrow, true);
		assertArrow(program, R.id.imgProgramRightArrow, false);
		assertTrue(program.findViewById(R.id.imgProgramLeftArrow).performClick());
		assertEquals("Day one", text(program, R.id.txtTitle));
		assertArrow(program, R.id.imgProgramLeftArrow, false);
		assertArrow(program, R.id.imgProgramRightArrow, true);
	}

	@Test
	public void aGroupNameWithATrailingSpaceAndASecondBreakStayInTheirRuns() {
		// Built by hand instead of seeded: "Plenary" and "Plenary " differ only by a trailing
		// space yet share one header with a two-row body. The two Break events give a single third
		// child shown as Coffee, so there are three children in all.
		ArrayList<ProgramData> programs = new ArrayList<ProgramData>();
		programs.add(program(1, "Day one", "2030-05-03"));
		ConstantData.dbAdapter.insertProgramData(programs);
		ArrayList<EventData> events = new ArrayList<EventData>();
		events.add(event(10, 1, "Opening", "09:00", "Plenary", ""));
		events.add(event(11, 1, "Keynote", "09:30", "Plenary ", ""));
		events.add(event(12, 1, "Coffee", "10:00", "Break", ""));
		events.add(event(13, 1, "Lunch", "12:00", "Break", ""));
		ConstantData.dbAdapter.insertEventDatas(events);
		LinearLayout groups = (LinearLayout) start(ProgramMain.class).findViewById(R.id.linearProgramGroup);
		assertEquals(3, groups.getChildCount());
		assertEquals(2, child(groups, 1).getChildCount());
		assertEquals("Coffee", ((TextView) groups.getChildAt(2)).getText().toString());
	}

	/**
	 * Opens the program, steps to day two when asked, taps the title of the first row under the
	 * given child, and starts the event screen with the intent that tap produced. Only day 2
	 * changes the day; any other value stays on day one.
	 */
	private EventScreen openEvent(int day, int group) {
		ProgramMain program = start(ProgramMain.class);
		if (day == 2) {
			program.findViewById(R.id.imgProgramRightArrow).performClick();
		}
		LinearLayout groups = (LinearLayout) program.findViewById(R.id.linearProgramGroup);
		child(groups, group, 0).getChildAt(1).performClick();
		return start(EventScreen.class, nextStarted(program));
	}

	@Test
	public void eventShowsItsLinkedSpeakersAndLinks() {
		seedConference();
		EventScreen event = openEvent(1, 1);
		assertEquals("Friday , 03.05.2030", text(event, R.id.txtDateTime));
		assertEquals("09:00", text(event, R.id.txtTime));
		assertEquals("Opening", text(event, R.id.txtTitle));
		assertEquals("Room 10", text(event, R.id.txtLocation));
		assertEquals("Welcome words", text(event, R.id.txtDesc));
		assertEquals(View.VISIBLE, event.findViewById(R.id.txtDesc).getVisibility());

		// Each speaker adds two children, the speaker entry and then the entry for asking a
		// question.
		LinearLayout speakers = (LinearLayout) event.findViewById(R.id.linearSpeaker);
		assertEquals(2, speakers.getChildCount());
		assertEquals("[Anna,, Anna teaches, Questions to the speaker]", texts(speakers).toString());
		assertTrue(speakers.getChildAt(0).performClick());
		Intent speaker = nextStarted(event);
		assertEquals(SpeakerDetail.class.getName(), speaker.getComponent().getClassName());
		assertTrue(speaker.getStringExtra("Name").contains("\"name\":\"Anna\""));
		click(event, R.id.txtTitle);
		assertEquals(SpeechDetail.class.getName(), nextStartedName(event));
		click(event, R.id.txtLocation);
		assertEquals(FloorPlanMain.class.getName(), nextStartedName(event));
		click(event, R.id.txtKeySlides);
		Intent slides = nextStarted(event);
		assertEquals(KeySlides.class.getName(), slides.getComponent().getClassName());
		// The key slides screen gets the event id as the string "10" together with the title.
		assertEquals("10", slides.getStringExtra("Name"));
		assertEquals("Opening", slides.getStringExtra("Title"));
	}

	@Test
	public void emptyShortDescriptionIsHiddenAndSeveralSpeakersGetThePluralLabel() {
		seedConference();
		EventScreen panel = openEvent(2, 1);
		assertEquals("Panel", text(panel, R.id.txtTitle));
		// An empty short description hides its view instead of showing blank text.
		assertEquals(View.GONE, panel.findViewById(R.id.txtDesc).getVisibility());
		LinearLayout speakers = (LinearLayout) panel.findViewById(R.id.linearSpeaker);
		// Panel has two speakers, hence four children, and each question entry uses the plural
		// label.
		assertEquals(4, speakers.getChildCount());
		assertEquals("Questions to the speakers", ((TextView) speakers.getChildAt(1)).getText().toString());
		assertEquals("Questions to the speakers", ((TextView) speakers.getChildAt(3)).getText().toString());
	}
}
