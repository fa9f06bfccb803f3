/*
 * Drives the "more" screen and the screens it opens: sign-up and profile edit, important contacts,
 * imprint and settings. Sign-up tests set up the reply for an address, submit the form and wait
 * for the activity to finish. They then read the recorded request line and the default shared
 * preferences, which hold the profile and the "SignUP" flag. Contacts and imprint take their
 * content from seedConference. The settings test ties the notifications toggle to the alarm
 * receiver, which posts a notification only while the stored flag is on.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.MyAlarmReceiver;
import com.Alrinor.APA.mehr.ImportantContacts;
import com.Alrinor.APA.mehr.Impressum;
import com.Alrinor.APA.mehr.MehrMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J17 more, J18 sign up, J19 important contacts, J20 imprint, J21 settings. */
public class MehrTest extends AppTestCase {

	/**
	 * The app stores the profile, the sign-up flag and the notification flag in this file, so the
	 * assertions read what it wrote.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private int profileBackground(MehrMain mehr) {
		// Returns the drawable resource the profile entry's background came from, which tells the
		// red (not signed up) and grey (signed up) styles apart.
		return shadowOf(mehr.findViewById(R.id.txtMainProfile).getBackground()).getCreatedFromResId();
	}

	@Test
	public void moreOpensItsEntriesAndGreysTheProfileOnceSignedUp() {
		// Built with a controller rather than start() so that the same instance can be paused and
		// resumed later.
		ActivityController<MehrMain> controller = Robolectric.buildActivity(MehrMain.class).setup();
		MehrMain mehr = controller.get();
		assertEquals(R.drawable.background_content_red_text, profileBackground(mehr));
		click(mehr, R.id.txtMainProfile);
		Intent profile = nextStarted(mehr);
		assertEquals(SignupActivity.class.getName(), profile.getComponent().getClassName());
		// The profile route passes "Name" as false; the default of true makes the assertion fail
		// if the extra is missing.
		assertFalse(profile.getBooleanExtra("Name", true));
		click(mehr, R.id.txtImpressum);
		assertEquals(Impressum.class.getName(), nextStartedName(mehr));
		click(mehr, R.id.txtImportantContacts);
		assertEquals(ImportantContacts.class.getName(), nextStartedName(mehr));
		click(mehr, R.id.txtSettings);
		assertEquals(SettingsActivity.class.getName(), nextStartedName(mehr));

		// The screen picks the background again when it comes back, so after writing the flag the
		// activity goes through pause and resume to turn grey.
		prefs().edit().putBoolean("SignUP", true).commit();
		controller.pause().resume();
		assertEquals(R.drawable.background_content_grey_text, profileBackground(mehr));
	}

	/**
	 * Opens a fresh form, fills every field with fixed values and the given e-mail, and taps
	 * submit without waiting for any reply.
	 */
	private SignupActivity submit(String email) {
		SignupActivity signup = start(SignupActivity.class);
		((EditText) signup.findViewById(R.id.edtTitle)).setText("Dr.");
		((EditText) signup.findViewById(R.id.edtFirstName)).setText("Eva");
		((EditText) signup.findViewById(R.id.edtLastName)).setText("Roth");
		((EditText) signup.findViewById(R.id.edtPlace)).setText("Berlin");
		((EditText) signup.findViewById(R.id.edtEmail)).setText(email);
		click(signup, R.id.txtSubmit);
		return signup;
	}

