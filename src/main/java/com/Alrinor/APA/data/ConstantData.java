/*
 * Holds app-wide shared state and helpers as static members: server base URLs, web-service paths,
 * preference and intent-extra keys, the shared database adapter and context, and two parallel
 * arrays of image file names and drawable ids. It also keeps a static list of open activities,
 * which screens register with checkCurrentActivity and remove with checkCurrentActivityOnBack.
 * Helpers test network state, resolve a drawable id from a file name and probe a server URL.
 * context must be set before checkConnection is called. Screens such as FloorPlanMain_Old create
 * and open dbAdapter when it is still null.
 */
package com.Alrinor.APA.data;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.Alrinor.APA.R;
import com.Alrinor.APA.database.ConferenceDBAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ConstantData {
	// URL
	public static String testURLLocal = "http://192.168.1.2";
	public static String testURLLive = "http://conference-host.example";

	public static int width;
	public static int height;

	public static final String SIGNUP = "SignUP";
	public static final String LOGIN = "Login";

	public static final String FIRSTNAME = "FirstName";
	public static final String LASTNAME = "LastName";
	public static final String EMAIL = "Email";
	public static final String USER_ID = "UserID";

	public static final String FIRSTTIME_FLAG = "FirstTimeFlag";

	public static final String NOTIFICATION_ENABLE_FLAG = "NotificationEnableFlag";

	public static final String SYNC_DATE = "SyncDate";

	public static final String RegistrationURL = "/APA/ws/user_registration.php";
	public static final String SyncURL = "/APA/ws/sync.php";
	public static final String SyncCheckURL = "/APA/ws/check_sync.php";
	public static final String AskQuestionURL = "/APA/ws/question.php";
	public static final String EditProfileURL = "/APA/ws/edit_profile.php";

	public static final String floorplanImageURL = "/APA/upload/floorplan/thumb/";
	public static final String speakerImageURL = "/APA/upload/speakers/thumb/";
	public static final String keyslideImageURL = "/APA/upload/keyslides/thumb/";

	/**
	 * Intent extra keys: INDEX carries a list position, or the notification id in MyAlarmReceiver,
	 * TITLE carries a title, and NAME carries the event time in MyAlarmReceiver.
	 */
	public static final String INDEX = "Index";
	public static final String TITLE = "Title";
	public static final String NAME = "Name";
	public static final String PLACE = "Place";

	public static String deviceID;
	public static ConferenceDBAdapter dbAdapter;
	public static Context context;
	
	/**
	 * Both arrays list 35 entries in the same order, so imagesName[i] is the file whose drawable
	 * id is images[i]; the drawable names drop the .png or .jpg extension.
	 */
	public final static String[] imagesName = { "aqwb0_bnpq_9qu9.png",
			"aii1f_ov18_v80v.png", "afkwe_yodh_y8ae.png",
			"ansrk_4aj1_ddfm.png", "aqjy7_9grh_lloc.png",
			"ajhyq_si7m_o8o8.png", "a40w0_ba3m_1tah.png",
			"agtcl_i72k_kua0.png", "ae61a_ff7s_0j03.png",
			"az1gf_hb3x_9xfu.png", "a7aig_1ges_pao5.png",
			"a7r0e_ehar_809l.png", "an3vn_o9uy_u6i9.png",
			"az11t_9axr_edhg.png", "aah6o_rint_uyix.png",
			"a06g1_it5u_vki2.png", "a3rid_hi5o_ztw6.png",
			"agt4c_qkci_8mnp.png", "auaez_avnk_9c5d.png",
			"a27fw_039k_bn7c.png", "ah2ui_xth6_pphv.png",
			"avokm_i368_r4op.png", "af9tj_69u8_ueou.png",
			"aneo7_lhpy_qmdj.png", "aar5g_u2ae_dtct.png",
			"aj47b_49fb_uszq.png", "aodp3_ll48_n7td.png",
			"a0dz6_2gi8_4vbn.png", "a4f8h_7owh_22fw.png", "aenrt_ob9r_r9go.jpg",
			"abrir_5x3f_hi2q.jpg", "a5gyd_p7jk_0be5.jpg", "acs8s_oih0_vb84.jpg",
			"a43nu_lwh4_7bwu.jpg", "afhj9_0f7o_96y9.png" };

	public final static int[] images = { R.drawable.aqwb0_bnpq_9qu9,
			R.drawable.aii1f_ov18_v80v, R.drawable.afkwe_yodh_y8ae,
			R.drawable.ansrk_4aj1_ddfm, R.drawable.aqjy7_9grh_lloc,
			R.drawable.ajhyq_si7m_o8o8, R.drawable.a40w0_ba3m_1tah,
			R.drawable.agtcl_i72k_kua0, R.drawable.ae61a_ff7s_0j03,
			R.drawable.az1gf_hb3x_9xfu, R.drawable.a7aig_1ges_pao5,
			R.drawable.a7r0e_ehar_809l, R.drawable.an3vn_o9uy_u6i9,
			R.drawable.az11t_9axr_edhg, R.drawable.aah6o_rint_uyix,
			R.drawable.a06g1_it5u_vki2, R.drawable.a3rid_hi5o_ztw6,
			R.drawable.agt4c_qkci_8mnp, R.drawable.auaez_avnk_9c5d,
			R.drawable.a27fw_039k_bn7c, R.drawable.ah2ui_xth6_pphv,
			R.drawable.avokm_i368_r4op, R.drawable.af9tj_69u8_ueou,
			R.drawable.aneo7_lhpy_qmdj, R.drawable.aar5g_u2ae_dtct,
			R.drawable.aj47b_49fb_uszq, R.drawable.aodp3_ll48_n7td,
			R.drawable.a0dz6_2gi8_4vbn, R.drawable.a4f8h_7owh_22fw,
			R.drawable.aenrt_ob9r_r9go, R.drawable.abrir_5x3f_hi2q,
			R.drawable.a5gyd_p7jk_0be5, R.drawable.acs8s_oih0_vb84,
			R.drawable.a43nu_lwh4_7bwu, R.drawable.afhj9_0f7o_96y9 };

	/**
	 * Keeps registration order; the last element is treated as the top screen by
	 * checkCurrentActivityOnBack.
	 */
	public static ArrayList<Activity> activityArray = new ArrayList<Activity>();

	/**
	 * Add the current activity to activity array, if 'clear' parameter
	 * pass true it will kill activity and remove activity stack
	 */
	public static void checkCurrentActivity(Activity activity, boolean clear) {
		// With clear set, every registered activity is finished first and the list is emptied; the
		// caller is added only afterwards, so its own call never finishes it. Without clear, the
		// activity is appended even if it is already in the list.
		if (clear) {
			for (int index = 0; index < activityArray.size(); index++)
				activityArray.get(index).finish();

			activityArray.clear();
		}
		activityArray.add(activity);
	}

	/**
	 * remove the last activity from stack on back
	 */
	public static void checkCurrentActivityOnBack() {
		// On an empty list, get(-1) throws, and the empty catch turns the call into a no-op.
		try {
			Log.e("onBack", " " + activityArray.size());
			// Finishes and removes only the most recently added activity.
			activityArray.get(activityArray.size() - 1).finish();
			activityArray.remove(activityArray.size() - 1);
		} catch (Exception e) {

		}
	}

	/**
	 * To check internet connection
	 */
	public static boolean checkConnection() {
		// Requires context to be set beforehand; calling getSystemService on a null context
		// throws.
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active_Network_info = conMgr.getActiveNetworkInfo();
		// No active network, or an active network reported as not connected, yields false; only a
		// connected active network yields true.
		if (active_Network_info != null) {
			Log.i("net info",
					active_Network_info + "---"
							+ active_Network_info.isConnected());
			if (!active_Network_info.isConnected()) {
				Log.i("check net connection ", "No Internet connection");
				return false;
			} else
				return true;
		}
		return false;
	}

	/**
	 * To get resource id by name
	 */
	public static int getResourceIdFromString(Context cont, String name) {
		// Lowercases the name, then drops everything from the last dot, so "Hall_A.PNG" becomes
		// "drawable/hall_a"; a name without a dot only gets the prefix. A null name throws here.
		name = name.toLowerCase();
		if (name.indexOf('.') != -1)
            name = "drawable/" + name.substring(0, name.lastIndexOf('.'));
        else
            name = "drawable/" + name;

		// getIdentifier returns 0 when this package has no drawable of that name.
		return cont.getResources().getIdentifier(name, null, cont.getPackageName());
	}

	public static boolean isFileExist(String filePath) {
		return false;
	}

	/**
	 * Opens a connection with the given connect timeout in milliseconds and returns true if
	 * connect succeeds; any exception, including a malformed URL or a timeout, yields false. HTTP
	 * connections are disconnected right away, so nothing is read.
	 */
	public static boolean isConnectedToServer(String url, int timeout) {
		try {
			URL myUrl = new URL(url);
			URLConnection connection = myUrl.openConnection();
			connection.setConnectTimeout(timeout);
			connection.connect();
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
