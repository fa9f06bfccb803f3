/*
 * Shows a contact screen: onCreate reads the contactData table once, fills three hotline numbers
 * and two addresses into text views, and keeps the record in a field for later taps. onClick turns
 * a tap on a number into a direct phone call and a tap on an address into a maps search for the
 * matching URL field. A tap on a bottom bar item starts the matching screen. onDestroy detaches
 * background drawables from the view tree and asks the runtime to collect garbage.
 */
package com.Alrinor.APA.mehr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

public class ImportantContacts extends Activity implements OnClickListener {

	// Stays empty when the contactData table has no row, so the screen shows blank entries.
	private ContactData contactData = new ContactData();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.important_contacts);
		ConstantData.checkCurrentActivity(ImportantContacts.this, false);
		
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

        // Every row is read, but each one replaces the previous object, so with two rows only the
        // second row's values reach the screen and the click handlers.
        String sql="select * from contactData";
        Cursor cursor=ConstantData.dbAdapter.execQuery(sql, null);
        
        if(cursor!=null)
        {
        	if(cursor.getCount()>0)
        	{
        		// Handing the cursor to the activity ties it to the activity lifecycle while rows
        		// are read; stopManagingCursor runs before close so the activity does not reach a
        		// closed cursor later.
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
        	// close runs for any non-null cursor, including an empty one that was never managed.
        	cursor.close();
        }
        // These views show the loaded values and also register for taps, because onClick reads
        // contactData at tap time rather than the displayed text.
        TextView txtCall1=(TextView) findViewById(R.id.txtCall1);
        txtCall1.setText(contactData.hotline1Number);
        txtCall1.setOnClickListener(this);
        
        TextView txtCall2=(TextView) findViewById(R.id.txtCall2);
        txtCall2.setText(contactData.hotline2Number);
        txtCall2.setOnClickListener(this);
        
        TextView txtCall3=(TextView) findViewById(R.id.txtCall3);
        txtCall3.setText(contactData.hotline3Number);
        txtCall3.setOnClickListener(this);

        TextView txtHotelAddress=(TextView) findViewById(R.id.txtHotelAddress);
        txtHotelAddress.setText(contactData.hotelAddress);
        txtHotelAddress.setOnClickListener(this);
        
        TextView txtRestaurantAddress=(TextView) findViewById(R.id.txtRestaurantAddress);
        txtRestaurantAddress.setText(contactData.restaurantAddress);
        txtRestaurantAddress.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; each bottom bar id starts its screen as a new activity on top of
		// this one without finishing this screen.
		switch (v.getId()) {
		
		case R.id.txtHotelAddress:
			Intent hotelIntent = new Intent(Intent.ACTION_VIEW);
			 // The stored hotelURL value is appended unencoded as the q parameter of a maps
			 // search, and ACTION_VIEW lets the system choose the app that opens it.
			 hotelIntent.setData(Uri.parse("http://maps.google.com/maps?q="+contactData.hotelURL));
			startActivity(hotelIntent);
			break;
		case R.id.txtRestaurantAddress:
			Intent restaurantIntent = new Intent(Intent.ACTION_VIEW);
			 restaurantIntent.setData(Uri.parse("http://maps.google.com/maps?q="+contactData.restaurantURL));
			startActivity(restaurantIntent);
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
			
		case R.id.linearlayout_bottom_Survey:
			Intent surveyIntent = new Intent(this, HomeActivity.class);
			startActivity(surveyIntent);
			break;
			
		// ACTION_CALL places the call directly and needs call permission.
		case R.id.txtCall1:
			// The stored hotline text follows the tel: scheme unchanged, so the text shown on
			// screen is exactly what is dialled.
			Intent hotline1Intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + contactData.hotline1Number));
			startActivity(hotline1Intent);
			break;
			
		case R.id.txtCall2:
			Intent hotline2Intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + contactData.hotline2Number));
			startActivity(hotline2Intent);
			break;
			
		case R.id.txtCall3:
			Intent hotline3Intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + contactData.hotline3Number));
			startActivity(hotline3Intent);
			break;
			
		default:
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
	 * Walks the tree depth first: clearing each background's callback lets the drawable drop its
	 * reference to the view, and children are unbound before removeAllViews detaches them from
	 * their parent.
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
