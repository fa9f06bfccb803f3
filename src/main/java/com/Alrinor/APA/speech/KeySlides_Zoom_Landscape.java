package com.Alrinor.APA.speech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;

import java.lang.reflect.Method;

public class KeySlides_Zoom_Landscape extends Activity implements OnClickListener {

	int bmpWidth, bmpHeight;

	private WebView webView;
	private String[] imageNames;
	/**
	 * currentIndex is the position in imageNames of the slide on screen; enabledAlpha stays 0
	 * until onCreate sets it, and dimmedAlpha is on the 0–255 drawable alpha scale.
	 */
	private int currentIndex = 0, enabledAlpha = 0, dimmedAlpha = 45;
	private ImageView imgLeftZoomArrow, imgRightZoomArrow;

	// we can be in one of these 3 states
	final int IDLE = 0;
	final int TOUCH = 1;
	final int PINCH = 2;
	int touchState;
	float dist0;
	float distCurrent;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.keyslides_zoom_landscape);
		// The caller must pass a non-empty name array and an index inside it, because the slide at
		// that index is read straight away below; a missing index extra falls back to 0.
		imageNames = getIntent().getStringArrayExtra(ConstantData.NAME);
		currentIndex = getIntent().getIntExtra(ConstantData.INDEX, 0);

		imgLeftZoomArrow = (ImageView) findViewById(R.id.imgLeftZoomArrow);
		imgLeftZoomArrow.setOnClickListener(this);
		imgRightZoomArrow = (ImageView) findViewById(R.id.imgRightZoomArrow);
		imgRightZoomArrow.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		Log.e("OS Version:- ", "" + Build.VERSION.SDK_INT);
		// From API 11 the on-screen zoom buttons can be hidden directly, which keeps pinch zoom
		// but removes the button overlay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		} else {
			// older WebViews have no API to hide the zoom buttons, so reach them via reflection
			try {
				Method method = webView.getClass().getMethod("getZoomButtonsController");
				ZoomButtonsController zoom_controll = (ZoomButtonsController) method.invoke(webView, null);
				zoom_controll.getContainer().setVisibility(View.GONE);
			} catch (Exception e) {
				Log.e("Error while Disabling Zoom Controll:-", e.toString());
			}
		}
		String imageName = imageNames[currentIndex];
		String imageUrl = getImageUrl(imageName);
		loadImage(imageUrl);

		// The arrows' starting alpha, full as every drawable starts, to which re-enabled arrows are
		// restored after being dimmed.
		enabledAlpha = 255;

		// Must run after enabledAlpha is set, otherwise an arrow that can still move would be
		// given alpha 0 and vanish.
		checkCurrentIndex();
		// Applies the same orientation check used on rotation, so a screen opened while in
		// portrait finishes at once.
		onConfigurationChanged(getResources().getConfiguration());

	}

	// ".png" is added only to a name that has no extension of its own
	private String getImageUrl(String imageName) {
		return "file:///android_res/drawable/" + imageName.toLowerCase() + (imageName.indexOf('.') == -1 ? ".png" : "");
	}

	public void loadImage(String imageURL) {
		// Wraps the image in a small centred HTML page and uses the image URL as the base URL, so
		// the WebView's built-in zoom applies to the slide.
		webView.loadDataWithBaseURL(imageURL, "<html><center><img src=\"" + imageURL + "\"></html>", "text/html", "utf-8", "");
	}

	/**
	 * An arrow that cannot move further is dimmed to dimmedAlpha and loses its click listener.
	 * With a single slide, both arrows are disabled.
	 */
	private void checkCurrentIndex() {
		if (currentIndex < (imageNames.length - 1)) {
			imgRightZoomArrow.getBackground().setAlpha(enabledAlpha);
			imgRightZoomArrow.setOnClickListener(this);
		} else {
			imgRightZoomArrow.getBackground().setAlpha(dimmedAlpha);
			imgRightZoomArrow.setOnClickListener(null);
		}

		if (currentIndex == 0) {
			imgLeftZoomArrow.getBackground().setAlpha(dimmedAlpha);
			imgLeftZoomArrow.setOnClickListener(null);
		} else {
			imgLeftZoomArrow.getBackground().setAlpha(enabledAlpha);
			imgLeftZoomArrow.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// With three slides, pressing right at index 1 moves to 2, enables the left arrow and dims
		// the right one; pressing left at index 1 moves to 0, dims the left arrow and re-enables
		// the right one.
		switch (v.getId()) {
		case R.id.imgLeftZoomArrow:
			if (currentIndex > 0) {
				currentIndex--;
				Log.e("Current Index:- ", "" + currentIndex);
				loadImage(getImageUrl(imageNames[currentIndex]));
				if (currentIndex == 0) {
					imgLeftZoomArrow.getBackground().setAlpha(dimmedAlpha);
					imgLeftZoomArrow.setOnClickListener(null);
					imgLeftZoomArrow.invalidate();
				}
				if (currentIndex < (imageNames.length - 1)) {
					imgRightZoomArrow.getBackground().setAlpha(enabledAlpha);
					imgRightZoomArrow.setOnClickListener(this);
					imgRightZoomArrow.invalidate();
				}
			}
			break;
		case R.id.imgRightZoomArrow:
			if (currentIndex < (imageNames.length - 1)) {
				currentIndex++;
				Log.e("Current Index:- ", "" + currentIndex);
				loadImage(getImageUrl(imageNames[currentIndex]));
				// After a step forward there is always a slide behind, so the left arrow is
				// re-enabled here.
				if (currentIndex > 0) {
					imgLeftZoomArrow.getBackground().setAlpha(enabledAlpha);
					imgLeftZoomArrow.setOnClickListener(this);
					imgLeftZoomArrow.invalidate();
				}
				if (currentIndex == (imageNames.length - 1)) {
					imgRightZoomArrow.getBackground().setAlpha(dimmedAlpha);
					imgRightZoomArrow.setOnClickListener(null);
					imgRightZoomArrow.invalidate();
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any change that ends in portrait closes this landscape-only screen and returns to the
		// screen that opened it.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			finish();
		}
		super.onConfigurationChanged(newConfig);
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
