/*
 * Shows the speakers stored in the local "speakers" table that have link = 1, ordered by priority,
 * as a list with a name, a description and an image on each row. onCreate highlights the speaker
 * tab, wires the five bottom tabs to onClick and opens the shared ConstantData.dbAdapter if it is
 * still null. It then fills speakerDatas through addSpeakerDatas and attaches CustomSpeakerAdapter
 * only when at least one row was read. Tapping a row converts that SpeakerData to JSON with Gson
 * and opens SpeakerDetail with it. onDestroy walks the view tree from RootView to detach drawables
 * and remove child views.
 */
package com.Alrinor.APA.speaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.SpeakerData;
import com.Alrinor.APA.data.Stamp_BitmapManager;
import com.Alrinor.APA.database.ConferenceDBAdapter;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speech.SpeechMain;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class SpeakerMain extends Activity implements View.OnClickListener
{
	//Custom Adapter which will populate in the list
	public class CustomSpeakerAdapter extends BaseAdapter 
	{
		private LayoutInflater layoutInflater;

		/**
		 * The inflater comes from the enclosing activity's system services, so the adapter can
		 * only be built inside a live SpeakerMain.
		 */
		public CustomSpeakerAdapter() 
		{
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * onCreate sets this adapter only after it checks that speakerDatas is non-null and
		 * non-empty, so the size is read from a filled list.
		 */
		public int getCount() 
		{
			return speakerDatas.size();
		}

		/**
		 * The row click listener reads speakerDatas by position itself, so it does not depend on
		 * getItem or getItemId.
		 */
		public Object getItem(int position) 
		{
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		//Viewholder object for the row views
		public class ViewHolder 
		{
			ImageView img_Speaker;
			TextView txtDesc;
			TextView txtName;
		}

		/**
		 * Each call inflates a new row_speaker view, fills its name and description, and then
		 * picks the image source from the speaker's imageName.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = new ViewHolder();
			//inflate the layout
			convertView = layoutInflater.inflate(R.layout.row_speaker, null);
			//fill the data into the list item
			holder.img_Speaker = (ImageView) convertView.findViewById(R.id.img_Speaker);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			// A ", " is appended to the name, so "Ann" is shown as "Ann, " ahead of the
			// description text.
			holder.txtName.setText(speakerDatas.get(position).name+", ");
			holder.txtDesc.setText(speakerDatas.get(position).description);
			
			/**Checking the image if it is already stored locally than getting thumbnail of the image
			 * and if image is not stored than loading/downloading the image from Web server
			 */ 
			if (!speakerDatas.get(position).imageName.equalsIgnoreCase("noImage"))
			{
				String fileName = speakerDatas.get(position).imageName;
				int strindexOfImageName = fileName.indexOf('.');
				// The part before the first '.' is kept and ".jpg" appended, so "a.png" is looked
				// up as "a.jpg"; a name with no '.' is kept whole.
				String strfilename = strindexOfImageName == -1 ? fileName : fileName.substring(0, strindexOfImageName);
				// Cached speaker images are read from the HomeActivity.direct folder under the
				// normalized .jpg name.
				File mypath=new File(HomeActivity.direct,strfilename+".jpg");
				
				if (mypath.exists())
				{
					 // A zero-length file counts as not cached, so the image is requested from the
					 // server as if the file were absent.
					 if (mypath.length() > 0)
					 {
						try
						{
							Log.e("mypath", mypath.toString());
							// The file is decoded at full size; any failure is only logged, and
							// the row keeps no image.
							FileInputStream fi = new FileInputStream(mypath);
						 	Bitmap thumbnail = BitmapFactory.decodeStream(fi);
						 	fi.close();
						 	holder.img_Speaker.setImageBitmap(thumbnail);
						}
						catch (Exception ex)
						{
							Log.e("getThumbnail() on internal storage", ex.getMessage());
						}
					}
					else
					{
						// The download URL uses the full original fileName, including its own
						// extension, and asks for an 80 by 80 image.
						Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.speakerImageURL + fileName, holder.img_Speaker,80,80);
					}	
				}
				else
				{
					Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.speakerImageURL + fileName, holder.img_Speaker,80,80);
				}
			}
						
			return convertView;
		}
	}

	/**
	 * Stays null when the query returns no rows, which is why onCreate checks it before creating
	 * the adapter.
	 */
	private ArrayList<SpeakerData> speakerDatas;
	/**
	 * Scratch record: addSpeakerDatas reuses it for every row it reads, and the click listener
	 * later sets it to the tapped speaker.
	 */
	private SpeakerData speakerData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.speaker);
		
		ConstantData.checkCurrentActivity(this,true);
		
		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linear_bottom_Program.setOnClickListener(this);
		
		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setBackgroundResource(R.color.tabSelectedColor);
		linear_bottom_Speaker.invalidate();
	
		linear_bottom_Speaker.setOnClickListener(this);
		
		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linear_bottom_Speech.setOnClickListener(this);
		
		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);
		
		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(this);
				
		//Creating a connection to database 
		if (ConstantData.dbAdapter == null)
		{
			ConstantData.dbAdapter = new ConferenceDBAdapter(SpeakerMain.this);
			ConstantData.dbAdapter.open();
		}
		
		ListView lstSpeaker = (ListView) findViewById(R.id.lstSpeaker);
				
		lstSpeaker.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id)
			{
				// List positions match indexes in speakerDatas because the adapter shows the list
				// in its own order.
				speakerData = speakerDatas.get(pos);
				Gson gson = new Gson();
				String data = gson.toJson(speakerData);
				Intent intent = new Intent(SpeakerMain.this,SpeakerDetail.class);
				// SpeakerDetail receives the speaker as a JSON string under ConstantData.NAME.
				intent.putExtra(ConstantData.NAME, data);
				startActivity(intent);
			}
		});
		
		addSpeakerDatas();
		
		//Adding the data to the custom adapter
		if (speakerDatas != null && speakerDatas.size() > 0)
			lstSpeaker.setAdapter(new CustomSpeakerAdapter());
	}

	//Loading all the speaker records in arraylist
	private void addSpeakerDatas()
	{
		// Only rows with link = 1 are read, in ascending priority; priorities 3, 1, 2 are listed
		// as 1, 2, 3.
		String sql = "select * from speakers where link = 1 ORDER BY priority";
		Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
		if (cursor != null) 
		{
			if (cursor.getCount() > 0)
			{
				// The cursor is handed to the activity while rows are read and released before it
				// is closed, so the activity does not keep tracking a closed cursor.
				startManagingCursor(cursor);
				speakerDatas = new ArrayList<SpeakerData>(cursor.getCount());
				while (cursor.moveToNext())
				{
					speakerData = new SpeakerData();
					speakerData.speakerID =  cursor.getInt(cursor.getColumnIndex("speakerID"));
					speakerData.name =  cursor.getString(cursor.getColumnIndex("name"));
					speakerData.imageName =  cursor.getString(cursor.getColumnIndex("imageName"));
					speakerData.description =  cursor.getString(cursor.getColumnIndex("description"));
					speakerData.priority =  cursor.getInt(cursor.getColumnIndex("priority"));
					// The query already limits rows to link = 1, so this flag is true for every
					// speaker loaded here.
					speakerData.link = cursor.getInt(cursor.getColumnIndex("link")) > 0;
					speakerDatas.add(speakerData);
				}
				stopManagingCursor(cursor);
			}
			cursor.close();
		}
	}

	//Click Listener for each tab in bottom tab container
	public void onClick(View v)
	{
		// Each tab starts a new activity, and the speaker tab starts a new SpeakerMain even when
		// this screen is already shown.
		switch (v.getId()) 
		{
			case R.id.linearlayout_bottom_Survey:
				{
					Intent intent = new Intent(SpeakerMain.this,HomeActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.linearlayout_bottom_Program:
				{
					Intent intent = new Intent(SpeakerMain.this,ProgramMain.class);
					startActivity(intent);
				}
				break;
			case R.id.linearlayout_bottom_Speaker:
				{
					Intent intent = new Intent(SpeakerMain.this,SpeakerMain.class);
					startActivity(intent);
				}
				break;
			case R.id.linearlayout_bottom_Speech:
				{
					Intent intent = new Intent(SpeakerMain.this,SpeechMain.class);
					startActivity(intent);
				}
				break;
			case R.id.linearlayout_bottom_FloorPlan:
				{
					Intent intent = new Intent(SpeakerMain.this,FloorPlanMain.class);
					startActivity(intent);
				}
				break;
	    }
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// If RootView or any other step fails, the error is only logged, so destruction and the
		// garbage collection requests still go ahead.
		try
	    {
	        unbindDrawables(findViewById(R.id.RootView));
	    }
	    catch(Exception e)
	    {
	        Log.e("Error in onDestroy",e.toString());
	    }
	    
	    System.gc();
	    Runtime.getRuntime().gc();
	}
	
	//Recursive function to remove the content/resources from the view/object
    private void unbindDrawables(View view)
    {
        // Clearing the callback detaches the background drawable from its view. Each child's
        // subtree is handled before the group's children are removed.
        if (view.getBackground() != null)
        {
        	view.getBackground().setCallback(null);
        }
        
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
