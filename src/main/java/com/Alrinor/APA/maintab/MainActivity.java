/*
 * Builds the app's main screen as a tab host with four tabs, Program, Speaker, Speech and
 * FloorPlan, added in that order, so Program at index 0 is the tab shown first; each tab's content
 * is one group activity. The activity then listens to touches on each tab indicator but passes
 * every touch on, which leaves tab switching to the TabHost.
 */
package com.Alrinor.APA.maintab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.Alrinor.APA.R;

public class MainActivity extends TabActivity implements OnTouchListener{
    
	private TabHost tabHost;

	private final String PROGRAM = "Program";
	private final String SPEAKER = "Speaker";
	private final String SPEECH = "Speech";
	private final String FLOORPLAN = "FloorPlan";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be dropped before setContentView, because window features cannot be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
			setContentView(R.layout.main);

			// getTabHost needs the layout just set to contain a TabHost with the framework's
			// tabhost id.
			tabHost = getTabHost();
			
			// tab for Program group
			TabSpec programspec =tabHost.newTabSpec(PROGRAM);
			programspec.setIndicator(getString(R.string.bottom_Program));
			programspec.setContent(new Intent().setClass(this, ProgramGroupActivity.class));
			tabHost.addTab(programspec);
			
			//tab for Speaker group
			TabSpec speakerspec = tabHost.newTabSpec(SPEAKER);
			speakerspec.setIndicator(getString(R.string.bottom_Speaker));
			speakerspec.setContent(new Intent().setClass(this, SpeakerGroupActivity.class));
			tabHost.addTab(speakerspec);
						
			//tab for Speech group
			TabSpec speechspec = tabHost.newTabSpec(SPEECH);
			speechspec.setIndicator(getString(R.string.bottom_Speech));
			speechspec.setContent(new Intent().setClass(this, SpeechGroupActivity.class));
			tabHost.addTab(speechspec);
			
			//tab for FloorPlan group
			TabSpec floorplanspec = tabHost.newTabSpec(FLOORPLAN);
			floorplanspec.setIndicator(getString(R.string.bottom_Floorplan));
			floorplanspec.setContent(new Intent().setClass(this, FloorPlanGroupActivity.class));
			tabHost.addTab(floorplanspec);
			
			// register this activity as touch listener on every tab indicator
			for ( int i = 0; i < tabHost.getTabWidget().getChildCount(); i++ ) {
				View v = tabHost.getTabWidget().getChildAt( i );
				v.setOnTouchListener( this );
				
			}
			
		} catch (Exception e) {
			// A failure while building the tabs is only logged, which leaves the host with just
			// the tabs added before the failure.
			Log.e("MainActivity OnCreate:- " ,e.toString());
		}
    }

	// touches on the tabs are never consumed
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
