/*
 * Shows one slide from a list of slide image names passed in by the starting Intent, with
 * previous/next arrows and a bottom tab bar that opens the other main screens. In portrait the
 * slide is drawn in an ImageView, decoded from a cached local .jpg or fetched from the server when
 * no usable cache file exists. In landscape the top bar and portrait layout are hidden and the
 * same cached .jpg is shown in a WebView page with pinch zoom, using a second pair of arrows. Both
 * orientations share currentIndex, so rotating keeps the same slide, and onResume reapplies the
 * orientation layout each time the screen comes back. onDestroy detaches view backgrounds and
 * empties the view tree.
 */
package com.Alrinor.APA.speech;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.Stamp_BitmapManager;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;

import java.io.File;

public class KeySlides_Zoom extends Activity implements View.OnClickListener {

	/**
	 * linearLayoutZoom is shown only in landscape (it holds the WebView side); linearLayout is
	 * shown only in portrait.
	 */
	private LinearLayout linearLayoutZoom,linearLayout;
	/**
	 * Portrait arrows; checkCurrentIndex and the portrait click cases dim them and remove their
	 * listener at the ends of the list.
	 */
	private ImageView imgLeftZoomArrow,imgRightZoomArrow;
	/**
	 * Landscape arrows; only the landscape click cases change their alpha and listeners.
	 */
	private ImageView imgLeftZoomArrow2,imgRightZoomArrow2;
	private View tabIncluded_Top;
	private ImageView imgZoom;
	/**
	 * Slide file names from the Intent. The entry "noImage" means the slide has no picture.
	 */
	private String imageNames[];
	/**
	 * currentIndex is read by both arrow pairs and by onConfigurationChanged, so it must stay
	 * within 0..imageNames.length-1.
	 */
	private int currentIndex=0,enabledAlpha=0,dimmedAlpha=45;
	private WebView webView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// A window feature must be requested before setContentView adds content, so this call
		// cannot move below it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.keyslides_zoom);
		System.gc();
		Runtime.getRuntime().gc();
		ConstantData.checkCurrentActivity(this, false);
		String title = getIntent().getStringExtra(ConstantData.TITLE);
		TextView txtTitle  = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		
		// The caller must supply a non-null name array and an INDEX within it; the first lookup at
		// imageNames[currentIndex] below would throw otherwise.
		imageNames=getIntent().getStringArrayExtra(ConstantData.NAME);
		currentIndex=getIntent().getIntExtra(ConstantData.INDEX, 0);

		tabIncluded_Top= findViewById(R.id.tabIncluded_Top);
		linearLayout=(LinearLayout) findViewById(R.id.linearLayout);
		/** [START] Normal Orientation Controllers **/
		imgLeftZoomArrow = (ImageView) findViewById(R.id.imgLeftZoomArrow);
		imgLeftZoomArrow.setOnClickListener(this);

		imgRightZoomArrow = (ImageView) findViewById(R.id.imgRightZoomArrow);
		imgRightZoomArrow.setOnClickListener(this);
		/** [END] Normal Orientation Controllers **/
		linearLayoutZoom=(LinearLayout) findViewById(R.id.linearLayoutZoom);

		/** [START] Landscape Orientation Controllers **/
		imgLeftZoomArrow2 = (ImageView) findViewById(R.id.imgLeftZoomArrow2);
		imgLeftZoomArrow2.setOnClickListener(this);

		imgRightZoomArrow2 = (ImageView) findViewById(R.id.imgRightZoomArrow2);
		imgRightZoomArrow2.setOnClickListener(this);
		/** [END] Landscape Orientation Controllers **/
		
		webView=(WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		
		// Returning false leaves the touch to the WebView itself, so pinch zoom and panning still
		// work; the zoom settings are only set again on each touch.
		webView.setOnTouchListener(new View.OnTouchListener()  {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				return false;
			}
		});
		
