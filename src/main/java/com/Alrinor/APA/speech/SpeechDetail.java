/*
 * Shows the details of one event passed in as JSON in the launching Intent, together with the
 * speakers linked to it, and a bottom tab bar for moving to the other sections. onCreate parses
 * the event and fills the title, time and description. It then removes every speaker whose link
 * flag is false, so that list positions, adapter rows and speakerDatas all line up. Tapping a
 * speaker row serialises that speaker back to JSON for SpeakerDetail, and the key slides text
 * opens KeySlides with the event's ID and title. Two touch listeners coordinate the speaker
 * ListView with the ScrollView that contains it.
 */
package com.Alrinor.APA.speech;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.EventData;
import com.Alrinor.APA.data.SpeakerData;
import com.Alrinor.APA.data.Stamp_BitmapManager;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerDetail;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class SpeechDetail extends Activity implements OnClickListener {
	private EventData eventData;
	private ScrollView scrollParent;
	private ArrayList<SpeakerData> speakerDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.speech_detail);
		ConstantData.checkCurrentActivity(this, false);
		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linear_bottom_Program.setOnClickListener(this);
		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setOnClickListener(this);
		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		// The Speech tab is highlighted as the current section; tapping it still starts SpeechMain
		// like the other tabs.
		linear_bottom_Speech.setBackgroundResource(R.color.tabSelectedColor);
		linear_bottom_Speech.invalidate();
		linear_bottom_Speech.setOnClickListener(this);
		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);
		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(this);

		scrollParent = (ScrollView) findViewById(R.id.scrollParent);
		// Touching anywhere in the ScrollView lets it intercept touches again, undoing the list's
		// request below; returning false leaves normal scrolling in place.
		scrollParent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v("Scroll Touch", "PARENT TOUCH");
				findViewById(R.id.lstSpeaker).getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		ListView lstSpeechDetail = (ListView) findViewById(R.id.lstSpeaker);
		// Touching the list asks the ScrollView and its ancestors not to intercept this gesture,
		// so the nested list can scroll on its own.
		lstSpeechDetail.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v("Scroll Touch", "ListView TOUCH");
				((ScrollView) findViewById(R.id.scrollParent)).requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		lstSpeechDetail.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes speakerDatas directly, which is valid because the adapter
				// was built from that same filtered list.
				SpeakerData speakerData = speakerDatas.get(position);
				if (speakerData.link) {
					Gson gson = new Gson();
					// The whole speaker object is sent as JSON under the NAME key, and
					// SpeakerDetail rebuilds it from that.
					String data = gson.toJson(speakerData);
					Intent intent = new Intent(SpeechDetail.this, SpeakerDetail.class);
					intent.putExtra(ConstantData.NAME, data);
					startActivity(intent);
				}
			}
		});

		String json = getIntent().getStringExtra(ConstantData.NAME);
		Gson gson = new Gson();
		// If the extra is missing, Gson returns null and the screen keeps the layout's default
		// text with no speaker list and no key slides action.
		eventData = gson.fromJson(json, EventData.class);
		if (eventData != null) {
			TextView txtSpeechTitle = (TextView) findViewById(R.id.txtSpeechTitle);
			txtSpeechTitle.setText(eventData.title);
			TextView txtSpeechTime = (TextView) findViewById(R.id.txtSpeechTime);
			txtSpeechTime.setText(eventData.time);
			TextView txtSpeechLongDesc = (TextView) findViewById(R.id.txtSpeechLongDesc);
			txtSpeechLongDesc.setText(eventData.longDesc);
			TextView txtKeySlides = (TextView) findViewById(R.id.txtKeySlides);
			// The key slides handler is attached only once an event has been parsed, because
			// onClick reads eventData for that view.
			txtKeySlides.setOnClickListener(this);
			speakerDatas = eventData.speakerDatas;
			if (speakerDatas != null) {
				// Walking backwards means removing an entry never shifts an entry not yet checked;
				// for example [A linked, B not, C not] removes C at index 2, then B at index 1,
				// leaving [A].
				for (int i = speakerDatas.size() - 1; i >= 0; i--) {
					if (!speakerDatas.get(i).link) {
						speakerDatas.remove(i);
					}
				}
			}
			// The adapter is attached only when at least one linked speaker remains, so the list
			// stays empty otherwise.
			if (speakerDatas != null && speakerDatas.size() > 0) {
				lstSpeechDetail.setAdapter(new CustomSpeakerAdapter());
			}
		}

	}

	public class CustomSpeakerAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		public CustomSpeakerAdapter() {
			layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public class ViewHolder {
			TextView txtName, txtDesc;
			ImageView img_Speaker;
		}

		@Override
		public int getCount() {
			// Rows come from the filtered speakerDatas; getItem and getItemId return placeholders
			// because clicks are resolved by position.
			return speakerDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and the passed convertView is not reused, so the
			// holder only groups this row's views.
			ViewHolder holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_speaker, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			holder.img_Speaker = (ImageView) convertView.findViewById(R.id.img_Speaker);
			// The case-insensitive "noImage" marker leaves the row's image as the layout defines
			// it.
			if (!speakerDatas.get(position).imageName.equalsIgnoreCase("noImage")) {
				String fileName = speakerDatas.get(position).imageName;
				// Only the part before the first dot is kept, and the cached copy is always looked
				// up as .jpg; for example "smith.png" becomes smith.jpg. A name with no dot is kept
				// whole.
				String strfilename = fileName.indexOf('.') == -1 ? fileName : fileName.substring(0, fileName.indexOf('.'));
				File mypath = new File(HomeActivity.direct, strfilename + ".jpg");
				// use the cached local copy if present, otherwise fetch the thumbnail from the server
				if (mypath.exists()) {
					// A cached file of zero length is treated like a missing one, so the image is
					// fetched from the server instead.
					if (mypath.length() > 0) {
						try {
							Log.e("mypath", mypath.toString());
							FileInputStream fi = new FileInputStream(mypath);
							Bitmap thumbnail = BitmapFactory.decodeStream(fi);
							fi.close();
							holder.img_Speaker.setImageBitmap(thumbnail);
						} catch (Exception e) {
							Log.e("getThumbnail() on internal storage", e.getMessage());
						}
					} else {
						// The server URL uses the original fileName, extension included, while the
						// cache lookup above uses the .jpg name.
						Stamp_BitmapManager.INSTANCE
								.loadBitmap(ConstantData.testURLLive + ConstantData.speakerImageURL + fileName, holder.img_Speaker, 80, 80);
					}
				} else {
					Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.speakerImageURL + fileName, holder.img_Speaker,
							80, 80);
				}
			}
			// The name is followed by ", " so the description reads on after it.
			holder.txtName.setText(speakerDatas.get(position).name + ", ");
			holder.txtDesc.setText(speakerDatas.get(position).description);

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		// Each tab starts a new activity for its section, and this screen stays on the back stack.
		switch (v.getId()) {
		case R.id.linearlayout_bottom_Survey:
			Intent surveyIntent = new Intent(SpeechDetail.this, HomeActivity.class);
			startActivity(surveyIntent);
			break;
		case R.id.linearlayout_bottom_Program:
			Intent programIntent = new Intent(SpeechDetail.this, ProgramMain.class);
			startActivity(programIntent);
			break;
		case R.id.linearlayout_bottom_Speaker:
			Intent speakerIntent = new Intent(SpeechDetail.this, SpeakerMain.class);
			startActivity(speakerIntent);
			break;
		case R.id.linearlayout_bottom_Speech:
			Intent speechIntent = new Intent(SpeechDetail.this, SpeechMain.class);
			startActivity(speechIntent);
			break;
		case R.id.linearlayout_bottom_FloorPlan:
			Intent floorPlanIntent = new Intent(SpeechDetail.this, FloorPlanMain.class);
			startActivity(floorPlanIntent);
			break;
		case R.id.txtKeySlides:
			Intent keySlidesIntent = new Intent(SpeechDetail.this, KeySlides.class);
			// The event ID is sent as a string and the title is turned into a string, so KeySlides
			// receives text even when the title is null.
			keySlidesIntent.putExtra(ConstantData.NAME, "" + eventData.eventID);
			keySlidesIntent.putExtra(ConstantData.TITLE, eventData.title + "");
			startActivity(keySlidesIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Run after the superclass call; any failure, such as a missing root view, is only
			// logged so that destruction still completes.
			unbindDrawables(findViewById(R.id.RootView));
		} catch (Exception e) {
			Log.e("Error in onDestroy", e.toString());
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Works depth-first: each background's callback is cleared so it no longer refers to its view,
	 * children are handled before their parent, and then the group's children are removed.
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
