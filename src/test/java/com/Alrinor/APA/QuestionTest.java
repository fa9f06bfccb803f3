/*
 * Tests asking a speaker a question. The speaker and event screens lead to the question screen,
 * which posts the question together with the user id stored at sign-up. Signing up is simulated by
 * writing "UserID" to the default preferences, and the question screen gets the speaker id as an
 * int "Name" extra. Refusals are checked at three points: no stored user, a failed event-day
 * check, and a blank or rejected question.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.program.EventScreen;
import com.Alrinor.APA.speaker.QuestionScreen;
import com.Alrinor.APA.speaker.SpeakerDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7: asking a speaker. */
public class QuestionTest extends AppTestCase {

	/**
	 * Only the user id is written; the checks below treat the user as registered once it is
	 * present.
	 */
	private void signUp() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UserID", "7").commit();
	}

	private SpeakerDetail anna() {
		return start(SpeakerDetail.class, new Intent().putExtra("Name",
				"{\"speakerID\":1,\"name\":\"Anna\",\"imageName\":\"noImage\",\"description\":\"Anna teaches\",\"link\":true}"));
	}

	/**
	 * Starts the question screen for speaker 1, types the text and submits without waiting for a
	 * reply.
	 */
	private QuestionScreen questionScreen(String question) {
		QuestionScreen screen = start(QuestionScreen.class, new Intent().putExtra("Name", 1));
		((EditText) screen.findViewById(R.id.edtQuestion)).setText(question);
		click(screen, R.id.txtSubmit);
		return screen;
	}

	@Test
	public void questionFromTheEventIsSentToTheSpeaker() throws Exception {
		seedConference();
		signUp();
		answer(ConstantData.AskQuestionURL, "{\"status\":\"1\"}");
		EventScreen event = start(EventScreen.class, new Intent().putExtra("Index", "Friday , 03.05.2030").putExtra("Name",
				"{\"eventID\":10,\"title\":\"Opening\",\"time\":\"09:00\",\"speakerDatas\":[{\"speakerID\":1,\"name\":\"Anna\","
						+ "\"imageName\":\"noImage\",\"link\":true}]}"));
		((LinearLayout) event.findViewById(R.id.linearSpeaker)).getChildAt(1).performClick();
		// The question screen is started only after an asynchronous step, so the test polls for
		// the started intent.
		until(() -> shadowOf(event).peekNextStartedActivity() != null);
		Intent ask = nextStarted(event);
		assertEquals(QuestionScreen.class.getName(), ask.getComponent().getClassName());
		assertEquals(1, ask.getIntExtra("Name", 0));

		QuestionScreen screen = start(QuestionScreen.class, ask);
		((EditText) screen.findViewById(R.id.edtQuestion)).setText("What helps?");
		click(screen, R.id.txtSubmit);
		until(() -> screen.isFinishing());
		assertEquals("Question sent successfully", ShadowToast.getTextOfLatestToast());
		String sent = requests.get(requests.size() - 1);
		assertTrue(sent, sent.startsWith("POST " + ConstantData.AskQuestionURL + " "));
		// The body is URL-encoded: the space becomes "+" and "?" becomes %3F.
		assertTrue(sent, sent.contains("speakerID=1") && sent.contains("userID=7") && sent.contains("question=What+helps%3F")
				&& sent.contains("deviceId=5f3c9a71d2e4b806"));
	}

	@Test
	public void notSignedUpOrNotEventDayIsRefusedBeforeTheQuestionScreen() throws Exception {
		SpeakerDetail speaker = anna();
		click(speaker, R.id.txtAskSpeaker);
		assertEquals("Please register before sending a question", ShadowToast.getTextOfLatestToast());

		signUp();
		// testURLLocal is pointed at the address from closedURL, so the event-day check fails and
		// no question screen is started.
		ConstantData.testURLLocal = closedURL();
		click(speaker, R.id.txtAskSpeaker);
		until(() -> "This function is only available on the event day".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, nextStarted(speaker));
	}

	@Test
	public void blankOrRefusedQuestionsStayOnTheScreen() throws Exception {
		signUp();
		QuestionScreen blank = questionScreen("");
		assertEquals("Question can not be blank", ShadowToast.getTextOfLatestToast());
		assertFalse(blank.isFinishing());
		// A blank question is rejected on the device, before any request is made.
		assertTrue(requests.isEmpty());

		// Status "0" gives the failure toast and keeps the screen open.
		answer(ConstantData.AskQuestionURL, "{\"status\":\"0\"}");
		QuestionScreen refused = questionScreen("Why?");
		until(() -> "Question sending failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
	}
}
