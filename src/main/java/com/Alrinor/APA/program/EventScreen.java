/*
 * Shows one program event passed in as JSON and, below it, a generated row for each linked
 * speaker. onCreate fills the fixed texts from the parsed EventData and the INDEX extra, drops
 * speakers whose link flag is false, then calls loadSpeakerData to build a photo, name and
 * description row plus a question button per speaker. A row tap opens that speaker's details; a
 * question tap needs a stored user id and then runs AskQuestionTask, which checks the local server
 * off the main thread before opening the question screen. The shared onClick handles the bottom
 * bar, title, location and key-slides entries.
 */
package com.Alrinor.APA.program;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.EventData;
import com.Alrinor.APA.data.SpeakerData;
import com.Alrinor.APA.data.Stamp_BitmapManager;
import com.Alrinor.APA.speaker.QuestionScreen;
import com.Alrinor.APA.speaker.SpeakerDetail;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.KeySlides;
import com.Alrinor.APA.speech.SpeechDetail;
import com.Alrinor.APA.speech.SpeechMain;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class EventScreen extends Activity implements OnClickListener {

	/**
	 * Position of the speaker whose question button was tapped last; each AskQuestionTask takes
	 * its own copy when created.
	 */
	private int index;
	/**
	 * Speakers of the event after unlinked ones are removed; row and button tags are positions in
	 * this filtered list.
	 */
	private ArrayList<SpeakerData> speakerDatas;

	/**
	 * Parsed once in onCreate and reused by onClick for the title and key-slides entries.
	 */
	private EventData eventData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event);
		ConstantData.checkCurrentActivity(EventScreen.this, false);


		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		// The Program tab gets the selected colour; the other tabs keep the background from the
		// layout.
		linear_bottom_Program.setBackgroundResource(R.color.tabSelectedColor);
		linear_bottom_Program.invalidate();
		linear_bottom_Program.setOnClickListener(this);

		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setOnClickListener(this);

		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linear_bottom_Speech.setOnClickListener(this);

		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);

		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(EventScreen.this);

		// The event arrives as a JSON string in the NAME extra and Gson maps it back to EventData;
		// the date-time line is shown exactly as given in the INDEX extra.
		String json = getIntent().getStringExtra(ConstantData.NAME);
		Gson gson = new Gson();

		eventData = gson.fromJson(json, EventData.class);

		TextView txtDateTime = (TextView) findViewById(R.id.txtDateTime);
		txtDateTime.setText(getIntent().getStringExtra(ConstantData.INDEX));

		TextView txtTime = (TextView) findViewById(R.id.txtTime);
		txtTime.setText(eventData.time);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(eventData.title);
		txtTitle.setOnClickListener(this);

		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setText(eventData.location);
		txtLocation.setOnClickListener(this);

		TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
		txtDesc.setText(eventData.shortDesc);
		// A null or empty short description hides the view with GONE, so it takes no space in the
		// layout.
		if (TextUtils.isEmpty(eventData.shortDesc)) {
			txtDesc.setVisibility(View.GONE);
		}

		TextView txtKeySlides = (TextView) findViewById(R.id.txtKeySlides);
		txtKeySlides.setOnClickListener(this);

		speakerDatas = eventData.speakerDatas;
		// Without a speaker list the method returns here, leaving the event texts filled but
		// building no speaker rows.
		if (speakerDatas == null) {
			return;
		}
		// Walks from the end so each removal only shifts items already checked; for [linked,
		// unlinked, unlinked] it removes index 2, then 1, and keeps 0, whereas a forward loop
		// would skip the item after each removal.
		for (int k = speakerDatas.size() - 1; k >= 0 ; k--) {
			if (!speakerDatas.get(k).link) {
				speakerDatas.remove(k);
			}
		}

		loadSpeakerData();

	}

	private void loadSpeakerData() {

		// Sizes are dp values turned into pixels by the screen density; at density 2.0 the margin
		// is 10 px, the text padding 20 px and the photo 160 px square.
		float scale = getResources().getDisplayMetrics().density;
		int margin = (int) (5 * scale);
		int textmargin = (int) (10 * scale);
		int size = (int) (80 * scale);
		LinearLayout linearSpeaker = (LinearLayout) findViewById(R.id.linearSpeaker);

		String questionText = getString(R.string.Questions_to_the_speaker);
		// Plural wording when there is more than one speaker; the same text goes on every question
		// button.
		if (speakerDatas.size() > 1) {
			questionText = getString(R.string.The_Questions_The_Speakers);
		}

		for (int i = 0; i < speakerDatas.size(); i++) {
			LinearLayout linearLayout = new LinearLayout(this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, margin, margin, margin);
			linearLayout.setLayoutParams(layoutParams);
			// The position is stored as a string tag and parsed back in the click handlers to find
			// the speaker in speakerDatas.
			linearLayout.setTag(i + "");
			linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());

					SpeakerData speaker = speakerDatas.get(index);
					if (!speaker.link) {
						return;
					}
					
					Gson gson = new Gson();
					// The whole SpeakerData is serialized back to JSON and handed to SpeakerDetail
					// in the NAME extra.
					String json = gson.toJson(speaker);
					Intent intent = new Intent(EventScreen.this,
							SpeakerDetail.class);
					intent.putExtra(ConstantData.NAME, json);
					startActivity(intent);

				}
			});

			ImageView imgPhoto = new ImageView(this);
			LayoutParams layoutParamsImg = new LayoutParams(size, size);

			imgPhoto.setLayoutParams(layoutParamsImg);
			// A name without a '.' is used whole as the base name.
			if (!speakerDatas.get(i).imageName
					.equalsIgnoreCase("noImage")) {
				String fileName = speakerDatas.get(i).imageName;
				String strfilename = fileName.indexOf('.') == -1 ? fileName : fileName.substring(0, fileName.indexOf('.'));
				// Local copies are looked up as base name plus .jpg in HomeActivity.direct, while
				// the download URL uses the full stored name; for photo.png the file checked is
				// photo.jpg and the URL ends in photo.png.
				File mypath = new File(HomeActivity.direct, strfilename + ".jpg");
				if (mypath.exists()) {
					// A zero-length file counts like a missing one, so both cases fetch the photo
					// through Stamp_BitmapManager instead.
					if(mypath.length() > 0){
						try {
							Log.e("mypath", mypath.toString());
							Bitmap thumbnail = BitmapFactory.decodeFile(mypath.getAbsolutePath());
							imgPhoto.setImageBitmap(thumbnail);
						} catch (Exception e) {
							// An exception while decoding is logged and the image view keeps no
							// photo.
							Log.e("getThumbnail() on internal storage", e.getMessage());
						}
					}
					else{
						Stamp_BitmapManager.INSTANCE.loadBitmap(
								ConstantData.testURLLive + ConstantData.speakerImageURL + fileName,
								imgPhoto, 100, 100);
					}
				}
				else{
					Stamp_BitmapManager.INSTANCE.loadBitmap(
							ConstantData.testURLLive + ConstantData.speakerImageURL + fileName,
							imgPhoto, 100, 100);
				}
			} else {
				// The name noImage, in any letter case, shows the bundled placeholder and loads
				// nothing.
				imgPhoto.setBackgroundResource(R.drawable.noimage);
			}
			linearLayout.addView(imgPhoto);
			
			
			// Each row is a horizontal LinearLayout, the default orientation, holding the photo
			// and then this RelativeLayout with the bordered name-and-description box.
			RelativeLayout relative = new RelativeLayout(this);
			LayoutParams layoutParamsLinear = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParamsLinear.setMargins(margin, 0, margin, margin);
			relative.setLayoutParams(layoutParamsLinear);
			
			RelativeLayout.LayoutParams relativeParamsFirst = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			LinearLayout linearDesc = new LinearLayout(this);
			linearDesc.setOrientation(LinearLayout.VERTICAL);
			linearDesc.setPadding(textmargin, textmargin, textmargin, textmargin);
			linearDesc.setLayoutParams(relativeParamsFirst);
			linearDesc.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_text_back));
			linearDesc.setId(3);

	        LinearLayout.LayoutParams layoutname = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT);

	        TextView txtName = new TextView(EventScreen.this);
			layoutname.leftMargin = margin;
			txtName.setLayoutParams(layoutname);
			txtName.setTextColor(getResources().getColor(R.color.black));
			// The name is shown bold with a trailing comma, and the description sits below it in
			// the same vertical box.
			txtName.setText(speakerDatas.get(i).name + ",");
			txtName.setTypeface(Typeface.DEFAULT_BOLD);
			linearDesc.addView(txtName);

	        LinearLayout.LayoutParams layoutDesc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT);

	        TextView txtDesc = new TextView(EventScreen.this);
			layoutDesc.leftMargin = margin;
			txtDesc.setLayoutParams(layoutDesc);
			txtDesc.setTextColor(getResources().getColor(R.color.black));
			txtDesc.setText(speakerDatas.get(i).description);
			linearDesc.addView(txtDesc);

			relative.addView(linearDesc);

			linearLayout.addView(relative);
			// The row is added before its question button, so each button appears directly under
			// its speaker.
			linearSpeaker.addView(linearLayout);

			
			LinearLayout.LayoutParams layoutQuestionParam = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutQuestionParam.gravity = Gravity.CENTER_HORIZONTAL;
			layoutQuestionParam.setMargins(margin, margin, margin, 0);
			
			TextView txtQuestion = new TextView(EventScreen.this);
			txtQuestion.setLayoutParams(layoutQuestionParam);
			txtQuestion.setPadding(textmargin, textmargin, textmargin, textmargin);
			txtQuestion.setGravity(Gravity.CENTER);
			txtQuestion.setTextColor(getResources().getColor(R.color.white));
			txtQuestion.setText(questionText);
			txtQuestion.setBackgroundResource(R.drawable.background_content_red_text);
			txtQuestion.setTag(i+"");
			txtQuestion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					// A missing user id reads as "", so both an absent and an empty id lead to the
					// register toast.
					String userid = prefs
							.getString(ConstantData.USER_ID, "");
					if (TextUtils.isEmpty(userid)) {
						Toast.makeText(
								EventScreen.this,
								getString(R.string.Please_Register_Before_Sending_Question), Toast.LENGTH_SHORT).show();
					} else {
						// The tapped index goes into a field, which each task copies when it is
						// made, so a second tap does not change the first task's speaker.
						index = Integer.parseInt(view.getTag().toString());
						new AskQuestionTask().execute();
					}
				}
			});
			
			linearSpeaker.addView(txtQuestion);
			
		}
	}

	// Opens the question screen only when the event-day server is reachable
	private class AskQuestionTask extends AsyncTask<Void, Void, String> {
		private boolean reachable = false;
		private final int index = EventScreen.this.index;

		@Override
		protected String doInBackground(Void... params) {
			// The reachability check against testURLLocal runs here, off the main thread; its
			// result is kept in a field because onPostExecute only receives the unused empty
			// string.
			reachable = ConstantData.isConnectedToServer(ConstantData.testURLLocal, 1000);
			return "";
		}

		@Override
		protected void onPostExecute(String file_url) {
			// onPostExecute runs on the main thread, so it may start an activity or show a toast;
			// the chosen speaker's id goes out in the NAME extra.
			if (reachable) {
				Intent speechIntent = new Intent(EventScreen.this,
						QuestionScreen.class);
				speechIntent.putExtra(ConstantData.NAME,
						speakerDatas.get(index).speakerID);
				startActivity(speechIntent);
			} else {
				Toast.makeText(
						EventScreen.this,
						getResources().getString(R.string.This_function_is_only_available_for_Event_Day),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(file_url);
		}

	}

	@Override
	public void onClick(View v) {
		// Bottom-bar tabs open their section screens with no extras; an id not matched does
		// nothing.
		switch (v.getId()) {
		case R.id.linearlayout_bottom_Survey:
			Intent surveyIntent = new Intent(this, HomeActivity.class);
			startActivity(surveyIntent);
			break;
		case R.id.linearlayout_bottom_Program:
			Intent programIntent = new Intent(this, ProgramMain.class);
			startActivity(programIntent);
			break;
		case R.id.linearlayout_bottom_Speaker:
			Intent speakerIntent = new Intent(this, SpeakerMain.class);
			startActivity(speakerIntent);
			break;
		case R.id.linearlayout_bottom_Speech:
			Intent speechIntent = new Intent(this, SpeechMain.class);
			startActivity(speechIntent);
			break;
		case R.id.linearlayout_bottom_FloorPlan:
			Intent floorPlanIntent = new Intent(this, FloorPlanMain.class);
			startActivity(floorPlanIntent);
			break;
		case R.id.txtTitle:
			// The title opens SpeechDetail for this same event, passing it serialized back to JSON
			// in NAME.
			Gson gson = new Gson();
			String json = gson.toJson(eventData);

			Intent intent = new Intent(this, SpeechDetail.class);
			intent.putExtra(ConstantData.NAME, json);
			startActivity(intent);
			break;
		case R.id.txtLocation:
			// Location opens the floor plan without passing which location was tapped.
			Intent location = new Intent(this, FloorPlanMain.class);
			startActivity(location);
			break;
		case R.id.txtKeySlides:
			Intent keySlide = new Intent(this, KeySlides.class);
			// Event id and title are sent as strings built by concatenating with "".
			keySlide.putExtra(ConstantData.NAME, eventData.eventID + "");
			keySlide.putExtra(ConstantData.TITLE, eventData.title + "");
			startActivity(keySlide);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// If no view has the RootView id, the null reaches unbindDrawables and the resulting
			// exception is caught and logged.
			unbindDrawables(findViewById(R.id.RootView));
		} catch (Exception e) {
			Log.e("Error in onDestroy", e.toString());
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	// Detaches background drawables and removes child views recursively to free memory
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are unbound before removeAllViews; in the other order getChildCount would
			// already be 0 and no child drawable would be detached.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
