/*
 * Shows the key slide images for one event as a two-column table, using the event id and title
 * passed in the intent. onCreate highlights the speech tab, wires the bottom tabs, shows the title
 * and calls getImagesList. If the id cannot be parsed or the table cannot be built, the error is
 * only logged. getImagesList reads image names for the event through ConstantData.dbAdapter, which
 * must already be open. Each cell takes half the screen width and loads a local .jpg, scaled with
 * getResizedBitmapHeight and decodeSampledBitmapFromResource, or downloads it through
 * Stamp_BitmapManager. Tapping a slide opens KeySlides_Zoom with every name, the title and the
 * tapped index.
 */
package com.Alrinor.APA.speech;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.HomeActivity;
import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.Stamp_BitmapManager;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;

import java.io.File;
import java.io.FileInputStream;

public class KeySlides extends Activity implements View.OnClickListener
{
	/**
	 * One view per slide, at the same index as its name in imageNames.
	 */
	private ImageView[] imgKeySlides;
	/**
	 * Slide image names in query order. The whole array goes to KeySlides_Zoom on every tap, so
	 * the tag index still points to the right name.
	 */
	private String[] imageNames;
	private int eventID;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.keyslides);
		
		// The garbage collector is asked to run before the slide bitmaps are decoded.
		System.gc();
		Runtime.getRuntime().gc();
		
		ConstantData.checkCurrentActivity(this,false);
		
		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linear_bottom_Program.setOnClickListener(this);
		
		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setOnClickListener(this);
		
		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linear_bottom_Speech.setBackgroundResource(R.color.tabSelectedColor);
		linear_bottom_Speech.invalidate();
		
		linear_bottom_Speech.setOnClickListener(this);
		
		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);
		
		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(this);
				
		title = getIntent().getStringExtra(ConstantData.TITLE);
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(title);
	
		try
		{
			// The event id arrives as a String extra. A missing or non-numeric value makes
			// parseInt throw, and the catch below leaves the table as the layout defines it.
			eventID = Integer.parseInt(getIntent().getStringExtra(ConstantData.NAME));
			getImagesList();
		}
		catch(Exception e)
		{
			Log.e("Error:- ", e.toString());
		}
		
		TextView txtAbstracts = (TextView)findViewById(R.id.txtAbstracts);
		txtAbstracts.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Finishing first takes this screen off the back stack before SpeechMain starts.
				finish();
				Intent intent = new Intent(KeySlides.this, SpeechMain.class);
				startActivity(intent);
			}
		});
	}
	
	private void getImagesList()
	{
		// eventID is an int, so only digits are joined into the query.
		String sql = "select * from keySlides where eventID = " + eventID;
		Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
		if (cursor != null) 
		{
			if (cursor.getCount() > 0)
			{
				startManagingCursor(cursor);
				//Clearing table rows
				TableLayout tblCategory= (TableLayout)findViewById(R.id.tblKeySlides);
				// Existing rows are cleared only when the event has slides; with no rows the table
				// is left untouched.
				tblCategory.removeAllViews();
				
				imageNames = new String[cursor.getCount()];
				int count = 0;
				while (cursor.moveToNext())
				{
					imageNames[count] = cursor.getString(cursor.getColumnIndex("imageName"));
					count++;
				}
				// Each column is half the screen width; a 480-pixel-wide screen gives 240-pixel
				// columns.
				int width = ConstantData.width / 2;
				TableRow.LayoutParams lpColumn = new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT);
				
				imgKeySlides = new ImageView[imageNames.length];
				// This first row is replaced at i = 0 before anything is added to it, because
				// index 0 always starts a new row.
				TableRow trCategory = new TableRow(this);

				for (int i= 0;i<imageNames.length;i++)
				{
					// Even indexes start rows, so five slides form the rows (0,1), (2,3) and (4,
					// padding).
					if (i%2 == 0)
					{
						// Creating a new row
						trCategory = new TableRow(this);
						TableRow.LayoutParams lpRow = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						trCategory.setLayoutParams(lpRow);
					}
					
					RelativeLayout relativeLayout = new RelativeLayout(this);
					relativeLayout.setLayoutParams(lpColumn);
				
					// Each slide gets its own layout params, so the height set below is its own.
					RelativeLayout.LayoutParams lpImageChild = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					lpImageChild.addRule(RelativeLayout.CENTER_IN_PARENT);
					lpImageChild.setMargins(10, 10, 10, 10);
					
					imgKeySlides[i] = new ImageView(this);
					imgKeySlides[i].setLayoutParams(lpImageChild);
					// Every slide uses id 1 and every zoom badge uses id 2. The badge's alignment
					// rules are resolved inside its own RelativeLayout cell, where these ids do
					// not clash.
					imgKeySlides[i].setId(1);
					// The index is stored as a String tag and parsed back in the click handler.
					imgKeySlides[i].setTag(""+i);
					
					if (!imageNames[i].equalsIgnoreCase("noImage"))
					{
						String fileName = imageNames[i];
						int strindexOfImageName = fileName.indexOf('.');
						String strfilename = strindexOfImageName == -1 ? fileName : fileName.substring(0, strindexOfImageName);
						File mypath=new File(HomeActivity.direct,strfilename+".jpg");
						
						if (mypath.exists())
						{
							 if (mypath.length() > 0)
							 {
								try
								{
									Log.e("mypath", mypath.toString());
						
									// The height keeps the image's aspect ratio at the column
									// width; an 800x600 file in a 240-pixel column gives 180.
									int resizeHeight = getResizedBitmapHeight(mypath.getAbsolutePath(), width);
									
									// The view keeps this params object, so changing its height
									// after setLayoutParams still applies when the view is laid
									// out.
									lpImageChild.height = resizeHeight;
									
									imgKeySlides[i].setImageBitmap(decodeSampledBitmapFromResource(mypath.getAbsolutePath(), width, resizeHeight));
								}
								catch (Exception ex)
								{
									Log.e("getThumbnail() on internal storage", ex.getMessage());
								}
							}
							else
							{
								// A zero-length or missing file is downloaded instead, at column
								// width and 100 pixels high.
								Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgKeySlides[i],width,100);
							}	
						}
						else
						{
							Stamp_BitmapManager.INSTANCE.loadBitmap(ConstantData.testURLLive + ConstantData.keyslideImageURL + fileName, imgKeySlides[i],width,100);
						}
					}
					imgKeySlides[i].setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View paramView)
						{
							int index = Integer.parseInt(paramView.getTag().toString());
							Intent objectIntent = new Intent(KeySlides.this,KeySlides_Zoom.class);
							objectIntent.putExtra(ConstantData.NAME, imageNames);
							objectIntent.putExtra(ConstantData.TITLE, title);
							objectIntent.putExtra(ConstantData.INDEX, index);
							startActivity(objectIntent);
						}
					});
					relativeLayout.addView(imgKeySlides[i]);
					
					ImageView imageView = new ImageView(this);
					LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_TOP, imgKeySlides[i].getId());
					lp.addRule(RelativeLayout.ALIGN_RIGHT, imgKeySlides[i].getId());
					
					imageView.setLayoutParams(lp);
					imageView.setBackgroundResource(R.drawable.zoom);
					imageView.setId(2);
					
					// The zoom badge is added only for slides that have an image.
					if (!imageNames[i].equalsIgnoreCase("noImage"))
					relativeLayout.addView(imageView);

					trCategory.addView(relativeLayout);
					//Padding the last row with an empty column
					if (i == imageNames.length-1 && i%2 ==0)
					{
						relativeLayout = new RelativeLayout(this);
						relativeLayout.setLayoutParams(lpColumn);
						trCategory.addView(relativeLayout);
					}
					//Adding a table row
					if (i%2==0)
					{
						tblCategory.addView(trCategory,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}
				stopManagingCursor(cursor);
			}
			cursor.close();
		}
	}
	
	//Click Listener for each tab in bottom tab container
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.linearlayout_bottom_Survey:
				{
					Intent intent = new Intent(KeySlides.this,HomeActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.linearlayout_bottom_Program:
				{
					Intent intent = new Intent(KeySlides.this,ProgramMain.class);
					startActivity(intent);
				}
				break;
			case R.id.linearlayout_bottom_Speaker:
				{
					Intent intent = new Intent(KeySlides.this,SpeakerMain.class);
					startActivity(intent);
				}
				break;
			case R.id.linearlayout_bottom_Speech:
				{
					Intent intent = new Intent(KeySlides.this,SpeechMain.class);
					startActivity(intent);
				}
				break;
			case R.id.linearlayout_bottom_FloorPlan:
				{
					Intent intent = new Intent(KeySlides.this,FloorPlanMain.class);
					startActivity(intent);
				}
				break;
	    }
	}
	
	/**
	 * Errors while unbinding are only logged, and garbage collection is still requested
	 * afterwards.
	 */
	protected void onDestroy() 
	{
		super.onDestroy();
		
		try {
			unbindDrawables(findViewById(R.id.RootView));
		} catch (Exception e) {
			Log.e("Error in onDestroy", e.toString());
		}

		System.gc();
		Runtime.getRuntime().gc();
	}

	// Recursive function to remove the content/resources from the view/object
	private void unbindDrawables(View view) 
	{
		// Children are unbound depth-first before their parent group empties itself.
		if (view.getBackground() != null) 
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) 
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Decodes the whole image only to read its size, then returns widthFixValue divided by
	 * width/height, with the fraction dropped. For example, a 1000x700 image at 240 gives 168. If
	 * the file cannot be opened or decoded, widthFixValue is returned, which makes a square cell.
	 */
	public static int getResizedBitmapHeight(String pathName, int widthFixValue)
	{
		try
		{
			FileInputStream fi = new FileInputStream(pathName);
		 	Bitmap bitmap  = BitmapFactory.decodeStream(fi);
		 	fi.close();
		 			 	
		 	int width = bitmap.getWidth();
		    int height = bitmap.getHeight();

		    float bitmapRatio = (float)width / (float) height;
		    float editableHeight = widthFixValue / bitmapRatio;
		    
		    bitmap.recycle();
		    
		    return (int)editableHeight;
		}
		catch(Exception e)
		{
			return widthFixValue;
		}
	}
	
	/**
	 * Decodes twice. The first pass reads only the image's dimensions; the second decodes it using
	 * the sample size worked out from them. For a 1600x1200 file requested at 240x180, both ratios
	 * round to 7, so the sample size is 7.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String myPath, int reqWidth, int reqHeight) 
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(myPath, options);

		//Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		//Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(myPath, options);
	}
	
	/**
	 * Returns 1 when the image already fits inside the requested size. Otherwise each dimension is
	 * divided by its requested size, rounded to the nearest whole number, and the smaller result
	 * is kept. An 800x600 image requested at 240x180 gives round(3.33) = 3 for both, so the result
	 * is 3.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options  options, int reqWidth, int reqHeight) 
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ((height > reqHeight) || (width > reqWidth)) 
		{
			// Calculate ratios of height and width to requested height and width
		    final int heightRatio = Math.round((float) height / (float) reqHeight);
		    final int widthRatio = Math.round((float) width / (float) reqWidth);

		    // Choose the smallest ratio as inSampleSize value, this will guarantee
		    // a final image with both dimensions larger than or equal to the
		    // requested height and width.
		    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
