/*
 * Builds a menu screen whose taps each start another activity, and tints its profile entry by
 * sign-up state. onCreate wires the five bottom-bar tabs and the profile, Impressum, contacts and
 * settings entries to one onClick switch, which picks the target activity by view id. The profile
 * entry's background follows the SIGNUP flag in default shared preferences and is set in onCreate
 * and again in each onResume. On destroy the root view's drawables are detached and its children
 * removed recursively.
 */
package com.Alrinor.APA.mehr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.SettingsActivity;
import com.Alrinor.APA.SignupActivity;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;

public class MehrMain extends Activity implements OnClickListener {
	/**
	 * Kept as a field so onResume can recolor it after onCreate has found it.
	 */
	private TextView textMainProfile;
	/**
	 * Default shared preferences of the application context, read for the SIGNUP flag in both
	 * onCreate and onResume.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mehr);
		ConstantData.checkCurrentActivity(MehrMain.this, true);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linear_bottom_Program.setOnClickListener(this);

		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setOnClickListener(this);

		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linear_bottom_Speech.setOnClickListener(this);

		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);

		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(MehrMain.this);

		textMainProfile = (TextView) findViewById(R.id.txtMainProfile);
        // Grey background when SIGNUP is true, red when it is false or was never stored, since
        // false is the default passed here.
        if (prefs.getBoolean(ConstantData.SIGNUP, false)) {
			textMainProfile.setBackgroundResource(R.drawable.background_content_grey_text);
        } else {
			textMainProfile.setBackgroundResource(R.drawable.background_content_red_text);
        }
		textMainProfile.setOnClickListener(this);

		TextView txtImpressum = (TextView) findViewById(R.id.txtImpressum);
		txtImpressum.setOnClickListener(MehrMain.this);

		TextView txtImportantContacts = (TextView) findViewById(R.id.txtImportantContacts);
		txtImportantContacts.setOnClickListener(MehrMain.this);

		TextView txtSettings = (TextView) findViewById(R.id.txtSettings);
		txtSettings.setOnClickListener(MehrMain.this);
		
	}

	@Override
	protected void onResume() {
        // Repeats the onCreate check because onCreate runs only once per instance; without it,
        // coming back to this screen would keep the colour chosen when it was first created.
        if (prefs.getBoolean(ConstantData.SIGNUP, false)) {
			textMainProfile.setBackgroundResource(R.drawable.background_content_grey_text);
        } else {
			textMainProfile.setBackgroundResource(R.drawable.background_content_red_text);
        }
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves every registered view; an id not listed falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.linearlayout_bottom_Survey:
			Intent surveyIntent = new Intent(this, HomeActivity.class);
			startActivity(surveyIntent);
			break;
		case R.id.linearlayout_bottom_Program:
			Intent programIntent = new Intent(this, ProgramMain.class);
			startActivity(programIntent);
			break;
		case R.id.linearlayout_bottom_Speaker:
			Intent speakerIntent = new Intent(this, SpeakerMain.class);
			startActivity(speakerIntent);
			break;
		case R.id.linearlayout_bottom_Speech:
			Intent speechIntent = new Intent(this, SpeechMain.class);
			startActivity(speechIntent);
			break;
		case R.id.linearlayout_bottom_FloorPlan:
			Intent floorPlanIntent = new Intent(this, FloorPlanMain.class);
			startActivity(floorPlanIntent);
			break;
		case R.id.txtImportantContacts:
			Intent contactIntent = new Intent(this, ImportantContacts.class);
			startActivity(contactIntent);
			break;
		case R.id.txtMainProfile:
			Intent profileIntent = new Intent(this, SignupActivity.class);
			// The NAME extra is sent as a boolean false here, so the receiving screen has to read
			// it as a boolean.
			profileIntent.putExtra(ConstantData.NAME, false);
			startActivity(profileIntent);
			break;
		case R.id.txtImpressum:
			Intent impIntent = new Intent(this, Impressum.class);
			startActivity(impIntent);
			break;
		case R.id.txtSettings:
			Intent settingIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingIntent);
			break;
		default:
			break;
		}
	}

	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // If no view has the RootView id, the null reaches unbindDrawables and the resulting
            // exception is caught and logged instead of ending the destroy.
            unbindDrawables(findViewById(R.id.RootView));
        }
        catch (Exception e)
        {
            Log.e("Error in onDestroy", e.toString());
        }
        System.gc();
        Runtime.getRuntime().gc();
    }
     
    // Detaches background drawables and removes child views recursively to free memory
    private void unbindDrawables(View view)
    {
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup)
        {
            // Children are unbound before removeAllViews; in the other order getChildCount would
            // already be 0 and no child drawable would be detached.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	
}
