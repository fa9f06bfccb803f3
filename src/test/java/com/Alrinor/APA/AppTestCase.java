/*
 * Shared base for the Robolectric tests. Each test gets a stub HTTP server on a free loopback
 * port, and both ConstantData base URLs point at it. It also gets a newly opened database adapter
 * and an images directory under the app's files dir; afterwards the server stops and the adapter
 * closes. Tests script replies through answer or responses, drive screens with start, click and
 * until, read them back through text, texts and nextStarted, and fill the tables with
 * seedConference and the row builders.
 */
package com.Alrinor.APA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Alrinor.APA.data.CVData;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.ContactData;
import com.Alrinor.APA.data.EventData;
import com.Alrinor.APA.data.Events_Speaker;
import com.Alrinor.APA.data.FloorPlanData;
import com.Alrinor.APA.data.KeySlideData;
import com.Alrinor.APA.data.ProgramData;
import com.Alrinor.APA.data.SpeakerData;
import com.Alrinor.APA.database.ConferenceDBAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs each test in a fresh app with a local conference server on 127.0.0.1: paths answered from
 * {@link #responses}, every request kept in {@link #requests} as "METHOD /path body-or-query".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Read once when the class is initialised, from a path relative to the working directory, so
	 * tests must run from the module root; a missing file fails class initialisation through the
	 * RuntimeException.
	 */
	protected static final byte[] IMAGE = readImage();

	protected Application app;
	protected HttpServer server;
	protected String serverURL;
	/**
	 * Synchronized because the server thread reads it while the test thread writes. It is keyed by
	 * path only, so a query string never changes which reply is chosen.
	 */
	protected final Map<String, byte[]> responses = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/**
	 * Filled from the server thread in the order requests are handled, so requests.get(0) is the
	 * first one served.
	 */
	protected final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and a backlog of 0 selects the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String query = exchange.getRequestURI().getRawQuery();
			// The query is logged when present, otherwise the body, so a GET keeps its parameters
			// and a form POST its body: POST /x with a=1 in the body is kept as "POST /x a=1".
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ (query != null ? query : body.toString("UTF-8")));
			byte[] answer = responses.get(exchange.getRequestURI().getPath());
			// A path without a reply gets 404 with length -1, meaning no body; HttpURLConnection
			// then throws on reading the response, which is how Util.openUrl and the bitmap
			// manager see a failed request.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
			if (answer != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
			exchange.close();
		});
		server.start();
		serverURL = "http://127.0.0.1:" + server.getAddress().getPort();
		// Both the local and the live base URL go to the stub, so whichever one the app uses,
		// requests reach this server.
		ConstantData.testURLLocal = serverURL;
		ConstantData.testURLLive = serverURL;
		// ConstantData fields are static and can outlive a test, so the activity list is emptied
		// and a new adapter is bound to this test's application before any screen starts.
		ConstantData.activityArray.clear();
		ConstantData.dbAdapter = new ConferenceDBAdapter(app);
		ConstantData.dbAdapter.open();
		// HomeActivity.direct is where downloaded images are written and read; it is set to a
		// directory inside the test app and created up front.
		HomeActivity.direct = new File(app.getFilesDir(), "images");
		HomeActivity.direct.mkdirs();
	}

	@After
	public void tearDown() {
		server.stop(0);
		ConstantData.dbAdapter.close();
	}

	private static byte[] readImage() {
		try {
			return Files.readAllBytes(Paths.get("src/main/res/drawable/lay_opda_raumplan.png"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** An address on this machine where nothing listens. */
	protected static String closedURL() throws Exception {
		// Binding port 0 and closing at once yields a port that was just free and has no listener,
		// so a connection to it should be refused.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		return "http://127.0.0.1:" + port;
	}

	/** Sets column to value in every row of table. */
	protected static void setAll(String table, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		ConstantData.dbAdapter.updateTableData(table, values, null, null);
	}

	protected void answer(String path, String body) {
		// getBytes uses the platform default charset, while the server logs request bodies as
		// UTF-8.
		responses.put(path, body.getBytes());
	}

	/** Runs the main looper, letting background threads work, until the condition holds. */
	protected void until(Callable<Boolean> condition) throws Exception {
		// Ten seconds in all; each round idles the main looper so runnables posted by background
		// threads run, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that turns true in the
			// last round still passes.
			assertTrue("condition not reached in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected <T extends Activity> T start(Class<T> type) {
		// setup runs create, start and resume and makes the activity visible, so views and their
		// listeners exist on return.
		return Robolectric.buildActivity(type).setup().get();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass sets the component to type, so an intent taken from nextStarted can be replayed
		// with its extras.
		return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
	}

	protected Intent nextStarted(Activity activity) {
		// Takes the next intent the activity started off Robolectric's record, or null when none
		// is left, so a call after each click pairs clicks with intents.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected String nextStartedName(Activity activity) {
		Intent intent = nextStarted(activity);
		return intent == null ? null : intent.getComponent().getClassName();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** An active arrow listens and is drawn at full alpha, a dead one is dimmed to 45 and deaf. */
	protected static void assertArrow(Activity activity, int id, boolean active) {
		ImageView arrow = (ImageView) activity.findViewById(id);
		assertEquals(active, arrow.hasOnClickListeners());
		assertEquals(active ? 255 : 45, arrow.getBackground().getAlpha());
	}

	protected static void click(Activity activity, int id) {
		// performClick returns true only when a click listener was called, so a view without one
		// fails the test.
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Texts (or, where empty, hints) of all visible TextViews below view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		collect(view, found);
		return found;
	}

	private static void collect(View view, List<String> found) {
		// A hidden group cuts off its whole subtree, and its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0 && ((TextView) view).getHint() != null) {
				text = ((TextView) view).getHint();
			}
			if (text.length() > 0) {
				found.add(text.toString());
			}
		}
		// Preorder depth-first, so the list follows layout order: a view's own text comes before
		// its descendants'.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), found);
			}
		}
	}

	/**
	 * Fills the tables the way a sync does: two days; day 1 holds "Opening" (group Plenary, speakers
	 * Anna (linked) and Carl (not linked)), a "Coffee" break and "Workshop A"/"Workshop B" (group
	 * Workshops, Ben); day 2 holds "Panel" (Plenary, Anna and Ben, empty short description).
	 */
	protected void seedConference() {
		ArrayList<ProgramData> programs = new ArrayList<ProgramData>();
		programs.add(program(1, "Day one", "2030-05-03"));
		programs.add(program(2, "Day two", "2030-05-04"));
		ConstantData.dbAdapter.insertProgramData(programs);
		ArrayList<EventData> events = new ArrayList<EventData>();
		events.add(event(10, 1, "Opening", "09:00", "Plenary", "Welcome words"));
		events.add(event(11, 1, "Coffee", "10:00", "Break", ""));
		events.add(event(12, 1, "Workshop A", "10:30", "Workshops", "Hands on"));
		events.add(event(13, 1, "Workshop B", "11:30", "Workshops", "More hands on"));
		events.add(event(20, 2, "Panel", "09:30", "Plenary", ""));
		ConstantData.dbAdapter.insertEventDatas(events);
		ArrayList<SpeakerData> speakers = new ArrayList<SpeakerData>();
		speakers.add(speaker(1, "Anna", "anna.png", true, 1));
		speakers.add(speaker(2, "Ben", "noImage", true, 2));
		speakers.add(speaker(3, "Carl", "noImage", false, 3));
		ConstantData.dbAdapter.insertSpeakersData(speakers);
		ArrayList<Events_Speaker> links = new ArrayList<Events_Speaker>();
		// Pairs are {eventID, speakerID}: event 10 has speakers 1 and 3, event 12 speaker 2, event
		// 20 speakers 1 and 2, five links in all.
		int[][] pairs = { { 10, 1 }, { 10, 3 }, { 12, 2 }, { 20, 1 }, { 20, 2 } };
		for (int[] pair : pairs) {
			Events_Speaker link = new Events_Speaker();
			link.eventID = pair[0];
			link.speakerID = pair[1];
			links.add(link);
		}
		ConstantData.dbAdapter.insertEvent_Speaker(links);
		ArrayList<CVData> cvs = new ArrayList<CVData>();
		// All three CV rows belong to speaker 1; their years are not in order and one entry holds
		// HTML markup.
		cvs.add(cv(1, 1, "1999", "Diploma"));
		cvs.add(cv(2, 1, "2010-2015", "<b>Professor</b>"));
		cvs.add(cv(3, 1, "2005", "Doctorate"));
		ConstantData.dbAdapter.insertCV(cvs);
		ArrayList<KeySlideData> slides = new ArrayList<KeySlideData>();
		for (int i = 1; i <= 3; i++) {
			KeySlideData slide = new KeySlideData();
			slide.keySlideID = i;
			slide.eventID = 10;
			slide.imageName = "slide" + i + ".png";
			slides.add(slide);
		}
		ConstantData.dbAdapter.insertKeySlides(slides);
		ArrayList<FloorPlanData> plans = new ArrayList<FloorPlanData>();
		plans.add(floorPlan(1, "Ground floor", "plan1.png", "Hall A"));
		plans.add(floorPlan(2, "First floor", "plan2.png", "Room 101"));
		ConstantData.dbAdapter.insertFloorPlan(plans);
		ContactData contact = new ContactData();
		contact.hotline1Number = "0301111";
		contact.hotline2Number = "0302222";
		contact.hotline3Number = "0303333";
		contact.hotelAddress = "Hotel Lindenhof, Main Street 1";
		contact.restaurantAddress = "Restaurant Eck, Side Street 2";
		contact.hotelURL = "Main+Street+1";
		contact.restaurantURL = "Side+Street+2";
		contact.imprintContent = "Published by the conference office";
		ConstantData.dbAdapter.insertContactData(contact);
	}

	protected static ProgramData program(int id, String title, String date) {
		// Row builders set only the given fields; every other field keeps its Java default.
		ProgramData program = new ProgramData();
		program.programID = id;
		program.title = title;
		program.datetime = date;
		return program;
	}

	protected static EventData event(int id, int programID, String title, String time, String group, String shortDesc) {
		EventData event = new EventData();
		event.eventID = id;
		event.programID = programID;
		event.title = title;
		event.time = time;
		event.eventGroup = group;
		event.shortDesc = shortDesc;
		// Long description and location are derived, e.g. event 10 titled Opening gets "Opening in
		// detail" and "Room 10".
		event.longDesc = title + " in detail";
		event.location = "Room " + id;
		return event;
	}

	protected static SpeakerData speaker(int id, String name, String image, boolean link, int priority) {
		SpeakerData speaker = new SpeakerData();
		speaker.speakerID = id;
		speaker.name = name;
		speaker.imageName = image;
		speaker.description = name + " teaches";
		speaker.link = link;
		speaker.priority = priority;
		return speaker;
	}

	private static CVData cv(int id, int speakerID, String year, String qualification) {
		CVData cv = new CVData();
		cv.id = id;
		cv.speakerID = speakerID;
		cv.year = year;
		cv.qualification = qualification;
		return cv;
	}

	private static FloorPlanData floorPlan(int id, String title, String image, String location) {
		FloorPlanData plan = new FloorPlanData();
		plan.id = id;
		plan.title = title;
		plan.imageName = image;
		plan.location = location;
		return plan;
	}
}
