/*
 * Lists conference events that have at least one linked speaker, showing each event's title, a
 * day/time/location line and one tappable box per speaker, above a bottom tab bar that switches
 * screens. onCreate opens the shared database adapter if needed and calls loadEvent_SpeakersData.
 * That method fills eventDatas in passes: event rows other than breaks, then each event's linked
 * speakers, then pruning of speakerless events, then each event's program. CustomSpeechAdapter
 * reads eventDatas directly. Tapping a title sends the event as Gson JSON to SpeechDetail, and
 * tapping a speaker sends that speaker to SpeakerDetail.
 */
package com.Alrinor.APA.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.EventData;
import com.Alrinor.APA.data.ProgramData;
import com.Alrinor.APA.data.SpeakerData;
import com.Alrinor.APA.database.ConferenceDBAdapter;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerDetail;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SpeechMain extends Activity implements OnClickListener {

	/**
	 * Stays null when the events query returns no rows, and is only filled by
	 * loadEvent_SpeakersData; the adapter is attached only when it is non-null and non-empty, so
	 * the adapter can read it without a null check.
	 */
	private ArrayList<EventData> eventDatas ;
	/**
	 * Scratch slot shared by the loader and the title click listener; each title tap overwrites it
	 * with the tapped event before serializing.
	 */
	private EventData eventData;
	
	private SpeakerData speakerData;
	/**
	 * Rebuilt as a new list for each event in the speaker pass, so every event ends up with its
	 * own list object or null.
	 */
	private ArrayList<SpeakerData> speakerDatas;
	
	private ProgramData programData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		System.gc();
		Runtime.getRuntime().gc();
		setContentView(R.layout.speech);
		ConstantData.checkCurrentActivity(this, true);
		LinearLayout linearBottomProgram = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linearBottomProgram.setOnClickListener(this);
		
		LinearLayout linearBottomSpeaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linearBottomSpeaker.setOnClickListener(this);

		LinearLayout linearBottomSpeech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linearBottomSpeech.setBackgroundResource(R.color.tabSelectedColor);
		linearBottomSpeech.invalidate();
		linearBottomSpeech.setOnClickListener(this);
		
		LinearLayout linearBottomFloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linearBottomFloorPlan.setOnClickListener(this);
		
		LinearLayout linearBottomSurvey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linearBottomSurvey.setOnClickListener(this);
		
		ListView lstSpeech = (ListView) findViewById(R.id.lstSpeech);
		
		// The adapter lives in the static ConstantData.dbAdapter and is shared across screens; it
		// is created and opened here only when no other screen has done so.
		if(ConstantData.dbAdapter == null)
		{
			ConstantData.dbAdapter = new ConferenceDBAdapter(this);
			ConstantData.dbAdapter.open();	
		}
		
		loadEvent_SpeakersData();
		
		// If filtering removed every event, no adapter is set and the list simply shows nothing.
		if(eventDatas!=null && eventDatas.size()>0)
			lstSpeech.setAdapter(new CustomSpeechAdapter());
	}
	
	/**
	 * Runs one query for events, then one speaker query and one program query per event, so the
	 * cost grows with the number of non-break events.
	 */
	private void loadEvent_SpeakersData()
	{
		String sql = String.format("SELECT * FROM %s", "events");
		Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
		
		if (cursor != null) {			
			if (cursor.getCount() > 0) {
				startManagingCursor(cursor);
				// Capacity counts all rows, break rows included; each break row still gets a new
				// EventData that is dropped unadded.
				eventDatas = new ArrayList<EventData>(cursor.getCount());
				while (cursor.moveToNext()) {
					
					eventData = new EventData();
					
					// Rows whose eventGroup equals "break", compared ignoring case, are skipped
					// entirely.
					if(!cursor.getString(cursor.getColumnIndex("eventGroup")).equalsIgnoreCase("break"))
					{
						eventData.eventID               = cursor.getInt(cursor.getColumnIndex("eventID"));
						eventData.programID             = cursor.getInt(cursor.getColumnIndex("programID"));
						eventData.title                = cursor.getString(cursor.getColumnIndex("title"));
						eventData.time                  = cursor.getString(cursor.getColumnIndex("time"));
						eventData.location              = cursor.getString(cursor.getColumnIndex("location"));
						eventData.shortDesc             = cursor.getString(cursor.getColumnIndex("shortDescription"));
						eventData.longDesc              = cursor.getString(cursor.getColumnIndex("longDescription"));
						eventDatas.add(eventData);
					}					
				}
				stopManagingCursor(cursor);
			}
			cursor.close();
		}
		
		// Reached with null when the cursor was null or had no rows; there are then no events to
		// attach speakers or programs to.
		if (eventDatas == null)
			return;
		
		for(int i=0;i<eventDatas.size();i++){
			// The subquery selects speakers joined to this event through events_Speaker, and ORDER
			// BY priority fixes the order in which their names later appear in the row.
			sql = "select * from speakers WHERE speakerID IN(select speakerID from events_Speaker WHERE eventID = "+eventDatas.get(i).eventID+" ) ORDER BY priority";
            cursor = ConstantData.dbAdapter.execQuery(sql, null);
            // Reset per event so an event with no speaker rows gets null rather than the previous
            // event's list.
            speakerDatas=null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                        startManagingCursor(cursor);
                        speakerDatas = new ArrayList<SpeakerData>(cursor.getCount());
                        while (cursor.moveToNext()) {
                                speakerData = new SpeakerData();
                                speakerData.speakerID   = cursor.getInt(cursor.getColumnIndex("speakerID"));
                                speakerData.name        = cursor.getString(cursor.getColumnIndex("name"));
                                speakerData.imageName   = cursor.getString(cursor.getColumnIndex("imageName"));
                                speakerData.description = cursor.getString(cursor.getColumnIndex("description"));
                                speakerData.priority    = cursor.getInt(cursor.getColumnIndex("priority"));
                                // Any link value above zero counts as linked, and only linked
                                // speakers are kept, so an event whose speakers all have link 0
                                // ends with an empty list.
                                speakerData.link        = cursor.getInt(cursor.getColumnIndex("link"))>0;
                                if(speakerData.link)
                                	speakerDatas.add(speakerData);
                        }
                        stopManagingCursor(cursor);
                }
                cursor.close();
            }
            eventDatas.get(i).speakerDatas=speakerDatas;
		}
		
		// Drop events that have no linked speakers
		for (int i = eventDatas.size()-1; i >=0; i--) {
			// Walking from the end lets remove(i) run without shifting indices not yet visited;
			// with three events where the last two are empty, index 2 then index 1 are removed and
			// index 0 is still checked correctly.
			if (eventDatas.get(i).speakerDatas==null || eventDatas.get(i).speakerDatas.size()==0) {
				eventDatas.remove(i);
			}
		}
		
		for(int i=0;i<eventDatas.size();i++){
			sql = "select * from programs WHERE programID = "+eventDatas.get(i).programID;
            cursor = ConstantData.dbAdapter.execQuery(sql, null);
            // This is reset for each event. If no program row matches, programData stays null, and
            // the row then shows no day.
            programData=null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                        startManagingCursor(cursor);
                        // If several program rows shared the id, each pass replaces programData,
                        // so the last row read wins.
                        while (cursor.moveToNext()){
                            programData = new ProgramData();
                            programData.programID = cursor.getInt(cursor.getColumnIndex("programID"));
                            programData.title = cursor.getString(cursor.getColumnIndex("title"));
                            programData.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        }
                        stopManagingCursor(cursor);
                }
                cursor.close();
            }
            eventDatas.get(i).programData=programData;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each tab starts a new activity; the Speech tab starts another SpeechMain, and the Survey
		// tab opens HomeActivity.
		switch(v.getId()){
			case R.id.linearlayout_bottom_Survey:
				intent = new Intent(this, HomeActivity.class);
				startActivity(intent);					
				break;
				
			case R.id.linearlayout_bottom_Program:
				intent = new Intent(this, ProgramMain.class);
				startActivity(intent);					
				break;
				
			case R.id.linearlayout_bottom_Speaker:
				intent = new Intent(this, SpeakerMain.class);
				startActivity(intent);					
				break;
				
			case R.id.linearlayout_bottom_Speech:
				intent = new Intent(this, SpeechMain.class);
				startActivity(intent);					
				break;
				
			case R.id.linearlayout_bottom_FloorPlan:
				intent = new Intent(this, FloorPlanMain.class);
				startActivity(intent);					
				break;
				
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();         
       try {                        
    		// Any exception while clearing the view tree is logged so the rest of onDestroy still
    		// runs.
    		unbindDrawables(findViewById(R.id.RootView));
	        } 
      catch (Exception e) {
      Log.e("Error in onDestroy", e.toString());
		}
		System.gc();
		Runtime.getRuntime().gc();
		
	}
	    /**
	     * Works depth-first: clears each background drawable's callback so it no longer refers to
	     * the view, recurses into every child, then removes the group's children after they have
	     * been visited.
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
    
    /**
     * Parses the leading yyyy-MM-dd part of the value and reformats it as the full weekday name,
     * then " , ", then dd.MM.yyyy; when parsing fails the input string is returned unchanged.
     */
    private String getDayFromDateTime(String dateTime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE , dd.MM.yyyy");
			Date dt = sdf.parse(dateTime);
			dateTime = formatter.format(dt);
		} catch (ParseException parserException) {
			Log.e("Parser Error:- ", parserException.toString());
		}
		return dateTime;
	}
	
    /**
     * Reads eventDatas from the enclosing activity by position; getItem and getItemId are not used
     * for lookups and return null and 0.
     */
    public class CustomSpeechAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        
		public CustomSpeechAdapter()
		{
			layoutInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
	    @Override
	    public int getCount() {
	    	return eventDatas.size();
	    }
	
	    @Override
	    public Object getItem(int arg0) {
	    	return null;
	    }
	
	    @Override
	    public long getItemId(int position) {
	    	return 0;
	    }
	
	    @Override
	    public View getView(final int position, View convertView, final ViewGroup parent) {
                // A new holder and a freshly inflated row are made on every call; convertView is
                // not reused.
                ViewHolder viewHolder = new ViewHolder();
	    		View view = layoutInflater.inflate(R.layout.row_speech, null);
	    		viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
	    		viewHolder.linearProfessor = (LinearLayout) view.findViewById(R.id.linearProfessor);
	    		viewHolder.txtProgram = (TextView) view.findViewById(R.id.txtProgram);
	    		
	    		viewHolder.txtTitle.setText(eventDatas.get(position).title);
	    		// The position is stored as a string tag so the shared listener can recover which
	    		// event was tapped by parsing it back.
	    		viewHolder.txtTitle.setTag(position+"");
	    		
	    		viewHolder.txtTitle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						
						// The tapped event, including its speaker list and program, is serialized
						// whole to JSON and passed under ConstantData.NAME.
						eventData = eventDatas.get(pos);
						
						Gson gson = new Gson(); 
						String data = gson.toJson(eventData);

						Intent intent = new Intent(SpeechMain.this,SpeechDetail.class);
		        		intent.putExtra(ConstantData.NAME, data);
		        		startActivity(intent);
					}
				});
	    		
	    		// Builds "day, time, location"; the day part and its trailing comma are left out
	    		// when the event has no program.
	    		String program = (eventDatas.get(position).programData == null ? "" : getDayFromDateTime(eventDatas.get(position).programData.datetime)+", ")+eventDatas.get(position).time+", "+eventDatas.get(position).location;
	    		viewHolder.txtProgram.setText(program);
	    		
	    		// Speaker boxes are appended into the inflated container itself, and the same
	    		// container is returned.
	    		viewHolder.linearProfessor = getProfessorLayout(eventDatas.get(position).speakerDatas,viewHolder.linearProfessor);	    		
	    	return view;
	    }
	    
	    
		private LinearLayout getProfessorLayout(final ArrayList<SpeakerData> speakerDatas, LinearLayout linearProfessor)
	    {
	    	// Converts 5 dp and 10 dp to pixels, truncating; at density 1.5 the values become 7
	    	// and 15 pixels.
	    	int margin = (int)(5*getResources().getDisplayMetrics().density);
	    	int textmargin = (int)(10*getResources().getDisplayMetrics().density);
	    	
	    	if(speakerDatas!=null){
	    		for(int i=0;i<speakerDatas.size();i++)
		    	{
		    		RelativeLayout relativeLayout = new RelativeLayout(SpeechMain.this);
		    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		        	layoutParams.topMargin = margin;
		        	relativeLayout.setLayoutParams(layoutParams);
		        
		        	RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		        	TextView txtView = new TextView(SpeechMain.this);
		        	relativeLayoutParams.leftMargin = margin;
		        	
		        	txtView.setLayoutParams(relativeLayoutParams);
		        	txtView.setPadding(textmargin, textmargin, textmargin, textmargin);
		        	txtView.setTextColor(getResources().getColor(R.color.black));
		        	txtView.setText(speakerDatas.get(i).name);
		        	// The tag is the speaker's index in the final list captured by the listener,
		        	// used to look the speaker up on tap.
		        	txtView.setTag(i+"");
		        	txtView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_text_back));
		        	txtView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int pos = Integer.parseInt(v.getTag().toString());
							
							speakerData = speakerDatas.get(pos);
				        	// The loader keeps only linked speakers, so for lists built there this
				        	// check always passes.
				        	if(speakerData.link){
				        		Gson gson = new Gson(); 
								String data = gson.toJson(speakerData);
	
				        		Intent intent = new Intent(SpeechMain.this,SpeakerDetail.class);
				        		intent.putExtra(ConstantData.NAME, data);
				        		startActivity(intent);
				        	}
						}
					});
		        	
		        	txtView.setId(1);
		        	relativeLayout.addView(txtView);
		        	
		        	linearProfessor.addView(relativeLayout);
		    	}
	    		return linearProfessor;
	    	}
	    	
	    	return linearProfessor;
	    }
	    
	    /**
	     * Groups the three row views found in getView; it is not attached to the row as a tag.
	     */
	    public class ViewHolder  {

	    	TextView txtTitle;
	    	TextView txtProgram;
			LinearLayout linearProfessor;
		}
	}
}
