/*
 * Shows the imprint text: onCreate reads the contactData table through the same query and row loop
 * as the contacts screen and puts the imprintContent field into one text view. Taps on the five
 * bottom bar items start the matching screens. onDestroy detaches background drawables and asks
 * the runtime to collect garbage.
 */
package com.Alrinor.APA.mehr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.ContactData;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;

public class Impressum extends Activity implements OnClickListener {
	
	// Stays empty when the contactData table has no row, so the imprint is blank.
	private ContactData contactData = new ContactData();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before setContentView, because window features cannot be
		// requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.impressum);
		ConstantData.checkCurrentActivity(Impressum.this, false);
		
        LinearLayout linearBottomProgram = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
        linearBottomProgram.setOnClickListener(this);

        LinearLayout linearBottomSpeaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
        linearBottomSpeaker.setOnClickListener(this);

        LinearLayout linearBottomSpeech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
        linearBottomSpeech.setOnClickListener(this);

        LinearLayout linearBottomFloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
        linearBottomFloorPlan.setOnClickListener(this);

        LinearLayout linearBottomSurvey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
        linearBottomSurvey.setOnClickListener(this);

        String sql="select * from contactData";
        // Each row overwrites contactData, so the imprint comes from the last row the cursor
        // returns.
        Cursor cursor=ConstantData.dbAdapter.execQuery(sql, null);
        
        if(cursor!=null)
        {
        	if(cursor.getCount()>0)
        	{
        		// The cursor is managed only while rows are read, and stopManagingCursor runs
        		// before close so the activity does not reach a closed cursor later.
        		startManagingCursor(cursor);
        		while(cursor.moveToNext())
    			{
        			contactData=new ContactData();
        			contactData.id=cursor.getInt(cursor.getColumnIndex("id"));
        			contactData.hotelAddress=cursor.getString(cursor.getColumnIndex("hotelAddress"));
        			contactData.restaurantAddress=cursor.getString(cursor.getColumnIndex("restaurantAddress"));
        			contactData.imprintContent=cursor.getString(cursor.getColumnIndex("imprintContent"));
        			contactData.hotelURL=cursor.getString(cursor.getColumnIndex("hotelURL"));
        			contactData.restaurantURL=cursor.getString(cursor.getColumnIndex("restaurantURL"));
        			contactData.hotline1Number=cursor.getString(cursor.getColumnIndex("hotline1Number"));
        			contactData.hotline2Number=cursor.getString(cursor.getColumnIndex("hotline2Number"));
        			contactData.hotline3Number=cursor.getString(cursor.getColumnIndex("hotline3Number"));
    			}
        		stopManagingCursor(cursor);
        	}
        	// close runs for any non-null cursor, including an empty one.
        	cursor.close();
        }
        
        // This view only displays text and gets no click listener, so onClick never sees its id.
        TextView txtImppressum=(TextView) findViewById(R.id.txtImppressum);
        txtImppressum.setText(contactData.imprintContent);
	}

	public void onClick(View v) {
		// Ids other than the five bottom bar items fall through the switch with no action; each
		// match starts a new activity above this one without finishing it.
		switch (v.getId()) {
		case R.id.linearlayout_bottom_Program:
			Intent programIntent= new Intent(this, ProgramMain.class);
			startActivity(programIntent);
			break;
		case R.id.linearlayout_bottom_Speaker:
			Intent speakerIntent= new Intent(this, SpeakerMain.class);
			startActivity(speakerIntent);
			break;
		case R.id.linearlayout_bottom_Speech:
			Intent speechIntent= new Intent(this, SpeechMain.class);
			startActivity(speechIntent);
			break;
		case R.id.linearlayout_bottom_FloorPlan:
			Intent floorPlanIntent= new Intent(this, FloorPlanMain.class);
			startActivity(floorPlanIntent);
			break;
			
		case R.id.linearlayout_bottom_Survey:
			Intent surveyIntent= new Intent(this, HomeActivity.class);
			startActivity(surveyIntent);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
	super.onDestroy();
		try{
			// If findViewById returns null, unbindDrawables throws on its first call and the catch
			// only logs it, so destruction still completes.
			unbindDrawables(findViewById(R.id.RootView));
		}catch(Exception e){
			Log.e("Error in onDestroy", e.toString());
		}
		// Both calls only request a collection; the runtime may ignore them.
		System.gc();
        Runtime.getRuntime().gc();
	}
	
	/**
	 * Walks the tree depth first: each background's callback is cleared, and children are unbound
	 * before removeAllViews detaches them from their parent.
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
