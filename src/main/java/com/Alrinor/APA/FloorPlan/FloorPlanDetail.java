/*
 * Shows one floor plan from the shared FloorPlanMain_Old.floorPlanDatas list, chosen by the INDEX
 * extra of the launching intent. The entry's location text goes in a label, and its image is
 * loaded from the app's bundled drawables into a WebView. Pinch zoom stays on but the on-screen
 * zoom buttons are hidden. A bottom tab bar starts the other screens. On destroy, every view under
 * RootView has its background callback cleared and its children removed.
 */
package com.Alrinor.APA.FloorPlan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.database.ConferenceDBAdapter;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;

public class FloorPlanDetail extends Activity implements OnClickListener {

	/**
	 * Position in FloorPlanMain_Old.floorPlanDatas of the plan on screen, read once from the
	 * intent and later overwritten by the buttons built in addFloorPlanDatas.
	 */
	private int 	currentIndex;
	private WebView webView;
	/**
	 * Holds one slot per list entry, indexed like the list, so a button's index matches its data;
	 * the slot for currentIndex is left null.
	 */
	private TextView txtView[];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		System.gc();
		Runtime.getRuntime().gc();
		setContentView(R.layout.floorplan_detail);

		ConstantData.checkCurrentActivity(this, false);
		
		// Defaults to 0 when the extra is absent, as with the FloorPlan tab below, which launches
		// this screen without an index.
		currentIndex = getIntent().getIntExtra(ConstantData.INDEX, 0);

		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linear_bottom_Program.setOnClickListener(this);

		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setOnClickListener(this);

		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linear_bottom_Speech.setOnClickListener(this);

		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setBackgroundResource(R.color.tabSelectedColor);
		linear_bottom_FloorPlan.invalidate();
		linear_bottom_FloorPlan.setOnClickListener(this);

		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(this);

		// The adapter is static and shared through ConstantData, so it is created and opened only
		// by whichever screen first finds it missing.
		if(ConstantData.dbAdapter == null)
		{
			ConstantData.dbAdapter = new ConferenceDBAdapter(this);
			ConstantData.dbAdapter.open();
		}

		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		// The shared list must already hold an entry at currentIndex, otherwise get throws
		// IndexOutOfBoundsException.
		txtLocation.setText(FloorPlanMain_Old.floorPlanDatas.get(currentIndex).location);
		
		String imageName = FloorPlanMain_Old.floorPlanDatas.get(currentIndex).imageName;
		// ".png" is added only to a name that has no extension of its own
		String imageUrl = "file:///android_res/drawable/"+imageName.toLowerCase()+(imageName.indexOf('.') == -1 ? ".png" : "");
		
		//Close zoom for images
		webView = (WebView) findViewById(R.id.webView);
		// Turns on pinch zoom; the two branches below only hide the on-screen zoom buttons that
		// come with it.
		webView.getSettings().setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webView.getSettings().setDisplayZoomControls(false);
		}
		else 
		{
			try 
			{
				 // Older releases have no setDisplayZoomControls, so the hidden zoom-button
				 // controller is fetched by reflection; any failure is only logged and the buttons
				 // stay visible.
				 ZoomButtonsController zoom_controll = 
					(ZoomButtonsController) webView.getClass().getMethod("getZoomButtonsController")
							.invoke(webView, null);
				 zoom_controll.getContainer().setVisibility(View.GONE);
			} 
			catch (Exception e) 
			{ 
				Log.e("Error while Disabling Zoom Controll:-", e.toString());
			}
		}

		webView.loadUrl(imageUrl);
	}
	
	/**
	 * Rebuilds the linearFloorImages container with one red text button for every plan except the
	 * one on screen.
	 */
	private void addFloorPlanDatas()
	{
		int dpValue = 10;
		float d = getResources().getDisplayMetrics().density;
		// Converts 10 dp to pixels, for example 10 × 1.5 density = 15 px, used for both margins
		// and padding.
		int margin = (int)(dpValue * d); // margin in pixels
		
		LinearLayout linearFloorImages = (LinearLayout) findViewById(R.id.linearFloorImages);
		linearFloorImages.removeAllViews();
		
		txtView = new TextView[FloorPlanMain_Old.floorPlanDatas.size()];
		
		for(int count=0; count<FloorPlanMain_Old.floorPlanDatas.size();count++)
		{
			if(count != currentIndex)
			{
			    LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lpChild.gravity = Gravity.CENTER_HORIZONTAL;
				
				txtView[count] = new TextView(this);
				lpChild.setMargins(margin, margin, margin, 0);
				txtView[count].setLayoutParams(lpChild);
				txtView[count].setPadding(margin, margin, margin, margin);
				txtView[count].setGravity(Gravity.CENTER);
				txtView[count].setTextColor(getResources().getColor(R.color.white));
				txtView[count].setText(FloorPlanMain_Old.floorPlanDatas.get(count).title);
				txtView[count].setBackgroundResource(R.drawable.background_content_red_text);
				// The list index travels as a string tag so that the shared click handler can
				// recover which entry was tapped.
				txtView[count].setTag(""+count);
				txtView[count].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						currentIndex = Integer.parseInt(v.getTag().toString());
					}
				});
	  			linearFloorImages.addView(txtView[count]);
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Each bottom tab starts a new activity on top of this one; this screen is not finished.
		switch (v.getId()) 
		{
		case R.id.linearlayout_bottom_Survey:
			{
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				break;
			}
		case R.id.linearlayout_bottom_Program:
			{

				Intent intent = new Intent(this, ProgramMain.class);
				startActivity(intent);
				break;
			}
		case R.id.linearlayout_bottom_Speaker:
			{
				Intent intent = new Intent(this, SpeakerMain.class);
				startActivity(intent);
				break;
			}
		case R.id.linearlayout_bottom_Speech:
			{
				Intent intent = new Intent(this, SpeechMain.class);
				startActivity(intent);
				break;
			}
		case R.id.linearlayout_bottom_FloorPlan:
			{
				Intent intent = new Intent(this, FloorPlanDetail.class);
				startActivity(intent);
				break;
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			// Errors, such as RootView being absent from the layout, are logged so that
			// destruction still completes.
			unbindDrawables(findViewById(R.id.RootView));
		}
		catch(Exception e)
		{
			Log.e("Error in onDestroy", e.toString());
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Walks the tree depth first, detaching each background drawable from its view before emptying
	 * every ViewGroup, so drawables keep no reference back to this activity.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup)
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
}
