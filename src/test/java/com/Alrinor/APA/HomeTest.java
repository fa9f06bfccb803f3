/*
 * Tests the home screen against the stub server: navigation from home and from the bottom bar of
 * other screens, and the sync check sent on start with the update dialog it raises. It also covers
 * a full sync that refills every table, saves images, stores a new sync date and reschedules
 * reminders, and the per-event reminder alarms with the notification they post. Sync state lives
 * in the default shared preferences under SyncDate, and reminders are read back from Robolectric's
 * AlarmManager shadow.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.EventData;
import com.Alrinor.APA.data.MyAlarmReceiver;
import com.Alrinor.APA.data.ProgramData;
import com.Alrinor.APA.mehr.ImportantContacts;
import com.Alrinor.APA.mehr.Impressum;
import com.Alrinor.APA.mehr.MehrMain;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.KeySlides;
import com.Alrinor.APA.speech.SpeechMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J2 home and navigation, J3 content sync, J4 event reminders. */
public class HomeTest extends AppTestCase {

	@Test
	public void homeAndEveryBottomBarOpenTheirScreens() throws Exception {
		seedConference();
		// A sync flag of 0 means the content is current, so no update dialog covers the screen
		// during the clicks.
		answer(ConstantData.SyncCheckURL, "{\"status\":\"1\",\"sync\":\"0\"}");
		HomeActivity home = start(HomeActivity.class);
		// Home hides the survey slot and shows Mehr; the other screens below hide Mehr, and their
		// survey slot leads back to HomeActivity.
		assertEquals(View.GONE, home.findViewById(R.id.linearlayout_bottom_Survey).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.linearlayout_bottom_Mehr).getVisibility());
		int[] homeIds = { R.id.txtProgram, R.id.txtSpeaker, R.id.txtSpeech, R.id.txtFloorPlan, R.id.linearlayout_bottom_Program,
				R.id.linearlayout_bottom_Speaker, R.id.linearlayout_bottom_Speech, R.id.linearlayout_bottom_FloorPlan,
				R.id.linearlayout_bottom_Mehr };
		Class<?>[] homeTargets = { ProgramMain.class, SpeakerMain.class, SpeechMain.class, FloorPlanMain.class, ProgramMain.class,
				SpeakerMain.class, SpeechMain.class, FloorPlanMain.class, MehrMain.class };
		// Parallel arrays: clicking the id at an index must start the class at the same index.
		for (int i = 0; i < homeIds.length; i++) {
			click(home, homeIds[i]);
			assertEquals(homeTargets[i].getName(), nextStartedName(home));
		}

