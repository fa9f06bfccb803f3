/*
 * Stores four values in static ConstantData fields: the application context, the default display's
 * pixel width and height, and the Settings.Secure Android ID. It stores the application context
 * rather than an activity, so the reference stays valid for the whole process.
 */
package com.Alrinor.APA;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.Alrinor.APA.data.ConstantData;

/**
 * Sets the app-wide values in ConstantData when the process starts, whichever screen opens first.
 */
public class ConferenceApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ConstantData.context = getApplicationContext();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		ConstantData.width = display.getWidth();
		ConstantData.height = display.getHeight();
		ConstantData.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
