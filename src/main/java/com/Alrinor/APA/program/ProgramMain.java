/*
 * Shows one conference program at a time from the local database, with its title, its formatted
 * date and its events grouped into sections that expand and collapse, and lets arrows step between
 * programs. onCreate wires the bottom tab bar and the arrows, then addPrograms reads every program
 * once and LoadCurrentData builds the screen for programDatas at currentIndex. The arrow handler
 * changes currentIndex and calls LoadCurrentData again, which clears and rebuilds all group views.
 * LoadCurrentData fills eventDatas with each event's speakers, and addExpandableEventDatas turns
 * one event into rows inside its group's container, reading the shared fields eventDatas,
 * speakerDatas and linearEventDatas. Taps on events, locations and linked speakers open other
 * screens, passing the item as Gson JSON, and onDestroy detaches drawables from the view tree.
 */
package com.Alrinor.APA.program;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.Alrinor.APA.speaker.SpeakerDetail;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgramMain extends Activity implements OnClickListener{

	/**
	 * Scratch fields reused while rows are read; each list holds the parsed rows of the last query
	 * of its kind, and speakerDatas is also overwritten for each event by addExpandableEventDatas.
	 */
	private ProgramData programData;
	/**
	 * All programs in table order, filled once by addPrograms; currentIndex selects the one on
	 * screen.
	 */
	private ArrayList<ProgramData> programDatas;
	private EventData eventData;
	private ArrayList<EventData> eventDatas;
	private SpeakerData speakerData;
	private ArrayList<SpeakerData> speakerDatas;

	private TextView txtTitle;
	private TextView txtDateTime;

	private LinearLayout linearProgramGroup;
	/**
	 * One container per group heading, in heading order, and null at a break heading; the
	 * heading's index stored in its tag picks the slot.
	 */
	private LinearLayout[] linearEventDatas;
	private ImageView imgLeftArrow,imgRightArrow;

	/**
	 * Holds the first group name of each run; only its size is read, to size linearEventDatas and
	 * groupExpandFlags.
	 */
	private ArrayList<String> groupDatas;
	private String lastGroupName;
	/**
	 * True while a group's container is visible; reset to false on every rebuild because
	 * containers start hidden.
	 */
	private boolean[] groupExpandFlags;
	
	//alpha of an enabled arrow and of a dimmed one
	private int enabledAlpha = 0;
	private int dimmedAlpha = 45;
	/**
	 * Index into programDatas of the program on screen, changed only by the arrow handler.
	 */
	private int currentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        System.gc();
        Runtime.getRuntime().gc();
		setContentView(R.layout.program);
		
		ConstantData.checkCurrentActivity(this, true);
		//Create database if not created and open it
		if (ConstantData.dbAdapter == null) {
			ConstantData.dbAdapter = new ConferenceDBAdapter(this);
			ConstantData.dbAdapter.open();
		}

		// Bottom Tabs
		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		// Marks the Program tab as the selected one; the other tabs keep the background their
		// layout gives them.
		linear_bottom_Program.setBackgroundResource(R.color.tabSelectedColor);
		linear_bottom_Program.invalidate();
		linear_bottom_Program.setOnClickListener(this);

		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setOnClickListener(this);

		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linear_bottom_Speech.setOnClickListener(this);

		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);

		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDateTime = (TextView) findViewById(R.id.txtDateTime);

		imgLeftArrow = (ImageView) findViewById(R.id.imgProgramLeftArrow);
		imgLeftArrow.setOnClickListener(this);
		// The left arrow starts dimmed and without a listener because the first program is shown
		// at index 0. Its starting alpha, full as every drawable starts, is kept so later steps can
		// restore it.
		enabledAlpha = 255;
		imgLeftArrow.getBackground().setAlpha(dimmedAlpha);
		imgLeftArrow.setOnClickListener(null);

		imgRightArrow = (ImageView) findViewById(R.id.imgProgramRightArrow);
		// The right arrow starts active even when there is only one program; the bound check in
		// onClick then makes its taps do nothing.
		imgRightArrow.setOnClickListener(this);

		linearProgramGroup = (LinearLayout) findViewById(R.id.linearProgramGroup);

		// Order matters: LoadCurrentData reads programDatas at currentIndex, so addPrograms must
		// fill it first, and at least one program row is needed.
		addPrograms();
		LoadCurrentData();
	}

	/**
	 * Reads all rows of programs into programDatas and turns each datetime into display form
	 * through getDayFromDateTime; programDatas stays null when the query gives no cursor or no
	 * rows.
	 */
	private void addPrograms() {
		String sql = "select * from programs";

		//executing the query
		Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {

				// The cursor is managed only while rows are read; it is closed below whether or
				// not it had rows.
				startManagingCursor(cursor);
				programDatas = new ArrayList<ProgramData>(cursor.getCount());
				while (cursor.moveToNext()) {

					//store every value in programData
					programData = new ProgramData();
					programData.programID = cursor.getInt(cursor
							.getColumnIndex("programID"));
					programData.title = cursor.getString(cursor
							.getColumnIndex("title"));

					//get date from datetime
					String dateTime = cursor.getString(cursor.getColumnIndex("datetime"));
					programData.datetime = getDayFromDateTime(dateTime);
					programDatas.add(programData);

				}
				stopManagingCursor(cursor);
			}
			cursor.close();
		}
	}

	/**
	 * Rebuilds the whole screen for the program at currentIndex: header texts, events with their
	 * speakers, then group headings and containers. Earlier views, flags and containers are
	 * discarded, so the click tags set here index only the new eventDatas.
	 */
	private void LoadCurrentData(){

		Log.e("current Index:- ", ""+currentIndex);

		txtTitle.setText(programDatas.get(currentIndex).title);
		txtDateTime.setText(programDatas.get(currentIndex).datetime);
		// Starts empty so a null or empty cursor leaves zero events and an empty group area.
		eventDatas = new ArrayList<EventData>();
		// Events come ordered by time; the grouping passes below depend on that order.
		String sql = String.format ("SELECT * FROM %s where programID = %d ORDER BY time;", "events", programDatas.get(currentIndex).programID) ;
		Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {

				startManagingCursor(cursor);
				eventDatas = new ArrayList<EventData>(cursor.getCount());
				while (cursor.moveToNext()) {

					//store every value in eventData
					eventData = new EventData();
					eventData.eventID = cursor.getInt(cursor
							.getColumnIndex("eventID"));
					eventData.programID = cursor.getInt(cursor
							.getColumnIndex("programID"));
					eventData.title = cursor.getString(cursor
							.getColumnIndex("title"));
					eventData.time = cursor.getString(cursor
							.getColumnIndex("time"));
					eventData.location = cursor.getString(cursor
							.getColumnIndex("location"));
					eventData.shortDesc = cursor.getString(cursor
							.getColumnIndex("shortDescription"));
					eventData.longDesc = cursor.getString(cursor
							.getColumnIndex("longDescription"));
					eventData.eventGroup = cursor.getString(cursor
							.getColumnIndex("eventGroup"));
					eventDatas.add(eventData);

				}
				stopManagingCursor(cursor);
			}
			cursor.close();
		}

		int i;
		for (i = 0; i < eventDatas.size(); i++) {

			// One query per event: the speakers linked to it through events_Speaker, in ascending
			// priority.
			sql = "select * from speakers " + "WHERE speakerID IN("
					+ "select speakerID" + " from " + "events_Speaker"
					+ " WHERE eventID = " + eventDatas.get(i).eventID + ")" + " ORDER BY priority";
			cursor = ConstantData.dbAdapter.execQuery(sql, null);

			// Reset before each query so an event without speakers gets null rather than the
			// previous event's list.
			speakerDatas = null;
			if (cursor != null) {
				if (cursor.getCount() > 0) {

					startManagingCursor(cursor);
					speakerDatas = new ArrayList<SpeakerData>(
							cursor.getCount());
					while (cursor.moveToNext()) {

						//store every value in speakerData
						speakerData = new SpeakerData();
						speakerData.speakerID = cursor.getInt(cursor
								.getColumnIndex("speakerID"));
						speakerData.name = cursor.getString(cursor
								.getColumnIndex("name"));
						speakerData.imageName = cursor.getString(cursor
								.getColumnIndex("imageName"));
						speakerData.description = cursor.getString(cursor
								.getColumnIndex("description"));
						speakerData.priority = cursor.getInt(cursor
								.getColumnIndex("priority"));
						// Stored as an integer; any value above zero counts as linked, which later
						// decides whether tapping the speaker opens the detail screen.
						speakerData.link= cursor.getInt(cursor.getColumnIndex("link")) > 0;

						speakerDatas.add(speakerData);

					}
					stopManagingCursor(cursor);
				}
				cursor.close();
			}
			eventDatas.get(i).speakerDatas = speakerDatas;

		}

		groupDatas = new ArrayList<String>();
		lastGroupName = "";

		for (i = 0; i < eventDatas.size(); i++) {

			// Group headings come from runs of consecutive events, because events are read ordered
			// by time. For example, groups "A, A, B, A" give three headings: A, B and A again.
			// Names are compared trimmed here and in the pass below, so both count the same runs.
			if (!lastGroupName.equals(eventDatas.get(i).eventGroup.trim())) {

				lastGroupName = eventDatas.get(i).eventGroup.trim();
				groupDatas.add(eventDatas.get(i).eventGroup);
			}

		}
		// Both arrays are sized by the number of headings, which the second pass reproduces with
		// count.
		linearEventDatas = new LinearLayout[groupDatas.size()];
		groupExpandFlags = new boolean[groupDatas.size()];
		for (i = 0; i < groupDatas.size(); i++) {

			groupExpandFlags[i] = false;

		}

		linearProgramGroup.removeAllViews();

		LinearLayout.LayoutParams lpChild;
		TextView txtView;

		// 10 dp converted to pixels and truncated; with density 1.5 this gives 15 px, with 1.33 it
		// gives 13.
		final int margin = (int) (10 * getResources().getDisplayMetrics().density);
		int count = 0;
		// Reset so this pass detects exactly the runs the first pass counted.
		lastGroupName = "";

		for (i = 0; i < eventDatas.size(); i++) {

			if (!lastGroupName.equals(eventDatas.get(i).eventGroup.trim())) {

				lastGroupName = eventDatas.get(i).eventGroup.trim();

				lpChild = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lpChild.gravity = Gravity.CENTER_HORIZONTAL;

				// a break is shown as a plain title without expandable content
				if (eventDatas.get(i).eventGroup.equalsIgnoreCase("break")) {

					txtView = new TextView(this);
					lpChild.setMargins(margin, margin, margin, 0);
					txtView.setLayoutParams(lpChild);
					txtView.setPadding(margin, margin, margin, margin);
					txtView.setGravity(Gravity.CENTER);
					txtView.setText(eventDatas.get(i).title);
					txtView.setTextAppearance(this,
							android.R.style.TextAppearance_Medium);
					txtView.setTextColor(getResources().getColor(
							R.color.black));
					txtView.setTypeface(Typeface.DEFAULT_BOLD);
					linearProgramGroup.addView(txtView);
					// The slot still counts as a heading so count stays aligned with groupDatas;
					// the null also tells later events of this run to add nothing.
					linearEventDatas[count] = null;

				} else {

					txtView = new TextView(this);
					lpChild.setMargins(margin, margin, margin, 0);
					
					txtView.setLayoutParams(lpChild);
					txtView.setPadding(margin, margin, margin, margin);
					txtView.setGravity(Gravity.CENTER);
					txtView.setText(eventDatas.get(i).eventGroup);
					txtView
					.setBackgroundResource(R.drawable.background_content_red_text);
					// The heading's index travels in its tag, so the click handler can find its
					// container and its flag.
					txtView.setTag("" + count);
					txtView.setTextAppearance(this,
							android.R.style.TextAppearance_Medium);
					txtView.setTextColor(getResources().getColor(
							R.color.white));
					txtView.setTypeface(Typeface.DEFAULT_BOLD);
					txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.arrow_bottom, 0);
					txtView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							int count = Integer.parseInt(v.getTag()
									.toString());
							TextView txtView = (TextView) v;
							//Collapse
							if (groupExpandFlags[count]) {

								linearEventDatas[count]
								                 .setVisibility(View.GONE);
								txtView.setCompoundDrawablesWithIntrinsicBounds(
										0, 0, R.drawable.arrow_bottom, 0);
								groupExpandFlags[count] = false;

							}
							//Expand
							else {

								linearEventDatas[count]
								                 .setVisibility(View.VISIBLE);
								txtView.setCompoundDrawablesWithIntrinsicBounds(
										0, 0, R.drawable.arrow_top, 0);
								groupExpandFlags[count] = true;

							}

						}
					});
					linearProgramGroup.addView(txtView);

					LayoutParams lpExpandable = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					// The container is created, filled with the run's first event, hidden to match
					// its false flag, and added right after its heading.
					linearEventDatas[count] = new LinearLayout(this);
					linearEventDatas[count].setOrientation(LinearLayout.VERTICAL);
					linearEventDatas[count].setLayoutParams(lpExpandable);
					addExpandableEventDatas(count, i);
					linearEventDatas[count].setVisibility(View.GONE);
					linearProgramGroup.addView(linearEventDatas[count]);

				}
				// Counts break headings and normal headings alike, so after the loop count equals
				// groupDatas.size(). For groups Talks, Talks, Break, Talks, slot 0 gets two event
				// rows, slot 1 is null and slot 2 gets one row.
				count++;

			} else if (linearEventDatas[count - 1] != null) {

				// An event in the same run as the one before it is added to the container of the
				// heading just created, which is count - 1. A break run has no container, so a
				// further break in it adds nothing below the break's title.
				addExpandableEventDatas(count - 1, i);
			}

		}

	}

	/**
	 * Appends one event row to linearEventDatas[count]: time, title with short description, and
	 * location, in columns weighted 0.20, 0.55 and 0.25. When the event has speakers, a speaker
	 * row follows. index selects the event in eventDatas and becomes the title block's tag for the
	 * click.
	 */
	private void addExpandableEventDatas(int count, final int index){

		// 5 dp for outer margins and 10 dp for text padding, each converted to pixels by screen
		// density.
		final int margin = (int) (5 * getResources().getDisplayMetrics().density);
		final int textmargin = (int) (10 * getResources().getDisplayMetrics().density);

		LayoutParams eventLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout eventRow = new LinearLayout(this);
		eventRow.setLayoutParams(eventLayoutParams);

		//Add Time Event Row
		LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		// Width 0 with weights splits the row's free space: with 400 px left after margins the
		// columns get 80, 220 and 100 px.
		timeLayoutParams.weight = 0.20f;
		timeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		timeLayoutParams.setMargins(margin, margin, margin, margin);
		TextView txtTime = new TextView(this);
		txtTime.setLayoutParams(timeLayoutParams);
		txtTime.setText(eventDatas.get(index).time);
		txtTime.setTypeface(Typeface.DEFAULT_BOLD);
		txtTime.setTextColor(getResources().getColor(R.color.black));
		eventRow.addView(txtTime);

		//Add Title Event Row
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.weight = 0.55f;
		LinearLayout titleBlock = new LinearLayout(this);
		titleBlock.setOrientation(LinearLayout.VERTICAL);
		titleBlock.setLayoutParams(titleLayoutParams);
		titleBlock.setTag(index + "");
		titleBlock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tag index is read at tap time against the current eventDatas; it matches
				// because every rebuild creates new views.
				int index = Integer.parseInt(v.getTag().toString());
				eventData = eventDatas.get(index);
				Gson gson = new Gson();
				String json = gson.toJson(eventData);  
				//go to the Events Screen
				Intent intent = new Intent(ProgramMain.this, EventScreen.class);
				intent.putExtra(ConstantData.NAME, json); 
				// The program's display date is sent under INDEX next to the event's JSON.
				intent.putExtra(ConstantData.INDEX, programDatas.get(currentIndex).datetime);
				startActivity(intent);

			}
		});

		RelativeLayout titleWrapper = new RelativeLayout(this);
		LinearLayout.LayoutParams wrapperLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		wrapperLayoutParams.setMargins(margin, margin, margin, margin);
		titleWrapper.setLayoutParams(wrapperLayoutParams);

		RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout descBlock = new LinearLayout(this);
		descBlock.setOrientation(LinearLayout.VERTICAL);
		descBlock.setPadding(textmargin, textmargin, textmargin, textmargin);
		descBlock.setLayoutParams(descLayoutParams);
		descBlock.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_text_back));
		descBlock.setId(3);

		RelativeLayout.LayoutParams descTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView txtEventTitle = new TextView(this);
		descTextLayoutParams.leftMargin = margin;

		txtEventTitle.setLayoutParams(descTextLayoutParams);
		txtEventTitle.setTextColor(getResources().getColor(R.color.eventDetailColor));
		txtEventTitle.setText(eventDatas.get(index).title);
		txtEventTitle.setTypeface(Typeface.DEFAULT_BOLD);
		descBlock.addView(txtEventTitle);

		TextView txtEventDesc = new TextView(this);
		// Both text views share one layout params object, so they get the same left margin.
		descTextLayoutParams.leftMargin = margin;
		txtEventDesc.setLayoutParams(descTextLayoutParams);
		txtEventDesc.setTextColor(getResources().getColor(R.color.black));
		txtEventDesc.setText(eventDatas.get(index).shortDesc);
		descBlock.addView(txtEventDesc);

		titleWrapper.addView(descBlock);
		titleBlock.addView(titleWrapper);
		eventRow.addView(titleBlock);

		//Add Event Location Row
		RelativeLayout locationWrapper = new RelativeLayout(this);
		LinearLayout.LayoutParams locationLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		locationLayoutParams.weight = 0.25f;
		locationLayoutParams.rightMargin = margin;
		locationLayoutParams.topMargin = margin;
		locationWrapper.setLayoutParams(locationLayoutParams);
		// Tapping the location opens the floor plan screen with no extras.
		locationWrapper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				//go to the Floor Plan Screen
				Intent intent = new Intent(ProgramMain.this, FloorPlanMain.class);
				startActivity(intent);

			}
		});
		RelativeLayout.LayoutParams locationTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		TextView txtLocation = new TextView(this);
		txtLocation.setLayoutParams(locationTextLayoutParams);
		txtLocation.setGravity(Gravity.CENTER);
		txtLocation.setTextColor(getResources().getColor(R.color.black));
		txtLocation.setText(eventDatas.get(index).location);
		txtLocation.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_text_back));
		txtLocation.setId(1);
		locationWrapper.addView(txtLocation);
		eventRow.addView(locationWrapper);

		linearEventDatas[count].addView(eventRow);
		// The shared speakerDatas field now holds this event's list, null when LoadCurrentData
		// found no speakers.
		speakerDatas = eventDatas.get(index).speakerDatas;
		if(speakerDatas != null && speakerDatas.size() > 0){

			//Add Speaker Event Row
			LinearLayout.LayoutParams speakerRowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout speakerRow = new LinearLayout(this);
			speakerRow.setLayoutParams(speakerRowParams);

			//Empty spacer below the time column
			LinearLayout.LayoutParams speakerTimeParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			// Same weights as the event row, so speaker names line up under the title column.
			speakerTimeParams.weight = 0.20f;
			speakerTimeParams.gravity = Gravity.CENTER_VERTICAL;
			speakerTimeParams.setMargins(margin, margin, margin, margin);
			TextView txtSpeakerTime = new TextView(this);
			txtSpeakerTime.setLayoutParams(speakerTimeParams);
			speakerRow.addView(txtSpeakerTime);

			//Add Title Speaker Row
			LinearLayout.LayoutParams speakerTitleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			speakerTitleParams.weight = 0.55f;
			LinearLayout speakerTitleBlock = new LinearLayout(this);
			speakerTitleBlock.setOrientation(LinearLayout.VERTICAL);
			speakerTitleBlock.setLayoutParams(speakerTitleParams);

			for (int i = 0; i < speakerDatas.size(); i++) {

				RelativeLayout speakerWrapper = new RelativeLayout(this);
				LinearLayout.LayoutParams speakerItemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				speakerItemParams.setMargins(margin, margin, margin, margin);
				speakerWrapper.setLayoutParams(speakerItemParams);

				speakerData = speakerDatas.get(i);
				Gson gson = new Gson();
				// Each wrapper carries its speaker as JSON in its tag; the listener decodes that
				// on tap, so no object is kept per view.
				String json = gson.toJson(speakerData); 
				speakerWrapper.setTag(json);
				speakerWrapper.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String data = v.getTag().toString();
						Gson gson = new Gson();  
						SpeakerData speakerData = gson.fromJson(data, SpeakerData.class);
						// Taps on speakers whose link is false do nothing.
						if(speakerData.link)
						{//go to the Speaker Details Screen
							Intent intent = new Intent(ProgramMain.this, SpeakerDetail.class);
							intent.putExtra(ConstantData.NAME, data); 	//Send Speaker data to the speaker detail screen
							startActivity(intent);
						}

					}
				});

				RelativeLayout.LayoutParams speakerDescParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				LinearLayout speakerDescBlock = new LinearLayout(this);
				speakerDescBlock.setOrientation(LinearLayout.VERTICAL);
				speakerDescBlock.setPadding(textmargin, textmargin, textmargin, textmargin);
				speakerDescBlock.setLayoutParams(speakerDescParams);
				speakerDescBlock.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_text_back));
				speakerDescBlock.setId(3);

				RelativeLayout.LayoutParams speakerNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView txtSpeakerName = new TextView(this);
				speakerNameParams.leftMargin = margin;
				txtSpeakerName.setLayoutParams(speakerNameParams);
				txtSpeakerName.setTextColor(getResources().getColor(R.color.speakerTextColor));
				txtSpeakerName.setText(speakerDatas.get(i).name); 
				speakerDescBlock.addView(txtSpeakerName);

				speakerWrapper.addView(speakerDescBlock);
				speakerTitleBlock.addView(speakerWrapper);

			}
			speakerRow.addView(speakerTitleBlock);

			//Empty spacer below the location column
			LinearLayout.LayoutParams speakerEndParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			speakerEndParams.weight = 0.25f;
			speakerEndParams.gravity = Gravity.CENTER_VERTICAL;
			speakerEndParams.setMargins(margin, margin, margin, margin);
			TextView txtSpeakerEndTime = new TextView(this);
			txtSpeakerEndTime.setLayoutParams(speakerEndParams);
			speakerRow.addView(txtSpeakerEndTime);

			linearEventDatas[count].addView(speakerRow);

		}

	}

	/**
	 * Turns a value starting with yyyy-MM-dd into the weekday name, a space, a comma, a space,
	 * then dd.MM.yyyy, using the default locale. DateFormat.parse(String) reads from the start and
	 * may stop early, so trailing time text is ignored. On a ParseException the error is logged
	 * and the input is returned unchanged.
	 */
	private String getDayFromDateTime(String dateTime){

		try {

			// New format objects are made on every call.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat simpleDateFormatDisplay = new SimpleDateFormat("EEEE , dd.MM.yyyy");

			Date dt = simpleDateFormat.parse(dateTime);
			dateTime = simpleDateFormatDisplay.format(dt);

		} catch (ParseException e) {

			Log.e("Parser Error:- ", e.toString()); 

		}
		return dateTime;
	}

	//Inner Adapter Class
	public class CustomProgramAdapter extends BaseAdapter{

		/**
		 * Binds programDatas rows to the row_program layout, one row per program.
		 */
		private LayoutInflater layoutInflater = null;

		public CustomProgramAdapter() {

			layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		}
		@Override  
		public int getCount() {
			return programDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row inflates the layout once and caches its text views in a ViewHolder; a
			// recycled row takes them back from its tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.row_program, null);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			holder.txtTitle.setText(programDatas.get(position).title);
			holder.txtDateTime.setText(programDatas.get(position).datetime);

			return convertView;

		}

		public class ViewHolder {

			TextView txtTitle, txtDateTime;
			TextView txtArrow;

		}

	}
	@Override
	public void onClick(View v) {
		// Handles the bottom tabs and both arrows; each tab, the Program tab included, starts a
		// new activity for its screen.
		switch (v.getId()) {

		case R.id.linearlayout_bottom_Survey:

			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);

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
		case R.id.imgProgramLeftArrow:

			// Stepping left reloads the screen, then dims and disarms the left arrow at the first
			// program and re-arms the right arrow when not at the last. With three programs,
			// moving from 2 to 1 re-arms the right arrow and leaves the left one active.
			if(currentIndex > 0) {

				currentIndex --;
				LoadCurrentData();

				if(currentIndex == 0){
					imgLeftArrow.getBackground().setAlpha(dimmedAlpha);
					imgLeftArrow.setOnClickListener(null);
				}
				if(currentIndex < programDatas.size()-1){
					imgRightArrow.getBackground().setAlpha(enabledAlpha);
					imgRightArrow.setOnClickListener(this);
				}
			}

			break;
		case R.id.imgProgramRightArrow:

			// Mirror of the left step: with three programs, moving from 0 to 1 re-arms the left
			// arrow, and moving from 1 to 2 dims the right one and drops its listener, so it
			// ignores taps.
			if(currentIndex < programDatas.size()-1){

				currentIndex ++;
				LoadCurrentData();

				if(currentIndex > 0){
					imgLeftArrow.getBackground().setAlpha(enabledAlpha);
					imgLeftArrow.setOnClickListener(this);
				}
				if(currentIndex == programDatas.size()-1){
					imgRightArrow.getBackground().setAlpha(dimmedAlpha);
					imgRightArrow.setOnClickListener(null);
				}
			}

			break;
		default:

			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches background callbacks across the tree under RootView; any exception in the walk
		// is logged, so garbage collection is still requested afterwards.
		try {

			unbindDrawables(findViewById(R.id.RootView));

		} catch (Exception e) {

			Log.e("Error in onDestroy", e.toString());

		}
        System.gc();
        Runtime.getRuntime().gc();
	}
	/**
	 * Recurses depth first: children are visited before their parent removes them, so every
	 * descendant's background callback is cleared.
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
