/*
 * Loads every row of the floorPlan table into the public static floorPlanDatas list and displays
 * the first entry. The image comes from a downloaded .jpg in HomeActivity.direct, or from a
 * bundled drawable when that file is absent. The downloaded picture is decoded only to learn its
 * pixel width, which sets the WebView's starting zoom so the plan fits the screen width. The same
 * bottom tab bar and drawable cleanup on destroy are used here as on the other screens.
 */
package com.Alrinor.APA.FloorPlan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.FloorPlanData;
import com.Alrinor.APA.database.ConferenceDBAdapter;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FloorPlanMain  extends Activity implements View.OnClickListener{
	
	private FloorPlanData floorPlanData;
	/**
	 * Static, so other screens read the list this activity filled; it is replaced with a fresh
	 * list on every onCreate.
	 */
	public static ArrayList<FloorPlanData> floorPlanDatas;
	private WebView webView;
	/**
	 * Pixel width of the floor-plan picture, or ConstantData.width when it cannot be read;
	 * getScale divides by it.
	 */
	private double PIC_WIDTH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.floorplan_detail);

		ConstantData.checkCurrentActivity(this, true);
		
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

		if(ConstantData.dbAdapter == null)
		{
			ConstantData.dbAdapter = new ConferenceDBAdapter(this);
			ConstantData.dbAdapter.open();
		}
		
		// Starts empty so that, if the table has no rows, the size check below skips the whole
		// display step.
		floorPlanDatas = new ArrayList<FloorPlanData>();
		addFloorPlanDatas();
		
		if(floorPlanDatas.size() > 0)
		{
			TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
			txtLocation.setText(floorPlanDatas.get(0).location);
			
			String imageName = floorPlanDatas.get(0).imageName;
			
			// Keeps the part before the first dot, so "plan.png" and "plan" both lead to plan.jpg
			// in the download folder.
			String strfilename = imageName.indexOf('.') == -1 ? imageName : imageName.substring(0, imageName.indexOf('.'));
			Log.e("strfilename", strfilename);
			File mypath=new File(HomeActivity.direct, strfilename + ".jpg");
			String imageUrl = "file://" + mypath.getAbsolutePath();
			
			PIC_WIDTH = ConstantData.width;
			try 
			{
				FileInputStream fi = new FileInputStream(mypath);
				// decodeStream returns null for data it cannot decode, and the resulting
				// NullPointerException on getWidth falls into the catch, just like a missing file
				// does.
				Bitmap thumbnail = BitmapFactory.decodeStream(fi);
				fi.close();
				PIC_WIDTH = thumbnail.getWidth();

				
			} 
			catch (Exception e) 
			{
				PIC_WIDTH = ConstantData.width;
			}

			// Fall back to the bundled floor plan when no downloaded image exists
			if(!mypath.exists())
			{
				imageName = "LAY_OPDA_Raumplan";
				imageUrl = "file:///android_res/drawable/"+imageName.toLowerCase()+".png";
			}
			Log.e("Image URL:- ", imageUrl);
			
			
			//Close zoom for images
			webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				webView.getSettings().setDisplayZoomControls(false);
			}
			else 
			{
				try 
				{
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
			
			// Applied before loadUrl so that the first rendering already uses the fitted zoom.
			webView.setInitialScale(getScale());
			webView.loadUrl(imageUrl);
			
			webView.setOnTouchListener(new OnTouchListener()
			{
			    @Override
			    public boolean onTouch(View v, MotionEvent event)
			    {
			    	// Turns on zoom and overview settings at the first touch; returning false
			    	// leaves the event to the WebView's own gesture handling.
			    	webView.getSettings().setSupportZoom(true);	
			    	webView.getSettings().setUseWideViewPort(true);
			    	webView.getSettings().setLoadWithOverviewMode(true); 
			    	return false; 
			    }
			});
		}
	}
	
	// Initial zoom (in percent) that fits the picture to the screen width
	private int getScale()
	{
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth(); 
	    
		// Screen width over picture width, as a percent; for example, a 720 px screen and a 1440
		// px picture give 720 / 1440 × 100 = 50.
		return (int) (width / PIC_WIDTH * 100);
	}

	/**
	 * Fills floorPlanDatas with one FloorPlanData per row, reading the id, title, imageName and
	 * location columns by name.
	 */
	private void addFloorPlanDatas() {
		String sql = "select * from floorPlan";
		Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				startManagingCursor(cursor);
				// Replaces the list only when rows exist, presized to the row count; with no rows
				// the empty list from onCreate stays.
				floorPlanDatas = new ArrayList<FloorPlanData>(
						cursor.getCount());
				while (cursor.moveToNext()) {

					floorPlanData = new FloorPlanData();

					floorPlanData.id = cursor.getInt(cursor
							.getColumnIndex("id"));

					floorPlanData.title = cursor
							.getString(cursor
									.getColumnIndex("title"));

					floorPlanData.imageName = cursor
							.getString(cursor
									.getColumnIndex("imageName"));

					floorPlanData.location = cursor
							.getString(cursor
									.getColumnIndex("location"));

					floorPlanDatas.add(floorPlanData);

				}
				// Managing is stopped before the explicit close so the activity does not later
				// touch a closed cursor.
				stopManagingCursor(cursor);
			}
			cursor.close();
		}
	}


	@Override
	public void onClick(View v) 
	{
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
				// Starts a fresh copy of this screen, which reloads the table and shows the first
				// plan again.
				Intent intent = new Intent(this, FloorPlanMain.class);
				startActivity(intent);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		try
		{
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
	 * Clears background drawable callbacks depth first, then removes each ViewGroup's children, so
	 * no drawable keeps a reference back to this activity.
	 */
	private void unbindDrawables(View view) 
	{
	    if (view.getBackground() != null) 
	    {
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