		int[] barIds = { R.id.linearlayout_bottom_Program, R.id.linearlayout_bottom_Speaker, R.id.linearlayout_bottom_Speech,
				R.id.linearlayout_bottom_FloorPlan, R.id.linearlayout_bottom_Survey };
		Class<?>[] barTargets = { ProgramMain.class, SpeakerMain.class, SpeechMain.class, FloorPlanMain.class, HomeActivity.class };
		List<android.app.Activity> screens = new ArrayList<android.app.Activity>();
		screens.add(start(ProgramMain.class));
		screens.add(start(SpeakerMain.class));
		screens.add(start(SpeechMain.class));
		screens.add(start(MehrMain.class));
		screens.add(start(SettingsActivity.class));
		screens.add(start(SignupActivity.class));
		screens.add(start(ImportantContacts.class));
		screens.add(start(Impressum.class));
		// KeySlides is given Name as the event id in string form, here event 10, and Title as that
		// event's title.
		screens.add(start(KeySlides.class, new Intent().putExtra("Name", "10").putExtra("Title", "Opening")));
		for (android.app.Activity screen : screens) {
			assertEquals(View.GONE, screen.findViewById(R.id.linearlayout_bottom_Mehr).getVisibility());
			for (int i = 0; i < barIds.length; i++) {
				click(screen, barIds[i]);
				// The simple class name is the failure message, naming the screen whose bar
				// failed.
				assertEquals(screen.getClass().getSimpleName(), barTargets[i].getName(), nextStartedName(screen));
			}
		}
	}

	private String syncResponse() throws Exception {
		String conference = new String(Files.readAllBytes(Paths.get("stubs/conference.json")), "UTF-8");
		for (String image : new String[] { "speakers/thumb/weber.png", "speakers/thumb/keller.png", "keyslides/thumb/anxiety1.png",
				"keyslides/thumb/anxiety2.png", "keyslides/thumb/anxiety3.png", "floorplan/thumb/ground.png", "floorplan/thumb/first.png" }) {
			// Each thumbnail the sync fetches is served under /APA/upload/ with the same bundled
			// bytes, so every saved file should have IMAGE's length; the returned JSON then gets a
			// leading status field, as the check replies carry.
			responses.put("/APA/upload/" + image, IMAGE);
		}
		// reminders are only set ahead of now, so the stub's days are moved well into the future
		return conference.replaceFirst("\\{", "{\"status\":\"1\",").replace("\"2027-", "\"2037-");
	}

	/** Home started on the seeded data with newer content on the server: the update dialog. */
	private AlertDialog updateDialog() throws Exception {
		seedConference();
		answer(ConstantData.SyncCheckURL, "{\"status\":\"1\",\"sync\":\"1\"}");
		answer(ConstantData.SyncURL, syncResponse());
		start(HomeActivity.class);
		// The check runs off the main thread; until idles the looper until its reply has shown a
		// dialog.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.New_Update_Available_Title), shadowOf(dialog).getTitle());
		return dialog;
	}

	private int count(String table) {
		Cursor cursor = ConstantData.dbAdapter.execQuery("select * from " + table, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private List<String> alarmTitles() {
		List<String> titles = new ArrayList<String>();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Each alarm's PendingIntent keeps the intent it was made from, whose Title extra names
		// the event.
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			titles.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("Title"));
		}
		return titles;
	}

	@Test
	public void yesDownloadsTheNewContentIntoEveryTableAndReschedules() throws Exception {
		AlertDialog dialog = updateDialog();
		// Before Yes the seeded events already have alarms, and the first request is the check, a
		// form POST of the sync date.
		assertTrue(alarmTitles().contains("Opening"));
		assertEquals("POST " + ConstantData.SyncCheckURL + " sync_date=02_05_2013", requests.get(0));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the sync date taken from the reply to be stored and for an alarm on one of the
		// new events.
		until(() -> "01_12_2026".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("SyncDate", "")));
		until(() -> alarmTitles().contains("Case discussion"));

		assertEquals(2, count("programs"));
		// Counts match the stub rather than seed plus stub: the seed had 5 events and the result
		// is 6, not 11, so old rows are replaced.
		assertEquals(6, count("events"));
		assertEquals(3, count("speakers"));
		assertEquals(5, count("events_Speaker"));
		assertEquals(4, count("CV"));
		assertEquals(3, count("keySlides"));
		assertEquals(2, count("floorPlan"));
		assertEquals(1, count("contactData"));
		Cursor cursor = ConstantData.dbAdapter.execQuery("select title from events where eventID = 103", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Anxiety disorders today", cursor.getString(0));
		cursor.close();
		for (String name : new String[] { "weber", "keller", "anxiety1", "anxiety2", "anxiety3", "ground", "first" }) {
			// Each image is stored as its base name plus .jpg in the images directory.
			File file = new File(new File(app.getFilesDir(), "images"), name + ".jpg");
			assertEquals(name, IMAGE.length, file.length());
		}
		// the old reminders are cancelled, each new non-break event has its own
		List<String> titles = alarmTitles();
		assertEquals(4, titles.size());
		assertTrue(titles.contains("Welcome and opening") && titles.contains("Anxiety disorders today")
				&& titles.contains("Sleep and mood") && titles.contains("Case discussion"));
	}

	@Test
	public void noAndUpToDateChangeNothing() throws Exception {
		// No must not download: only the check request is logged, the seed's 2 programs and 2
		// floor plans (sum 4) remain, and no SyncDate is stored.
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, requests.size());
		assertEquals(4, count("programs") + count("floorPlan"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("SyncDate"));

		// Robolectric keeps the latest dialog across activities, so it is cleared before checking
		// that none appears.
		ShadowAlertDialog.reset();
		requests.clear();
		// A stored SyncDate is what the next check sends in its body.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SyncDate", "01_12_2026").commit();
		answer(ConstantData.SyncCheckURL, "{\"status\":\"1\",\"sync\":\"0\"}");
		start(HomeActivity.class);
		until(() -> requests.size() == 1);
		assertEquals("POST " + ConstantData.SyncCheckURL + " sync_date=01_12_2026", requests.get(0));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eachNonBreakEventGetsAReminderThatPostsANotification() throws Exception {
		seedConference();
		// A program dated in the past with one event, to check that events already over get no
		// alarm.
		ArrayList<ProgramData> past = new ArrayList<ProgramData>();
		past.add(program(3, "Last year", "2020-05-03"));
		ConstantData.dbAdapter.insertProgramData(past);
		ArrayList<EventData> pastEvents = new ArrayList<EventData>();
		pastEvents.add(event(30, 3, "Old talk", "09:00", "Plenary", ""));
		ConstantData.dbAdapter.insertEventDatas(pastEvents);
		start(HomeActivity.class);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		List<String> titles = alarmTitles();
		// Six events in all: Coffee is in the Break group and Old talk is past, leaving four
		// alarms.
		assertEquals(4, scheduled.size());
		assertFalse(titles.contains("Coffee") || titles.contains("Old talk"));
		assertTrue(titles.contains("Opening") && titles.contains("Workshop A") && titles.contains("Workshop B") && titles.contains("Panel"));

		ScheduledAlarm opening = scheduled.get(titles.indexOf("Opening"));
		Calendar expected = Calendar.getInstance();
		// Opening starts at 09:00, so its alarm is due at 08:50 on its program's day; only whole
		// seconds are compared because Calendar keeps the current milliseconds.
		expected.set(2030, Calendar.MAY, 3, 8, 50, 0);
		assertEquals(expected.getTimeInMillis() / 1000, opening.getTriggerAtMs() / 1000);

		Intent fired = shadowOf(opening.operation).getSavedIntent();
		// Calls the receiver directly with the saved intent, as the system would when the alarm
		// fires.
		new MyAlarmReceiver().onReceive(app, fired);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Opening", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is the event time followed by a fixed phrase, and tapping the notification
		// opens HomeActivity.
		assertEquals("09:00 - Start in", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(HomeActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