		/**[START : hide Zoom controller for navigation of webview]**/
		Log.e("OS Version:- ", ""+android.os.Build.VERSION.SDK_INT);
		// From Honeycomb on, the on-screen zoom buttons can be hidden through the settings while
		// pinch zoom stays on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		}else{
			try {
		         // On older versions the buttons are reached by calling getZoomButtonsController
		         // through reflection; if that lookup or call throws, it is only logged and the
		         // buttons stay visible.
		         ZoomButtonsController zoom_controll = (ZoomButtonsController) webView.getClass()
		                 .getMethod("getZoomButtonsController").invoke(webView, (Object[]) null);
		         zoom_controll.getContainer().setVisibility(View.GONE);

		        } catch (Exception e) {
		            Log.e("Error while Disabling Zoom Controll:-", e.toString());
		    	}
		 }
		
		/**[END : hide Zoom controller for navigation of webview]**/

		//Button Click
		LinearLayout linear_bottom_Survey = (LinearLayout)findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(this);

		LinearLayout linear_bottom_Program = (LinearLayout)findViewById(R.id.linearlayout_bottom_Program);
		linear_bottom_Program.setOnClickListener(this);

		LinearLayout linear_bottom_Speaker = (LinearLayout)findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setOnClickListener(this);

		LinearLayout linear_bottom_Speech = (LinearLayout)findViewById(R.id.linearlayout_bottom_Speech);
		// The Speech tab is marked as the selected tab, but it still gets a listener and reopens
		// SpeechMain when tapped.
		linear_bottom_Speech.setBackgroundResource(R.color.tabSelectedColor);
		linear_bottom_Speech.invalidate();
		linear_bottom_Speech.setOnClickListener(this);

		LinearLayout linear_bottom_FloorPlan = (LinearLayout)findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);

		imgZoom=(ImageView) findViewById(R.id.imgZoom);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgZoom.getLayoutParams();
		imgZoom.setLayoutParams(layoutParams);
		imgZoom.invalidate();

		// For a "noImage" entry nothing is loaded here, so imgZoom keeps whatever the layout gives
		// it.
		if(!imageNames[currentIndex].equalsIgnoreCase("noImage")){
			String fileName = imageNames[currentIndex];
			// Only the part before the first '.' is kept and ".jpg" is appended. For "slide3.png"
			// that gives "slide3.jpg" in HomeActivity.direct. A name with no '.' is kept whole.
			String strfilename  = fileName.indexOf('.') == -1 ? fileName : fileName.substring(0, fileName.indexOf('.'));
			File mypath = new File(HomeActivity.direct,strfilename+".jpg");
			if(mypath.exists()){
				if(mypath.length()>0){
					try{
						Log.e("mypath", mypath.toString());
						imgZoom.setImageBitmap(KeySlides.decodeSampledBitmapFromResource(mypath.getAbsolutePath(), ConstantData.width, ConstantData.width));
					}catch(Exception ex){
						Log.e("getThumbnail() on internal storage", ex.getMessage());
					}
				}else{
					Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgZoom, 100, 100);
				}
			}else{
				Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgZoom, 100, 100);
			}
		}

		ImageView imgZoomOut=(ImageView)findViewById(R.id.imgZoomOut);
		imgZoomOut.setOnClickListener(this);
		
		// The full alpha the arrow backgrounds start with is the "enabled" alpha. dimmedAlpha
		// (45) marks a disabled arrow. setAlpha takes 0..255.
		enabledAlpha = 255;

		// Must run after enabledAlpha is set, so enabled arrows are restored with the
		// original value.
		checkCurrentIndex();

		TextView txtTheProgram = (TextView) findViewById(R.id.txtTheProgram);
		txtTheProgram.setOnClickListener(this);

		TextView txtAbstracts = (TextView) findViewById(R.id.txtAbstracts);
		txtAbstracts.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Calling onConfigurationChanged here applies the layout for the current orientation on
		// every resume, including right after onCreate, so the matching views and image are set up
		// without waiting for a rotation.
		onConfigurationChanged(getResources().getConfiguration());
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void checkCurrentIndex(){

		if(currentIndex < imageNames.length - 1){

			imgRightZoomArrow.getBackground().setAlpha(enabledAlpha);
			imgRightZoomArrow.setOnClickListener(this);

		}else{

			imgRightZoomArrow.getBackground().setAlpha(dimmedAlpha);
			imgRightZoomArrow.setOnClickListener(null);
		}

		if(currentIndex == 0){

			imgLeftZoomArrow.getBackground().setAlpha(dimmedAlpha);
			imgLeftZoomArrow.setOnClickListener(null);

		}else{

			imgLeftZoomArrow.getBackground().setAlpha(enabledAlpha);
			imgLeftZoomArrow.setOnClickListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		Intent intent;
		// The two bottom-tab ids and their text shortcuts overlap: txtAbstracts opens SpeechMain
		// like the Speech tab, and txtTheProgram opens ProgramMain like the Program tab. Each
		// start leaves this activity on the stack; only imgZoomOut finishes it.
		switch (v.getId()) {
		case R.id.linearlayout_bottom_Survey:
			intent=new Intent(this,HomeActivity.class);
			startActivity(intent);
			break;
		case R.id.linearlayout_bottom_Program:
			intent=new Intent(this,ProgramMain.class);
			startActivity(intent);
			break;
		case R.id.linearlayout_bottom_Speaker:
			intent=new Intent(this,SpeakerMain.class);
			startActivity(intent);
			break;
		case R.id.linearlayout_bottom_Speech:
			intent=new Intent(this,SpeechMain.class);
			startActivity(intent);
			break;
		case R.id.linearlayout_bottom_FloorPlan:
			intent=new Intent(this,FloorPlanMain.class);
			startActivity(intent);
			break;
		case R.id.txtAbstracts:
			intent=new Intent(this,SpeechMain.class);
			startActivity(intent);
			break;
		case R.id.imgZoomOut:
			finish();
			break;
		case R.id.imgLeftZoomArrow :

			// The bounds check repeats the guard that checkCurrentIndex applies by removing the
			// listener, so a click at index 0 does nothing.
			if(currentIndex > 0){
				currentIndex --;
				Log.e("Current Index:- ",""+currentIndex);
				// A "noImage" slide shows nothing rather than the slide before it.
				imgZoom.setImageDrawable(null);

				if(!imageNames[currentIndex].equalsIgnoreCase("noImage")){
					String fileName = imageNames[currentIndex];
					String strfilename  = fileName.indexOf('.') == -1 ? fileName : fileName.substring(0, fileName.indexOf('.'));
					File mypath = new File(HomeActivity.direct,strfilename+".jpg");
					if(mypath.exists()){
						if(mypath.length()>0){
							try{
								Log.e("mypath", mypath.toString());
								imgZoom.setImageBitmap(KeySlides.decodeSampledBitmapFromResource(mypath.getAbsolutePath(), ConstantData.width, ConstantData.width));
							}catch(Exception ex){
								Log.e("getThumbnail() on internal storage", ex.getMessage());
							}
						}else{
							Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgZoom, 100, 100);
						}
					}else{
						Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgZoom, 100, 100);
					}
				}

				// After moving left the right arrow always has a slide after it, so it is
				// re-enabled. For example, with 3 names, moving from 2 to 1 enables it, and moving
				// to 0 then dims the left arrow.
				if(currentIndex == 0){
					imgLeftZoomArrow.getBackground().setAlpha(dimmedAlpha);
					imgLeftZoomArrow.setOnClickListener(null);
					imgLeftZoomArrow.invalidate();
				}

				if(currentIndex < imageNames.length -1){
					imgRightZoomArrow.getBackground().setAlpha(enabledAlpha);
					imgRightZoomArrow.setOnClickListener(this);
					imgRightZoomArrow.invalidate();
				}
			}
			break;
		case R.id.imgRightZoomArrow : 

			// Mirror of the left case: moving from length-2 to length-1 dims the right arrow, and
			// any move right enables the left arrow because the new index is at least 1.
			if(currentIndex < imageNames.length - 1){
				currentIndex ++;
				Log.e("Current Index:- ",""+currentIndex);
				// A "noImage" slide shows nothing rather than the slide before it.
				imgZoom.setImageDrawable(null);

				if(!imageNames[currentIndex].equalsIgnoreCase("noImage")){
					String fileName = imageNames[currentIndex];
					String strfilename  = fileName.indexOf('.') == -1 ? fileName : fileName.substring(0, fileName.indexOf('.'));
					File mypath = new File(HomeActivity.direct,strfilename+".jpg");
					if(mypath.exists()){
						if(mypath.length()>0){
							try{
								Log.e("mypath", mypath.toString());
								imgZoom.setImageBitmap(KeySlides.decodeSampledBitmapFromResource(mypath.getAbsolutePath(), ConstantData.width, ConstantData.width));
							}catch(Exception ex){
								Log.e("getThumbnail() on internal storage", ex.getMessage());
							}
						}else{
							Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgZoom, 100, 100);
						}
					}else{
						Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgZoom, 100, 100);
					}
				}

				if(currentIndex > 0){
					imgLeftZoomArrow.getBackground().setAlpha(enabledAlpha);
					imgLeftZoomArrow.setOnClickListener(this);
					imgLeftZoomArrow.invalidate();
				}

				if(currentIndex == imageNames.length - 1){
					imgRightZoomArrow.getBackground().setAlpha(dimmedAlpha);
					imgRightZoomArrow.setOnClickListener(null);
					imgRightZoomArrow.invalidate();
				}
			}
			break;

		case R.id.txtTheProgram:
			intent=new Intent(this,ProgramMain.class);
			startActivity(intent);
			break;
		case R.id.imgLeftZoomArrow2 :

			// The landscape arrows load the WebView page for the new index and do not change
			// imgZoom or the portrait arrows; rotating back to portrait calls checkCurrentIndex to
			// sync those.
			if(currentIndex > 0){
				currentIndex --;
				Log.e("Current Index:- ",""+currentIndex);

				String imageName = imageNames[currentIndex];
				String strfilename  = imageName.indexOf('.') == -1 ? imageName : imageName.substring(0, imageName.indexOf('.'));
				Log.e("strfilename", strfilename);
				File mypath = new File(HomeActivity.direct,strfilename+".jpg");
				String imageUrl = "file://"+mypath.getAbsolutePath();

				// The width of 100% fits the image to the page width, and the settings in onCreate
				// make the WebView open zoomed out to that overview.
				String htmlString = "<HTML><head></head><body><img src='"+imageUrl+"' width='100%'></body></HTML>";
				webView.loadDataWithBaseURL (null,htmlString,"text/html","utf-8",null);

				if(currentIndex == 0){
					imgLeftZoomArrow2.getBackground().setAlpha(dimmedAlpha);
					imgLeftZoomArrow2.setOnClickListener(null);
					imgLeftZoomArrow2.invalidate();
				}

				if(currentIndex < imageNames.length -1){
					imgRightZoomArrow2.getBackground().setAlpha(enabledAlpha);
					imgRightZoomArrow2.setOnClickListener(this);
					imgRightZoomArrow2.invalidate();
				}
			}
			break;
		case R.id.imgRightZoomArrow2 : 

			if(currentIndex < imageNames.length - 1){
				currentIndex ++;
				Log.e("Current Index:- ",""+currentIndex);

				String imageName = imageNames[currentIndex];
				String strfilename  = imageName.indexOf('.') == -1 ? imageName : imageName.substring(0, imageName.indexOf('.'));
				Log.e("strfilename", strfilename);
				File mypath = new File(HomeActivity.direct,strfilename+".jpg");
				String imageUrl = "file://"+mypath.getAbsolutePath();

				String htmlString = "<HTML><head></head><body><img src='"+imageUrl+"' width='100%'></body></HTML>";
				webView.loadDataWithBaseURL (null,htmlString,"text/html","utf-8",null);

				if(currentIndex > 0){
					imgLeftZoomArrow2.getBackground().setAlpha(enabledAlpha);
					imgLeftZoomArrow2.setOnClickListener(this);
					imgLeftZoomArrow2.invalidate();
				}

				if(currentIndex == imageNames.length - 1){
					imgRightZoomArrow2.getBackground().setAlpha(dimmedAlpha);
					imgRightZoomArrow2.setOnClickListener(null);
					imgRightZoomArrow2.invalidate();
				}
			}
			break;
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Landscape hides the title tab and the portrait layout and rebuilds the WebView page for
		// currentIndex from the cached .jpg path.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tabIncluded_Top.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);
			linearLayoutZoom.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);

			String imageName = imageNames[currentIndex];
			String strfilename  = imageName.indexOf('.') == -1 ? imageName : imageName.substring(0, imageName.indexOf('.'));
			Log.e("strfilename", strfilename);
			File mypath = new File(HomeActivity.direct,strfilename+".jpg");
			String imageUrl = "file://"+mypath.getAbsolutePath();
			Log.e("Image URL:- ", imageUrl);
			String htmlString = "<HTML><head></head><body><img src='"+imageUrl+"' width='100%'></body></HTML>";
			webView.loadDataWithBaseURL (null,htmlString,"text/html","utf-8",null);

		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			tabIncluded_Top.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.VISIBLE);
			linearLayoutZoom.setVisibility(View.GONE);

			// Portrait loading order: skip "noImage" entries, decode the cached local .jpg when it
			// exists and is non-empty, otherwise fetch the thumbnail by its original file name at
			// 100x100. The arrows are set again for the index the landscape arrows may have changed.
			checkCurrentIndex();
			if(!imageNames[currentIndex].equalsIgnoreCase("noImage")){
				String fileName = imageNames[currentIndex];
				String strfilename  = fileName.indexOf('.') == -1 ? fileName : fileName.substring(0, fileName.indexOf('.'));
				File mypath = new File(HomeActivity.direct,strfilename+".jpg");
				if(mypath.exists()){
					if(mypath.length()>0){
						try{
							Log.e("mypath", mypath.toString());
							imgZoom.setImageBitmap(KeySlides.decodeSampledBitmapFromResource(mypath.getAbsolutePath(), ConstantData.width, ConstantData.width));
						}catch(Exception ex){
							Log.e("getThumbnail() on internal storage", ex.getMessage());
						}
					}else{
						Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgZoom, 100, 100);
					}
				}else{
					Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgZoom, 100, 100);
				}
			}else{
				imgZoom.setImageDrawable(null);
			}
		}
		// The superclass call comes last, after both layouts have been switched.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//deallocate bitmap on exit
		try{
			// RootView is the top of this screen's layout; any exception during the walk is logged
			// and the rest of teardown still runs.
			unbindDrawables(findViewById(R.id.RootView));
			imgZoom = null;
		}
		catch(Exception e){
			Log.e("Error in onDestroy", e.toString());
		}
		System.gc();
		Runtime.getRuntime().gc();
	}
	/**
	 * Walks the view tree depth-first. Each background drawable has its callback cleared, and each
	 * group's children are handled before the group is emptied. Only backgrounds are detached;
	 * ImageView contents are not touched.
	 */
	private void unbindDrawables(View view) {

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// The children are removed only after this loop ends, so getChildCount and getChildAt
			// stay stable while it runs.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
