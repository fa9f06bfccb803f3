/*
 * Chooses the first screen from the FIRSTTIME_FLAG boolean in the default shared preferences,
 * which reads false when absent. On false it stores true and opens SignupActivity with the NAME
 * extra set to true, otherwise it opens HomeActivity. Either way the launcher finishes itself, so
 * Back does not return to it.
 */
package com.Alrinor.APA;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.Alrinor.APA.data.ConstantData;

/**
 * Launcher: the first launch opens the sign-up screen in its login mode, later launches open Home.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Intent intent;
		if (prefs.getBoolean(ConstantData.FIRSTTIME_FLAG, false)) {
			intent = new Intent(this, HomeActivity.class);
		} else {
			prefs.edit().putBoolean(ConstantData.FIRSTTIME_FLAG, true).commit();
			intent = new Intent(this, SignupActivity.class);
			intent.putExtra(ConstantData.NAME, true);
		}
		startActivity(intent);
		finish();
	}
}
