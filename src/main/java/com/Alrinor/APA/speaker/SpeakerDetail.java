/*
 * Shows one speaker's profile: name, description, photo and CV entries, plus bottom tabs to other
 * sections and an entry point for asking the speaker a question. onCreate decodes the speaker from
 * a JSON intent extra with Gson and opens the shared ConstantData.dbAdapter if needed. It then
 * builds the CV rows from the CV table through getSpeakerDetails and loads the photo from a local
 * file or through Stamp_BitmapManager. Asking a question first requires a stored user id;
 * AskQuestionTask then checks that the server answers and opens QuestionScreen with the speaker id
 * only if it does. onDestroy walks the view tree to detach background drawables and empty every
 * view group.
 */
package com.Alrinor.APA.speaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.CVData;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.SpeakerData;
import com.Alrinor.APA.data.Stamp_BitmapManager;
import com.Alrinor.APA.database.ConferenceDBAdapter;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speech.SpeechMain;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Comparator;

public class SpeakerDetail extends Activity implements OnClickListener {

	/**
	 * Decoded from the intent extra; onCreate dereferences it straight away, so the launching
	 * screen must pass valid speaker JSON.
	 */
	private SpeakerData speakerData;
	/**
	 * Scratch object filled for each row in getSpeakerDetails; after the loop it refers to the
	 * last row read.
	 */
	private CVData cvData;