	@Test
	public void signUpStoresTheProfileAndALaterSubmitEditsIt() throws Exception {
		// Status "1" means success, and the returned user id is what the app must store under
		// "UserID".
		answer(ConstantData.RegistrationURL, "{\"status\":\"1\",\"userID\":\"42\"}");
		SignupActivity signup = submit("eva@example.org");
		// The outcome arrives asynchronously, so until polls until a successful submit has
		// finished the activity.
		until(() -> signup.isFinishing());
		assertEquals("User signup successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.get(0).startsWith("POST " + ConstantData.RegistrationURL + " "));
		// The body is URL-encoded form pairs, so "@" appears as %40; containsAll ignores the order
		// of the pairs.
		assertTrue(fields(0).containsAll(Arrays.asList("title=Dr.", "firstName=Eva", "lastName=Roth", "place=Berlin",
				"email=eva%40example.org", "deviceId=5f3c9a71d2e4b806")));
		assertEquals("42", prefs().getString("UserID", ""));
		assertTrue(prefs().getBoolean("SignUP", false));
		assertEquals("Roth", prefs().getString("LastName", ""));

		// Once signed up, a new form opens in edit mode: fields are prefilled from preferences and
		// submit goes to the edit-profile address with the stored user id.
		answer(ConstantData.EditProfileURL, "{\"status\":\"1\",\"userID\":\"42\"}");
		SignupActivity edit = start(SignupActivity.class);
		assertEquals("Eva", text(edit, R.id.edtFirstName));
		((EditText) edit.findViewById(R.id.edtPlace)).setText("Hamburg");
		click(edit, R.id.txtSubmit);
		until(() -> edit.isFinishing());
		assertEquals("Edit profile successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.get(1), requests.get(1).startsWith("POST " + ConstantData.EditProfileURL + " "));
		assertTrue(fields(1).containsAll(Arrays.asList("userID=42", "place=Hamburg", "email=eva%40example.org")));
		assertEquals("Hamburg", prefs().getString("Place", ""));
	}

	/** The form fields of request i. */
	private List<String> fields(int i) {
		// A request line reads "METHOD url body"; splitting on the first two spaces leaves the
		// body, and splitting that on "&" gives the name=value pairs, e.g.
		// "title=Dr.&firstName=Eva" gives two entries.
		return Arrays.asList(requests.get(i).split(" ", 3)[2].split("&"));
	}

	@Test
	public void badEmailNoConnectionOrRefusalStoreNothing() throws Exception {
		// The e-mail check runs first, so an invalid address only shows a toast and leaves the
		// form open.
		SignupActivity bad = submit("not-an-email");
		assertEquals("Please enter valid e-mail", ShadowToast.getTextOfLatestToast());
		assertFalse(bad.isFinishing());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		// With no active network the app refuses before sending, so no request is recorded at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		submit("eva@example.org");
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());

		// The saved network info is restored so that the next submit reaches the refusal reply.
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		// Status "0" is a refusal: the form stays open and neither the user id nor the flag is
		// written.
		answer(ConstantData.RegistrationURL, "{\"status\":\"0\",\"userID\":\"\"}");
		SignupActivity refused = submit("eva@example.org");
		until(() -> "Error in signup".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		assertFalse(prefs().contains("UserID"));
		assertFalse(prefs().contains("SignUP"));
	}

	@Test
	public void contactsShowTheSyncedDataAndDialTheNumberShown() {
		// before the first sync the contact table is empty and both screens stay blank
		assertEquals("", text(start(ImportantContacts.class), R.id.txtCall1));
		assertEquals("", text(start(Impressum.class), R.id.txtImppressum));

		// After seeding, each call entry dials the number it shows with a "tel:" prefix. Each
		// address opens a view intent whose query holds only the street, with spaces encoded as
		// "+".
		seedConference();
		ImportantContacts contacts = start(ImportantContacts.class);
		assertEquals("0301111", text(contacts, R.id.txtCall1));
		assertEquals("Hotel Lindenhof, Main Street 1", text(contacts, R.id.txtHotelAddress));
		assertEquals("Restaurant Eck, Side Street 2", text(contacts, R.id.txtRestaurantAddress));
		int[] calls = { R.id.txtCall1, R.id.txtCall2, R.id.txtCall3 };
		String[] numbers = { "tel:0301111", "tel:0302222", "tel:0303333" };
		// Each click is followed by nextStarted so that the three call intents are taken in order
		// and matched to their numbers.
		for (int i = 0; i < calls.length; i++) {
			click(contacts, calls[i]);
			Intent call = nextStarted(contacts);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(numbers[i], call.getDataString());
		}
		click(contacts, R.id.txtHotelAddress);
		Intent map = nextStarted(contacts);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().endsWith("?q=Main+Street+1"));
		click(contacts, R.id.txtRestaurantAddress);
		assertTrue(nextStarted(contacts).getDataString().endsWith("?q=Side+Street+2"));

		Impressum imprint = start(Impressum.class);
		assertEquals("Published by the conference office", text(imprint, R.id.txtImppressum));
	}

	@Test
	public void notificationsToggleIsStoredAndSilencesReminders() {
		SettingsActivity settings = start(SettingsActivity.class);
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.toggleButton1);
		// The toggle shows checked while no flag is stored yet.
		assertTrue(toggle.isChecked());
		// The click writes false under NOTIFICATION_ENABLE_FLAG, and a newly started settings
		// screen reads it back unchecked.
		toggle.performClick();
		assertFalse(prefs().getBoolean(ConstantData.NOTIFICATION_ENABLE_FLAG, true));
		assertFalse(start(SettingsActivity.class).<ToggleButton>findViewById(R.id.toggleButton1).isChecked());

		// The alarm intent carries Index, Title and Name extras; Title becomes the notification
		// title.
		Intent alarm = new Intent(app, MyAlarmReceiver.class).putExtra("Index", 4642).putExtra("Title", "Opening").putExtra("Name", "09:00");
		// With the flag off, the receiver posts no notification.
		new MyAlarmReceiver().onReceive(app, alarm);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// Turning the toggle back on lets the same alarm post a notification titled "Opening".
		toggle.performClick();
		assertTrue(prefs().getBoolean(ConstantData.NOTIFICATION_ENABLE_FLAG, false));
		new MyAlarmReceiver().onReceive(app, alarm);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Opening", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
