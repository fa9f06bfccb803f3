package com.Alrinor.APA;

import android.provider.Settings;

/**
 * Robolectric runs tests in this in place of ConferenceApplication: the device gets an ANDROID_ID,
 * which a real device always has, before the app starts.
 */
public class TestConferenceApplication extends ConferenceApplication {

	@Override
	public void onCreate() {
		// This is set before super.onCreate() so the app's startup finds the ID in place.
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a71d2e4b806");
		super.onCreate();
	}
}
