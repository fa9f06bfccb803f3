/*
 * Runs the home screen: it sends taps on its menu entries to other screens, checks in the
 * background whether the server has newer conference data, and, if the user agrees, replaces the
 * local database tables with a fresh download and fetches the images they name. onCreate picks a
 * layout by ConstantData.width and opens the shared database adapter if none exists. It then
 * starts a thread that posts a prompt through the main-thread handler when the server reports a
 * sync. SyncAsyncTask stores the new data, clears the IS_NOTIFICATIONS_SET preference and, when
 * done, calls onStart. onStart cancels the alarms saved as JSON under PENDING_INTENT and schedules
 * a reminder ten minutes before each future non-break event. The prefs, handler, checkURL, pm and
 * wakeLock fields are shared between the activity and its inner tasks.
 */
package com.Alrinor.APA;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.data.CVData;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.ContactData;
import com.Alrinor.APA.data.EventData;
import com.Alrinor.APA.data.Events_Speaker;
import com.Alrinor.APA.data.FloorPlanData;
import com.Alrinor.APA.data.KeySlideData;
import com.Alrinor.APA.data.MyAlarmReceiver;
import com.Alrinor.APA.data.NotificationData;
import com.Alrinor.APA.data.ProgramData;
import com.Alrinor.APA.data.SpeakerData;
import com.Alrinor.APA.data.Util;
import com.Alrinor.APA.database.ConferenceDBAdapter;
import com.Alrinor.APA.mehr.MehrMain;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity implements OnClickListener {
	private SharedPreferences prefs;
	/**
	 * Preference key: while it is true, onStart skips all alarm work; a successful sync writes
	 * false so the next onStart schedules again.
	 */
	private final String IS_NOTIFICATIONS_SET = "Is Notifications Set";
	/**
	 * Preference key holding the Gson JSON list of NotificationData written by the last scheduling
	 * pass, so those alarms can be found and cancelled by request code.
	 */
	private final String PENDING_INTENT = "Pending_Intent";
	/**
	 * Static directory under internal storage, set in onCreate, where every downloaded image is
	 * written as its name plus ".jpg".
	 */
	public static File direct;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar.SUNDAY is 1, so index 0 must be Sunday.
	 */
	private String[] dayArray = new String[] { "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday", "Saturday" };
	private Handler handler;
	/**
	 * Starting value for reminder ids; onStart copies it into a local counter, so each scheduling
	 * pass numbers its alarms from this value again.
	 */
	private int NOTIFICATION_ID_RECEIVED = 4641;
	/**
	 * Server base chosen in SyncAsyncTask.doInBackground; LoadImage prefixes image paths with it,
	 * so images come from the same server as the data.
	 */
	private String checkURL;
	private PowerManager pm;
	/**
	 * Acquired in SyncAsyncTask.onPreExecute and released in onPostExecute or onDismiss; both
	 * check isHeld so the second of the two calls does not release it again.
	 */
	private WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		System.gc();
		Runtime.getRuntime().gc();
		// mkdir creates only the last level, which is enough because getFilesDir already exists.
		direct = new File(getFilesDir(), "images");
		if (!direct.exists()) {
			direct.mkdir();
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		handler = new Handler();
		// Exactly 320 picks home2, 720 or more picks home_720, and anything else, for example 480,
		// picks home.
		if (ConstantData.width == 320) {
			setContentView(R.layout.home2);
		} else {
			if (ConstantData.width >= 720) {
				setContentView(R.layout.home_720);
			} else {
				setContentView(R.layout.home);
			}
		}
		ConstantData.checkCurrentActivity(this, true);
		
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		TextView txtProgram = (TextView) findViewById(R.id.txtProgram);
		txtProgram.setOnClickListener(this);

		TextView txtSpeaker = (TextView) findViewById(R.id.txtSpeaker);
		txtSpeaker.setOnClickListener(this);

		TextView txtSpeech = (TextView) findViewById(R.id.txtSpeech);
		txtSpeech.setOnClickListener(this);

		TextView txtFloorPlan = (TextView) findViewById(R.id.txtFloorPlan);
		txtFloorPlan.setOnClickListener(this);

		LinearLayout linearBottomProgram = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linearBottomProgram.setOnClickListener(this);

		LinearLayout linearBottomSpeaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linearBottomSpeaker.setOnClickListener(this);

		LinearLayout linearBottomSpeech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linearBottomSpeech.setOnClickListener(this);

		LinearLayout linearBottomFloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linearBottomFloorPlan.setOnClickListener(this);

		// The survey entry is hidden, and its case in onClick does nothing.
		LinearLayout linearBottomSurvey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linearBottomSurvey.setVisibility(View.GONE);

		LinearLayout linearBottomMehr = (LinearLayout) findViewById(R.id.linearlayout_bottom_Mehr);
		linearBottomMehr.setVisibility(View.VISIBLE);
		linearBottomMehr.setOnClickListener(this);
		
		// The adapter is static and shared; it is opened once here and reused by onStart and the
		// sync task, which both expect it to be non-null.
		if (ConstantData.dbAdapter == null) {
			ConstantData.dbAdapter = new ConferenceDBAdapter(this);
			ConstantData.dbAdapter.open();
		}
		// The network check runs off the main thread, because Android throws
		// NetworkOnMainThreadException for network calls on the UI thread.
		new Thread() {

			@Override
			public void run() {
				if (ConstantData.checkConnection()) {
					Looper.prepare();
					String strURL;
					Bundle postParams = new Bundle();
					// Sends the last stored sync date so the server can say whether it has newer
					// data; the default is sent until a sync has been stored.
					postParams.putString("sync_date", prefs.getString(ConstantData.SYNC_DATE, "02_05_2013"));
					try {
						// The local server is tried first, with 1000 passed as the limit; if it
						// does not answer, the live server is used.
						if (ConstantData.isConnectedToServer(ConstantData.testURLLocal, 1000)) {
							strURL = ConstantData.testURLLocal + ConstantData.SyncCheckURL;
						} else {
							strURL = ConstantData.testURLLive + ConstantData.SyncCheckURL;
						}
						String response = Util.openUrl(strURL, "POST",postParams);
						Log.e("Check Sync. Response:- ", response);
						JSONObject json = new JSONObject(response);
						String status = json.getString("status");
						String sync = json.getString("sync");
						// A prompt appears only when both fields are "1", ignoring case; any other
						// value, or any exception below, is just logged.
						if (status.equalsIgnoreCase("1") && sync.equalsIgnoreCase("1")) {
							// The handler was created on the main thread in onCreate, so this
							// Runnable, and the dialog it builds, runs on the UI thread.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
									alert.setTitle(getString(R.string.New_Update_Available_Title));
									alert.setMessage(getString(R.string.New_Update_Available_Message));
									alert.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// AsyncTask.execute has to be called on the UI thread,
											// which is where dialog click listeners run.
											new SyncAsyncTask().execute();
										}
									});
									// Declining only closes the dialog; the server is asked again
									// the next time onCreate runs.
									alert.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
									alert.show();
								}
							});
						}
					} catch (Exception e) {
						Log.e("Check Sync WS error:- ", e.toString());
					}
				}
			};
		}.start();
	}

	@Override
	public void onClick(View view) {
		Intent nextView;
		// Each screen has a text label and a bottom bar entry, and case fallthrough sends both ids
		// to the same Intent.
		switch (view.getId()) {
		case R.id.txtProgram:
		case R.id.linearlayout_bottom_Program:
			nextView = new Intent(HomeActivity.this, ProgramMain.class);
			startActivity(nextView);
			break;

		case R.id.txtSpeaker:
		case R.id.linearlayout_bottom_Speaker:
			nextView = new Intent(HomeActivity.this, SpeakerMain.class);
			startActivity(nextView);
			break;

		case R.id.txtSpeech:
		case R.id.linearlayout_bottom_Speech:
			nextView = new Intent(HomeActivity.this, SpeechMain.class);
			startActivity(nextView);
			break;

		case R.id.txtFloorPlan:
		case R.id.linearlayout_bottom_FloorPlan:
			nextView = new Intent(HomeActivity.this, FloorPlanMain.class);
			startActivity(nextView);
			break;

		// Hidden in onCreate, so this entry has no action.
		case R.id.linearlayout_bottom_Survey:
			break;

		case R.id.linearlayout_bottom_Mehr:
			nextView = new Intent(HomeActivity.this, MehrMain.class);
			startActivity(nextView);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release drawable callbacks and child views of the whole layout
		try {
			// Any exception, for example from a missing RootView, is caught so the rest of
			// onDestroy still runs.
			unbindDrawables(findViewById(R.id.RootView));
		} catch (Exception e) {
			Log.e("Error in onDestroy", e.toString());
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Walks the tree depth-first, clearing each background's callback and visiting every child
	 * before removeAllViews; removing the children first would make getChildCount return zero and
	 * skip them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup ) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onStart() {
		// Scheduling runs once per sync: the end of this block stores true, and only SyncAsyncTask
		// writes false again.
		if (!prefs.getBoolean(IS_NOTIFICATIONS_SET, false)) {
			int NOTIFICATION_ID = NOTIFICATION_ID_RECEIVED;
			PendingIntent pi;
			AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			Gson gson = new Gson();
			ArrayList<NotificationData> intentArray;
			// To cancel, the same Intent target and request code are rebuilt; PendingIntent
			// matching ignores extras, so currentTime alone picks out each earlier alarm.
			String data = prefs.getString(PENDING_INTENT, "");
			if (data != null && !TextUtils.isEmpty(data)) {
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// NotificationData objects rather than maps.
				Type listType = new TypeToken<ArrayList<NotificationData>>() {
				}.getType();
				intentArray = gson.fromJson(data, listType);
				for (int count = 0; count < intentArray.size(); count++) {
					Intent intent = new Intent(HomeActivity.this, MyAlarmReceiver.class);
					intent.putExtra(ConstantData.INDEX, intentArray.get(count).notificationID);
					intent.putExtra(ConstantData.TITLE, intentArray.get(count).title);
					intent.putExtra(ConstantData.NAME, intentArray.get(count).time);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							HomeActivity.this,
							intentArray.get(count).currentTime, intent, 0);
					am.cancel(pendingIntent);
				}
			}
			// Collects only the alarms set in this pass, and replaces the stored list at the end
			// even when it stays empty.
			intentArray = new ArrayList<NotificationData>();

			// Each program's datetime is turned by getDayFromDateTime into "Weekday , yyyy-MM-dd",
			// which the loop below splits again.
			String sql = "select * from programs";
			Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
			ArrayList<ProgramData> programDatas = new ArrayList<ProgramData>();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					startManagingCursor(cursor);
					programDatas = new ArrayList<ProgramData>(cursor.getCount());
					while (cursor.moveToNext()) {
						ProgramData programData = new ProgramData();
						programData.programID = cursor.getInt(cursor.getColumnIndex("programID"));
						programData.title = cursor.getString(cursor.getColumnIndex("title"));
						String dateTime = cursor.getString(cursor.getColumnIndex("datetime"));
						programData.datetime = getDayFromDateTime(dateTime);
						programDatas.add(programData);
					}
					stopManagingCursor(cursor);
				}
				cursor.close();
			}

			for (int count = 0; count < programDatas.size(); count++) {
				ArrayList<EventData> notificationDatas = new ArrayList<EventData>();
				// programID is an int, so %d puts it straight into the query text.
				sql = String.format("SELECT * FROM %s where programID = %d;",
						"events", programDatas.get(count).programID);
				cursor = ConstantData.dbAdapter.execQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						startManagingCursor(cursor);
						while (cursor.moveToNext()) {
							EventData eventData = new EventData();
							eventData.eventID = cursor.getInt(cursor.getColumnIndex("eventID"));
							eventData.programID = cursor.getInt(cursor.getColumnIndex("programID"));
							eventData.title = cursor.getString(cursor.getColumnIndex("title"));
							eventData.time = cursor.getString(cursor.getColumnIndex("time"));
							eventData.location = cursor.getString(cursor.getColumnIndex("location"));
							eventData.shortDesc = cursor.getString(cursor.getColumnIndex("shortDescription"));
							eventData.longDesc = cursor.getString(cursor.getColumnIndex("longDescription"));
							eventData.eventGroup = cursor.getString(cursor.getColumnIndex("eventGroup"));
							notificationDatas.add(eventData);
						}
						stopManagingCursor(cursor);
					}
					cursor.close();
				}
				for (int index = 0; index < notificationDatas.size(); index++) {
					// Events whose group is "break", in any case, get no reminder.
					if (!notificationDatas.get(index).eventGroup.equalsIgnoreCase("break")) {
						// indexOf(",") + 2 skips the comma and the space after it, leaving
						// "yyyy-MM-dd", which is then cut at its two hyphens into year, month and
						// day.
						String temp = programDatas.get(count).datetime;
						temp = temp.substring(temp.indexOf(",") + 2);
						Log.e("TempDate:- ", temp);
						String year = temp.substring(0, temp.indexOf("-"));
						temp = temp.substring(temp.indexOf("-") + 1);
						Log.e("Year:- ", year);
						String month = temp.substring(0, temp.indexOf("-"));
						temp = temp.substring(temp.indexOf("-") + 1);
						Log.e("month:- ", month);
						String day = temp;
						Log.e("day:- ", day);
						// Only the text before the first space is kept, so "9:30 am" becomes
						// "9:30", giving hour "9" and minute "30", and the hour is read as 24-hour
						// time.
						String time = notificationDatas.get(index).time;
						if (time.indexOf(" ") != -1) {
							time = time.substring(0, time.indexOf(" "));
						}
						String hour = time.substring(0, time.indexOf(":"));
						time = time.substring(time.indexOf(":") + 1);
						Log.e("hour:- ", hour);
						String minute = time;
						Log.e("minute:- ", minute);
						Calendar current = Calendar.getInstance();
						// Calendar months start at zero, so month 5 in the data is passed as 4.
						current.set(Integer.parseInt(year),
								Integer.parseInt(month) - 1,
								Integer.parseInt(day));
						current.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
						current.set(Calendar.MINUTE, Integer.parseInt(minute));
						current.set(Calendar.SECOND, 0);
						// The alarm goes off ten minutes early, so an event at 09:30 gets a
						// reminder at 09:20.
						current.add(Calendar.MINUTE, -10);
						// A reminder whose time has passed would fire at once, so none is set for it.
						if (current.getTimeInMillis() <= System.currentTimeMillis()) {
							continue;
						}
						// The time plus the rising notification id gives each alarm its own request code.
						int currentTime = (int) System.currentTimeMillis() + NOTIFICATION_ID;
						// The counter goes up before it is stored, so the first alarm gets the
						// starting value plus one, as its id and as its INDEX extra.
						NOTIFICATION_ID = NOTIFICATION_ID + 1;
						NotificationData notificationData = new NotificationData();
						// currentTime is saved with each entry because it is the request code the
						// next pass needs for cancelling.
						notificationData.notificationID = NOTIFICATION_ID;
						notificationData.time = notificationDatas.get(index).time;
						notificationData.title = notificationDatas.get(index).title;
						notificationData.currentTime = currentTime;

						Intent intent = new Intent(HomeActivity.this,
								MyAlarmReceiver.class);
						intent.putExtra(ConstantData.INDEX, NOTIFICATION_ID);
						intent.putExtra(ConstantData.TITLE, notificationDatas.get(index).title);
						intent.putExtra(ConstantData.NAME, notificationDatas.get(index).time);
						// With flags 0 and a different request code per alarm, each call makes a
						// separate PendingIntent, so no alarm replaces another.
						pi = PendingIntent.getBroadcast(HomeActivity.this,
								currentTime, intent, 0);

						Log.e("Time Set for Alarm:- ", current.getTime().toString());
						// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is
						// due.
						am.set(AlarmManager.RTC_WAKEUP,
								current.getTimeInMillis(), pi);
						intentArray.add(notificationData);
					}
				}
			}
			// Saving the list and the flag together means the next onStart cancels exactly these
			// alarms after a sync resets the flag.
			data = gson.toJson(intentArray);
			Editor edit = prefs.edit();
			edit.putBoolean(IS_NOTIFICATIONS_SET, true);
			edit.putString(PENDING_INTENT, data);
			edit.commit();
		}
		super.onStart();
	}

	/**
	 * Called from LoadImage on the sync task's background thread; it saves the stream under
	 * fileName plus ".jpg", whatever the real image format is.
	 */
	public void downloadBitmap(String imageURL, String fileName) {
		File mypath = new File(direct, fileName + ".jpg");
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(imageURL);
			URLConnection connection = url.openConnection();
			connection.connect();
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(mypath);
			// read can fill less than the buffer, so only count bytes are written, and -1 marks
			// the end of the stream.
			byte data[] = new byte[1024];
			int count=0;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			Log.e("Error Downloading File:- " + imageURL, e.toString());
			// A partial file would count as downloaded, so the streams are closed and it is removed.
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (Exception ex) {
				Log.e("Error Closing File:- " + imageURL, ex.toString());
			}
			mypath.delete();
		}
	}

	/**
	 * Parses yyyy-MM-dd and puts the weekday name and " , " in front; on a ParseException the
	 * input is returned unchanged.
	 */
	private String getDayFromDateTime(String dateTime) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(dateTime));
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			dateTime = dayArray[dayOfWeek - 1] + " , " + dateTime;
		} catch (ParseException e) {
			Log.e("Parser Error:- ", e.toString());
		}
		return dateTime;
	}
	
	/**
	 * Shows a progress dialog, keeps the screen on, downloads the full data set, replaces the
	 * tables and then fetches the images; dismissing the dialog cancels the task.
	 */
	private class SyncAsyncTask extends AsyncTask<Void, Void, String> implements OnDismissListener{
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				// A full wake lock plus FLAG_KEEP_SCREEN_ON keep the device awake during a long
				// download; the app needs the WAKE_LOCK permission for this.
				wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
				wakeLock.acquire();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				dialog = new ProgressDialog(HomeActivity.this);
				dialog.setTitle(getString(R.string.processing_Title));
				dialog.setMessage(getString(R.string.processing_Request));
				// The task is its own dismiss listener, so closing the dialog early releases the
				// lock and cancels the work.
				dialog.setOnDismissListener(this);
				dialog.show();
			} catch (Exception e) {
				Log.e("Dialog Display Exception:- ", e.toString());
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// If the request fails, response stays empty and new JSONObject("") throws below, so
			// the stored data is left as it was.
			String response = "";
			String strURL;
			// Same local-first choice as onCreate, but kept in checkURL so LoadImage asks the same
			// server for images.
			if (ConstantData.isConnectedToServer(ConstantData.testURLLocal, 1000)) {
				checkURL = ConstantData.testURLLocal;
			} else {
				checkURL = ConstantData.testURLLive;
			}
			strURL = checkURL + ConstantData.SyncURL;
			try {
				response = Util.openUrl(strURL, "GET", null);
				Log.e("Reg. Response:- ", response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				// Only status "1" changes anything; any other value leaves the tables and
				// preferences untouched.
				if (status.equalsIgnoreCase("1")) {
					ArrayList<ProgramData> programDatas = new ArrayList<ProgramData>();
					ArrayList<EventData> eventDatas = new ArrayList<EventData>();
					ArrayList<SpeakerData> speakerDatas = new ArrayList<SpeakerData>();
					ArrayList<Events_Speaker> events_Speakers = new ArrayList<Events_Speaker>();
					ArrayList<CVData> cvDatas = new ArrayList<CVData>();
					ArrayList<KeySlideData> keySlideDatas = new ArrayList<KeySlideData>();
					ArrayList<FloorPlanData> floorPlanDatas = new ArrayList<FloorPlanData>();
					
					// Every array and the contact object are parsed into lists before any table is
					// cleared, so a missing key or wrong type throws while the old data is still
					// in place.
					JSONArray programsJSON = json.getJSONArray("programs");
					for (int count = 0; count < programsJSON.length(); count++) {
						JSONObject jsonObject = programsJSON.getJSONObject(count);
						ProgramData programData = new ProgramData();
						programData.programID = jsonObject.getInt("id");
						programData.title = jsonObject.getString("title");
						programData.datetime = jsonObject.getString("programDate");
						programDatas.add(programData);
					}
					
					JSONArray eventsJSON = json.getJSONArray("events");
					for (int count = 0; count < eventsJSON.length(); count++) {
						EventData eventData = new EventData();
						JSONObject jsonObject = eventsJSON.getJSONObject(count);
						eventData.eventID = jsonObject.getInt("id");
						eventData.programID = jsonObject.getInt("programID");
						eventData.title = jsonObject.getString("title");
						eventData.time = jsonObject.getString("eventTime");
						eventData.location = jsonObject.getString("location");
						eventData.shortDesc = jsonObject.getString("shortDescription");
						eventData.longDesc = jsonObject.getString("longDescription");
						eventData.eventGroup = jsonObject.getString("eventGroup");
						eventDatas.add(eventData);
					}
					
					JSONArray speakerJSON = json.getJSONArray("speakers");
					for (int count = 0; count < speakerJSON.length(); count++) {
						SpeakerData speakerData = new SpeakerData();
						JSONObject jsonObject = speakerJSON.getJSONObject(count);
						speakerData.speakerID = jsonObject.getInt("id");
						speakerData.name = jsonObject.getString("name");
						speakerData.imageName = jsonObject.getString("imageName");
						speakerData.description = jsonObject.getString("description");
						speakerData.priority = jsonObject.getInt("priority");
						// isSpeaker comes as a number, and any value above zero is stored as true
						// in link.
						speakerData.link = jsonObject.getInt("isSpeaker") > 0;
						speakerDatas.add(speakerData);
					}
					
					JSONArray eventSpeakerJSON = json.getJSONArray("events_speaker");
					for (int count = 0; count < eventSpeakerJSON.length(); count++) {
						Events_Speaker events_Speaker = new Events_Speaker();
						JSONObject jsonObject = eventSpeakerJSON.getJSONObject(count);
						events_Speaker.eventID = jsonObject.getInt("eventID");
						events_Speaker.speakerID = jsonObject.getInt("speakerID");
						events_Speakers.add(events_Speaker);
					}
					
					JSONArray cvJSON = json.getJSONArray("cv");
					for (int count = 0; count < cvJSON.length(); count++) {
						CVData cvData = new CVData();
						JSONObject jsonObject = cvJSON.getJSONObject(count);
						cvData.id= jsonObject.getInt("id");
						cvData.speakerID= jsonObject.getInt("speakerID");
						cvData.year = jsonObject.getString("year");
						cvData.qualification = jsonObject.getString("qualification");
						cvDatas.add(cvData);
					}
					
					JSONArray keySlidesJSON = json.getJSONArray("keyslides");
					for (int count = 0; count < keySlidesJSON.length(); count++) {
						KeySlideData keySlideData = new KeySlideData();
						JSONObject jsonObject = keySlidesJSON.getJSONObject(count);
						keySlideData.keySlideID = jsonObject.getInt("id");
						keySlideData.imageName = jsonObject.getString("imageName");
						keySlideData.eventID = jsonObject.getInt("eventID");
						keySlideDatas.add(keySlideData);
					}
					
					JSONArray floorPlanJSON = json.getJSONArray("floorplan");
					for (int count = 0; count < floorPlanJSON.length(); count++) {
						FloorPlanData floorPlanData = new FloorPlanData();
						JSONObject jsonObject = floorPlanJSON.getJSONObject(count);
						floorPlanData.id = jsonObject.getInt("id");
						floorPlanData.title = jsonObject.getString("title");
						floorPlanData.location = jsonObject.getString("location");
						floorPlanData.imageName = jsonObject.getString("imageName");
						floorPlanDatas.add(floorPlanData);
					}
					
					ContactData contactData = new ContactData();
					JSONObject contactDataJSON = json.getJSONObject("contactData");
					contactData.hotelAddress = contactDataJSON.getString("hotelAddress");
					contactData.restaurantAddress = contactDataJSON.getString("restaurantAddress");
					contactData.imprintContent = contactDataJSON.getString("imprintContent");
					contactData.hotelURL = contactDataJSON.getString("hotelURL");
					contactData.restaurantURL = contactDataJSON.getString("restaurantURL");
					contactData.hotline1Number = contactDataJSON.getString("hotline1Number");
					contactData.hotline2Number = contactDataJSON.getString("hotline2Number");
					contactData.hotline3Number = contactDataJSON.getString("hotline3Number");
					
					// Every table is emptied and then refilled from the lists, so removed server
					// records also leave the local copy.
					ConstantData.dbAdapter.deleteTableData("programs");
					ConstantData.dbAdapter.deleteTableData("events");
					ConstantData.dbAdapter.deleteTableData("speakers");
					ConstantData.dbAdapter.deleteTableData("events_Speaker");
					ConstantData.dbAdapter.deleteTableData("CV");
					ConstantData.dbAdapter.deleteTableData("keySlides");
					ConstantData.dbAdapter.deleteTableData("floorPlan");
					ConstantData.dbAdapter.deleteTableData("contactData");
					
					ConstantData.dbAdapter.insertProgramData(programDatas);
					ConstantData.dbAdapter.insertEventDatas(eventDatas);
					ConstantData.dbAdapter.insertSpeakersData(speakerDatas);
					ConstantData.dbAdapter.insertEvent_Speaker(events_Speakers);
					ConstantData.dbAdapter.insertCV(cvDatas);
					ConstantData.dbAdapter.insertKeySlides(keySlideDatas);
					ConstantData.dbAdapter.insertFloorPlan(floorPlanDatas);
					ConstantData.dbAdapter.insertContactData(contactData);
					
					// The new sync date is saved only after the inserts, so the next check reports
					// against the data now stored.
					String syncDate = json.getString("sync_date");
					Editor edit = prefs.edit();
					edit.putString(ConstantData.SYNC_DATE, syncDate);
					// Writing false makes the onStart call in onPostExecute cancel the old
					// reminders and schedule them for the new events.
					edit.putBoolean(IS_NOTIFICATIONS_SET, false);
					edit.commit();
					// Entries named "noImage" have no picture; the flag chooses the URL path, with
					// 0 for speakers, 1 for key slides and 2 for floor plans.
					for (int index = 0; index < speakerDatas.size(); index++) {
						if (!speakerDatas.get(index).imageName.equalsIgnoreCase("noImage")) {
							LoadImage(speakerDatas.get(index).imageName, 0);
						}
					}
					for (int index = 0; index < keySlideDatas.size(); index++) {
						if (!keySlideDatas.get(index).imageName.equalsIgnoreCase("noImage")) {
							LoadImage(keySlideDatas.get(index).imageName, 1);
						}
					}
					for (int index = 0; index < floorPlanDatas.size(); index++) {
						if (!floorPlanDatas.get(index).imageName.equalsIgnoreCase("noImage")) {
							LoadImage(floorPlanDatas.get(index).imageName, 2);
						}
					}
				}
			} catch (Exception e) {
				Log.e("Parsing Data:- ", e.toString());
			}
			// onPostExecute does not use the returned response; it only cleans up and reschedules.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissing fires onDismiss as well, which releases the lock first; cancel(true) has
			// no effect on a task that has already finished.
			dialog.dismiss();
			// Calls onStart directly so reminders are rebuilt now that the sync has cleared
			// IS_NOTIFICATIONS_SET.
			onStart();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			super.onPostExecute(result);
		}

		/**
		 * Downloads an image only if its file is missing or has zero length, so a non-empty file
		 * is kept even if the server image has changed.
		 */
		private void LoadImage(String imageName, int flag) {
			String strfilename;
			String url = "";
			// The extension is cut at the first dot, so "photo.png" is saved as "photo.jpg", and a
			// name with no dot is used as it is.
			strfilename = imageName.indexOf('.') == -1 ? imageName : imageName.substring(0, imageName.indexOf('.'));
			Log.e("strfilename", strfilename);
			File mypath = new File(direct, strfilename + ".jpg");

			// With a flag outside 0 to 2, url stays empty, so downloadBitmap's new URL("") throws
			// and the failure is only logged.
			if (mypath.exists()) {
				if (mypath.length() <= 0) {
					if (flag == 0) {
						url = checkURL + ConstantData.speakerImageURL
								+ imageName;
					} else if (flag == 1) {
						url = checkURL + ConstantData.keyslideImageURL
								+ imageName;
					} else if (flag == 2) {
						url = checkURL + ConstantData.floorplanImageURL
								+ imageName;
					}
					downloadBitmap(url, strfilename);
				}
			} else {
				if (flag == 0) {
					url = checkURL + ConstantData.speakerImageURL + imageName;
				} else if (flag == 1) {
					url = checkURL + ConstantData.keyslideImageURL + imageName;
				} else if (flag == 2) {
					url = checkURL + ConstantData.floorplanImageURL + imageName;
				}
				downloadBitmap(url, strfilename);
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			cancel(true);
		}
	}
	
	/**
	 * Takes the image URL as params[0] and the file name without extension as params[1], and shows
	 * a progress dialog while it writes the file.
	 */
	private class imageAsyncTask extends AsyncTask<String, Void, String> implements OnDismissListener{
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			try {
				dialog = new ProgressDialog(HomeActivity.this);
				dialog.setTitle(getString(R.string.processing_Title));
				dialog.setMessage(getString(R.string.processing_Request));
				dialog.setOnDismissListener(this);
				dialog.show();
			} catch (Exception e) {
				Log.e("Dialog Display Exception:- ", e.toString());
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				File mypath = new File(direct, params[1] + ".jpg");
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(mypath);
				byte data[] = new byte[1024];
				int count =0;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e("Downloading Image Issue:-", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Closing the progress dialog cancels the download with interruption.
			cancel(true);
		}
	}
}
