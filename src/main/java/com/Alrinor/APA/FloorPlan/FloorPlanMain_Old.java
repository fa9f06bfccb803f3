/*
 * Shows a screen that reads every row of the floorPlan table through the shared database adapter
 * and builds, for each row, a thumbnail image followed by a red title label inside the
 * linearFloorImages container. onCreate wires the bottom tab bar and opens the adapter in
 * ConstantData if it is still null. It then calls addFloorPlanDatas, which needs txtLocation to be
 * bound already. Tapping a label opens FloorPlanDetail with that row's list position as
 * ConstantData.INDEX, and the tabs start the other top-level screens. floorPlanDatas is public and
 * static, so the list built here can be read from other classes once this screen has loaded.
 */
package com.Alrinor.APA.FloorPlan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.FloorPlanData;
import com.Alrinor.APA.database.ConferenceDBAdapter;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;

import java.util.ArrayList;

public class FloorPlanMain_Old extends Activity implements OnClickListener {
	// Declare data variables

	private FloorPlanData floorPlanData;
	/**
	 * Replaced on every onCreate; holds one entry per floorPlan row, in cursor order.
	 */
	public static ArrayList<FloorPlanData> floorPlanDatas;
	private ImageView imgView;
	private TextView txtLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		System.gc();
		Runtime.getRuntime().gc();
		setContentView(R.layout.floorplan);
		// Passing true finishes every activity registered earlier and empties the list before
		// adding this one, so this screen becomes the only tracked activity.
		ConstantData.checkCurrentActivity(FloorPlanMain_Old.this, true);

		LinearLayout linearBottomProgram = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linearBottomProgram.setOnClickListener(this);
		LinearLayout linearBottomSpeaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linearBottomSpeaker.setOnClickListener(this);
		LinearLayout linearBottomSpeech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linearBottomSpeech.setOnClickListener(this);
		LinearLayout linearBottomFloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		// Marks the floor plan tab as the current tab.
		linearBottomFloorPlan.setBackgroundResource(R.color.tabSelectedColor);
		linearBottomFloorPlan.invalidate();
		linearBottomFloorPlan.setOnClickListener(this);
		LinearLayout linearBottomSurvey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linearBottomSurvey.setOnClickListener(this);

		// The adapter is shared static state; it is created and opened here only when no earlier
		// screen has done so, and the query in addFloorPlanDatas needs it open.
		if (ConstantData.dbAdapter == null) {
			ConstantData.dbAdapter = new ConferenceDBAdapter(this);
			ConstantData.dbAdapter.open();
		}
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		// Reset before loading, so a null cursor or a query with no rows leaves an empty, non-null
		// list and the size check in addFloorPlanDatas builds no views.
		floorPlanDatas = new ArrayList<FloorPlanData>();
		addFloorPlanDatas();
		
		
	}

	private void addFloorPlanDatas() {
		String sql = "select * from floorPlan";
		Cursor mCursor = ConstantData.dbAdapter.execQuery(sql, null);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				// The cursor is managed by the activity only while rows are read, and is released
				// from management before it is closed.
				startManagingCursor(mCursor);
				// Capacity matches the row count; for example, 4 rows allocate room for 4 entries.
				floorPlanDatas = new ArrayList<FloorPlanData>(mCursor.getCount());
				while (mCursor.moveToNext()) {
					floorPlanData = new FloorPlanData();
					// Columns are looked up by name, so their order in the table does not matter.
					floorPlanData.id = mCursor.getInt(mCursor.getColumnIndex("id"));
					floorPlanData.title = mCursor.getString(mCursor.getColumnIndex("title"));
					floorPlanData.imageName = mCursor.getString(mCursor.getColumnIndex("imageName"));
					floorPlanData.location = mCursor.getString(mCursor.getColumnIndex("location"));
					floorPlanDatas.add(floorPlanData);
				}
				stopManagingCursor(mCursor);
			}
			mCursor.close();
		}

		if (floorPlanDatas.size() > 0) {
			// The location label shows only the first row's location, however many floor plans
			// there are.
			txtLocation.setText(floorPlanDatas.get(0).location);
			int size = 100;
			int paddingSize = 10;
			int marginSize = 10;
			// Padding and margin are given in dp and scaled by the screen density; at density 1.5,
			// 10 dp becomes (int) 15.0 = 15 pixels, while the image size of 100 is passed to
			// LayoutParams unscaled, as raw pixels.
			float scale = getResources().getDisplayMetrics().density;
			int paddingPixels = (int) (paddingSize * scale);
			int marginPixels = (int) (marginSize * scale);

			LinearLayout linearFloorImages = (LinearLayout) findViewById(R.id.linearFloorImages);
			for (int i = 0; i < floorPlanDatas.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					size, size);
				lp.gravity = Gravity.CENTER_HORIZONTAL;

				imgView = new ImageView(this);
				imgView.setLayoutParams(lp);
				imgView.setTag("" + i);
				// Resolves the drawable from the stored file name; getResourceIdFromString
				// lowercases the name and strips the extension.
				imgView.setBackgroundResource(ConstantData.getResourceIdFromString(this, floorPlanDatas.get(i).imageName));
				linearFloorImages.addView(imgView);

				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				TextView txtView = new TextView(this);
				lp1.setMargins(marginPixels, marginPixels, marginPixels, marginPixels);
				txtView.setLayoutParams(lp1);
				txtView.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
				txtView.setGravity(Gravity.CENTER);
				txtView.setTextColor(getResources().getColor(R.color.white));
				txtView.setText(floorPlanDatas.get(i).title);
				txtView.setBackgroundResource(R.drawable.background_content_red_text);
				// The tag holds the list position as a string, and the click handler parses it
				// back to an int.
				txtView.setTag("" + i);
				txtView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position comes from the tag rather than from the loop variable, so
						// each label opens its own row; for example, the third label carries "2".
						int index = Integer.parseInt(v.getTag().toString());
						Intent intent = new Intent(FloorPlanMain_Old.this, FloorPlanDetail.class);
						intent.putExtra(ConstantData.INDEX, index);
						startActivity(intent);
					}
				});
				linearFloorImages.addView(txtView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab starts its own screen; the survey tab opens HomeActivity.
		switch (v.getId()) {
		case R.id.linearlayout_bottom_Program:
			Intent programIntent = new Intent(FloorPlanMain_Old.this, ProgramMain.class);
			startActivity(programIntent);
			break;
		case R.id.linearlayout_bottom_Speaker:
			Intent speakerIntent = new Intent(FloorPlanMain_Old.this, SpeakerMain.class);
			startActivity(speakerIntent);
			break;
		case R.id.linearlayout_bottom_Speech:
			Intent speechIntent = new Intent(FloorPlanMain_Old.this, SpeechMain.class);
			startActivity(speechIntent);
			break;
		case R.id.linearlayout_bottom_FloorPlan:
			Intent floorIntent = new Intent(FloorPlanMain_Old.this, FloorPlanMain_Old.class);
			startActivity(floorIntent);
			break;
		case R.id.linearlayout_bottom_Survey:
			Intent surveyIntent = new Intent(FloorPlanMain_Old.this, HomeActivity.class);
			startActivity(surveyIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Walks the whole view tree from RootView; any exception, such as no view with that
			// id, is only logged and does not stop the rest of onDestroy.
			unbindDrawables(findViewById(R.id.RootView));
		} catch (Exception e) {
			Log.e("Error in onDestroy", e.toString());
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Clears the background drawable's callback on this view, then recurses into every child
	 * before the parent removes all its children, so each descendant is visited before it is
	 * detached.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
