/*
 * Shows a settings screen with a toggle that stores a notification-enable flag in the app's
 * default shared preferences, and a bottom bar of five tappable layouts that open other screens.
 * onCreate reads the stored flag and sets the toggle before attaching its listener, so restoring
 * the toggle's state does not write the flag back. Every later toggle change saves the new value
 * under ConstantData.NOTIFICATION_ENABLE_FLAG. The activity is itself the click listener for the
 * bottom bar and picks a target screen by view id.
 */
package com.Alrinor.APA;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;

public class SettingsActivity extends Activity implements View.OnClickListener{
	/**
	 * Set in onCreate and used by the toggle listener, so the listener writes to the same
	 * preferences the toggle was read from.
	 */
	private SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		ConstantData.checkCurrentActivity(this,false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton1);
		// A missing key counts as enabled, so the toggle starts checked until the user first turns
		// it off.
		toggle.setChecked(prefs.getBoolean(ConstantData.NOTIFICATION_ENABLE_FLAG, true));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both branches store isChecked as given; commit writes to storage synchronously
				// before the callback returns.
				if(isChecked){
					SharedPreferences.Editor editor = prefs.edit();
			        editor.putBoolean(ConstantData.NOTIFICATION_ENABLE_FLAG, true);
			        editor.commit();
				}
				else{
					SharedPreferences.Editor editor = prefs.edit();
			        editor.putBoolean(ConstantData.NOTIFICATION_ENABLE_FLAG, false);
			        editor.commit();
				}
			}
		});
		// Each bottom-bar layout sends its taps to this activity's onClick.
		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
        linear_bottom_Program.setOnClickListener(this);
        LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
        linear_bottom_Speaker.setOnClickListener(this);
        LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
        linear_bottom_Speech.setOnClickListener(this);
        LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
        linear_bottom_FloorPlan.setOnClickListener(this);
        LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
        linear_bottom_Survey.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Ids other than the five bottom-bar layouts fall through the switch and do nothing.
		switch(v.getId()) {
        case R.id.linearlayout_bottom_Survey:
            // The Survey entry opens HomeActivity, not a survey-named class.
            Intent surveyIntent = new Intent(SettingsActivity.this,HomeActivity.class);
	        startActivity(surveyIntent);
            break;
        case R.id.linearlayout_bottom_Program:
            Intent programIntent=new Intent (SettingsActivity.this,ProgramMain.class);
            startActivity(programIntent);
            break;
        case R.id.linearlayout_bottom_Speaker:
            Intent speakerIntent=new Intent(SettingsActivity.this,SpeakerMain.class);
            startActivity(speakerIntent);
            break;
        case R.id.linearlayout_bottom_Speech:
            Intent speechIntent=new Intent(SettingsActivity.this,SpeechMain.class);
            startActivity(speechIntent);
            break;
        case R.id.linearlayout_bottom_FloorPlan:
            Intent floorPlanIntent=new Intent(SettingsActivity.this,FloorPlanMain.class);
            startActivity(floorPlanIntent);
            break;
        
    }
	}
}