	/**
	 * Stays null when the query returns no rows; getSpeakerDetails treats null and empty alike and
	 * adds no CV views.
	 */
	private ArrayList<CVData> cVDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.speaker_detail);
		ConstantData.checkCurrentActivity(this, false);

		// Bottom tabs
		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linear_bottom_Program.setOnClickListener(this);
		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		// Highlights the Speaker tab as the current section; tapping it still opens SpeakerMain.
		linear_bottom_Speaker.setBackgroundResource(R.color.tabSelectedColor);
		linear_bottom_Speaker.invalidate();
		linear_bottom_Speaker.setOnClickListener(this);
		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linear_bottom_Speech.setOnClickListener(this);
		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);
		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(this);

		String json = getIntent().getStringExtra(ConstantData.NAME);
		Gson gson = new Gson();
		// The extra must hold speaker JSON; Gson returns null for a null string, and the following
		// lines would then throw.
		speakerData = gson.fromJson(json, SpeakerData.class);

		// The adapter lives in a static field shared between screens; it is created and opened
		// here only if no earlier screen did so, and getSpeakerDetails depends on it.
		if (ConstantData.dbAdapter == null) {
			ConstantData.dbAdapter = new ConferenceDBAdapter(this);
			ConstantData.dbAdapter.open();
		}

		TextView txtName = (TextView) findViewById(R.id.txtName);
		TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
		// The trailing ", " joins the name to the description text shown after it.
		txtName.setText("" + speakerData.name + ", ");
		txtDesc.setText(speakerData.description);

		ImageView img_Speaker = (ImageView) findViewById(R.id.img_Speaker);

		TextView txtAskSpeaker = (TextView) findViewById(R.id.txtAskSpeaker);
		txtAskSpeaker.setOnClickListener(this);

		// Runs before the image step and adds the CV rows into linearCVData.
		getSpeakerDetails();

		/********* Display Speaker Image ********************/

		if (!speakerData.imageName.equalsIgnoreCase("noImage")) {
			String fileName = speakerData.imageName;
			// The local copy is always looked up as "<base>.jpg", e.g. "ab.png" becomes "ab.jpg";
			// a name with no '.' is kept whole.
			String strfilename = fileName.indexOf('.') == -1 ? fileName : fileName.substring(0, fileName.indexOf('.'));

			File mypath = new File(HomeActivity.direct, strfilename + ".jpg");

			// if file exist on sdcard
			if (mypath.exists()) {
				// A local file of zero length counts as missing; the image is then fetched from
				// the live server URL, sized 100 by 100.
				if (mypath.length() > 0) {
					try {
						Log.e("mypath", mypath.toString());
						FileInputStream fi = new FileInputStream(mypath);
						Bitmap thumbnail = BitmapFactory.decodeStream(fi);
						fi.close();
						img_Speaker.setImageBitmap(thumbnail);
					} catch (Exception ex) {
						Log.e("getThumbnail() on internal storage", ex.getMessage());
					}
				} else {
					Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.speakerImageURL + fileName, img_Speaker, 100, 100);
				}
			} else {
				// Download Image if not exist on sdcard
				Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.speakerImageURL + fileName, img_Speaker, 100, 100);

			}
		}

	}

	/**
	 * Reads the speaker's CV rows, newest year first, into cVDatas. It then builds one row per
	 * entry in linearCVData: a bold year column and the qualification rendered as HTML in a
	 * WebView, weighted 0.2 to 0.8. Each row is followed by a black line.
	 */
	private void getSpeakerDetails() {

		// Rows are ordered by SQLite on the year column as it is stored, not by any parsing in
		// Java.
		String sql = "select * from CV where speakerID = " + speakerData.speakerID + " ORDER BY year DESC";
		Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Ties the cursor to the activity lifecycle while rows are read; it is released
				// again before close.
				startManagingCursor(cursor);
				cVDatas = new ArrayList<CVData>(cursor.getCount());

				while (cursor.moveToNext()) {
					cvData = new CVData();
					cvData.speakerID = cursor.getInt(cursor.getColumnIndex("speakerID"));
					cvData.year = cursor.getString(cursor.getColumnIndex("year"));
					cvData.qualification = cursor.getString(cursor.getColumnIndex("qualification"));

					cVDatas.add(cvData);
				}
				stopManagingCursor(cursor);
			}
			cursor.close();
		}

		// Display CV data
		if (cVDatas == null || cVDatas.size() <= 0)
			return;

		// Converts dp to pixels with truncation: at density 1.5 the margin is 5 × 1.5 = 7.5,
		// giving 7 px, and the line height is 1.5, giving 1 px.
		int marginLeftPixel = (int) (5 * getResources().getDisplayMetrics().density);
		int lineHeight = (int) (1 * getResources().getDisplayMetrics().density);

		LayoutParams mainWrapperParams = null;

		LinearLayout linearCVData = (LinearLayout) findViewById(R.id.linearCVData);
		WebView[] webView = new WebView[cVDatas.size()];
		for (int i = 0; i < cVDatas.size(); i++) {

			// Main Wrapper
			LinearLayout linearLayout = new LinearLayout(this);
			mainWrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(mainWrapperParams);

			// TextView Year
			LayoutParams txtYearParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			txtYearParams.weight = 0.2f;
			txtYearParams.gravity = Gravity.CENTER_VERTICAL;
			TextView txtView = new TextView(this);
			txtView.setLayoutParams(txtYearParams);
			txtView.setTextColor(getResources().getColor(R.color.black));
			// Inserts a space after the first hyphen so a range can wrap: "2010-2014" becomes
			// "2010- 2014". A year without '-' is shown unchanged.
			String year = cVDatas.get(i).year;
			if (year.indexOf('-') != -1)
				year = year.substring(0, year.indexOf('-') + 1) + " " + year.substring(year.indexOf('-') + 1);
			txtView.setText(year);
			txtView.setGravity(Gravity.CENTER_VERTICAL);
			txtView.setTypeface(Typeface.DEFAULT_BOLD);
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			linearLayout.addView(txtView);

			// Qualification shown as HTML
			LayoutParams txtQualificationParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			txtQualificationParams.gravity = Gravity.CENTER_VERTICAL;
			txtQualificationParams.weight = 0.8f;
			txtQualificationParams.setMargins(marginLeftPixel, 0, 0, 0);

			webView[i] = new WebView(this);
			webView[i].setLayoutParams(txtQualificationParams);
			// The qualification is loaded as HTML with an empty base URL, so markup in the stored
			// text is rendered instead of shown as tags.
			webView[i].loadDataWithBaseURL("", cVDatas.get(i).qualification, "text/html", "utf-8", null);
			linearLayout.addView(webView[i]);

			linearCVData.addView(linearLayout);

			// Horizontal Line
			LinearLayout linearLayoutLine = new LinearLayout(this);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
			linearLayoutLine.setLayoutParams(params);
			linearLayoutLine.setBackgroundColor(Color.BLACK);
			linearCVData.addView(linearLayoutLine);
		}

	}

	/**
	 * Adapter over cVDatas that inflates row_speaker_detail and reuses rows through a ViewHolder.
	 * getCount calls cVDatas.size(), so cVDatas must be non-null whenever the adapter is queried.
	 * getItem returns null and getItemId returns 0 for every position.
	 */
	public class CustomSpeakerDetailAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		public CustomSpeakerDetailAdapter() {
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return cVDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a new row only when no recycled view is given; a recycled view already
			// carries its ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = layoutInflater.inflate(R.layout.row_speaker_detail, null);

				holder.txtYear = (TextView) convertView.findViewById(R.id.txtYear);
				holder.txtQualification = (TextView) convertView.findViewById(R.id.txtQualification);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtYear.setText(cVDatas.get(position).year);
			// Set as a plain string, so any markup in the qualification is not interpreted here.
			holder.txtQualification.setText(cVDatas.get(position).qualification);

			return convertView;
		}

		public class ViewHolder {
			TextView txtYear, txtQualification;
		}

	}

	// Orders CV entries by year, newest first, ignoring case
	class IgnoreCaseComparator implements Comparator<CVData> {

		@Override
		public int compare(CVData lhs, CVData rhs) {
			// The arguments are swapped to give newest first: "2015" sorts before "2010". The
			// comparison is on strings, so it matches numeric order only for values of equal
			// length.
			return rhs.year.compareToIgnoreCase(lhs.year);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The Survey tab opens HomeActivity.
		case R.id.linearlayout_bottom_Survey:
			Intent intent = new Intent(SpeakerDetail.this, HomeActivity.class);
			startActivity(intent);
			break;

		case R.id.linearlayout_bottom_Program:
			intent = new Intent(SpeakerDetail.this, ProgramMain.class);
			startActivity(intent);
			break;

		case R.id.linearlayout_bottom_Speaker:
			intent = new Intent(SpeakerDetail.this, SpeakerMain.class);
			startActivity(intent);
			break;

		case R.id.linearlayout_bottom_Speech:
			intent = new Intent(SpeakerDetail.this, SpeechMain.class);
			startActivity(intent);
			break;

		case R.id.linearlayout_bottom_FloorPlan:
			intent = new Intent(SpeakerDetail.this, FloorPlanMain.class);
			startActivity(intent);
			break;

		// Requires a non-empty user id in default shared preferences; without one the user is
		// asked to register and no task is started.
		case R.id.txtAskSpeaker:
			if (TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(ConstantData.USER_ID, ""))) {
				Toast.makeText(this, getString(R.string.Please_Register_Before_Sending_Question), Toast.LENGTH_SHORT).show();
			} else {
				new AskQuestionTask().execute();
			}
			break;

		}

	}

	/**
	 * Checks in the background whether the server answers. Only if it does, QuestionScreen is
	 * opened with speakerID as an int extra under ConstantData.NAME, which QuestionScreen reads
	 * back with getIntExtra.
	 */
	private class AskQuestionTask extends AsyncTask<Void, Void, String> {

		/**
		 * Set in doInBackground and read in onPostExecute; the returned string carries nothing, so
		 * this field holds the outcome.
		 */
		private boolean reachable = false;

		@Override
		protected String doInBackground(Void... params) {
			reachable = ConstantData.isConnectedToServer(ConstantData.testURLLocal, 1000);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (reachable) {
				Intent intent = new Intent(SpeakerDetail.this, QuestionScreen.class);
				intent.putExtra(ConstantData.NAME, speakerData.speakerID);
				startActivity(intent);
			} else {
				Toast.makeText(SpeakerDetail.this, getResources().getString(R.string.This_function_is_only_available_for_Event_Day),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception during teardown is only logged, for example when RootView is not found
			// and the lookup gives null.
			unbindDrawables(findViewById(R.id.RootView));
		} catch (Exception e) {
			Log.e("Error in onDestroy", e.toString());
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Depth first: clears the callback of each view's background drawable, recurses into all
	 * children, and then removes every child from each group after visiting them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Keeps the child number passed to its constructor in webViewId; onProgressChanged does
	 * nothing.
	 */
	private class MyWebChromClient extends WebChromeClient {

		private int webViewId;

		public MyWebChromClient(int viewFlipperChildNum) {
			webViewId = viewFlipperChildNum;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

	}

}
