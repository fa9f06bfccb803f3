package com.Alrinor.APA.maintab;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.Alrinor.APA.speech.SpeechMain;

import java.util.ArrayList;

/**
 * Hosts a stack of views for the speech tab; the last view in mArrList is shown, the first is the
 * decor view of SpeechMain.
 */
public class SpeechGroupActivity  extends ActivityGroup
{
    /**
     * Static and shared by all instances; each onCreate replaces it with an empty list.
     */
    public static ArrayList<View> mArrList;
    public static SpeechGroupActivity group;
    private View view;
    
    protected void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       mArrList = new ArrayList<View>();
       group=this;
       view=getLocalActivityManager()   .startActivity("InfoActivity", 
    		   new Intent(this, SpeechMain.class)).getDecorView();
        addView(view);
    }

    
    public void addView(View v)
    {
        mArrList.add(v);
        setContentView(v);
    }
    
    public void removeView() 
    {
        // Pops and shows the view below; with one view left, finishes the group. Size 2 becomes 1
        // and shows the root.
        int size=mArrList.size(); 
        if(size>1)
        {
            mArrList.remove(size-1);
            View v = mArrList.get(mArrList.size()-1);
            setContentView(v);
        }
        else
        {
            this.finish();
        }
    }
    
    //overriding the default onBackPressed() method allows us to intercept
    //the Back Button Pressed from the Emulator or Device
    @Override
    public void onBackPressed() 
    {
        group.removeView();
    }
    
    //overriding the default onKeyDown() method enables key events to be
    //intercepted by the implemented class. I have specified here, that if the 
    // key event is 
    //the Back Button(keycode 4) then ignore it -- thereby disabling the Back 
    //Button on the Emulator or device.
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
         // Back is swallowed on key down so the action runs once, on key up.
         if (keyCode == KeyEvent.KEYCODE_BACK){return true;}
         return super.onKeyDown(keyCode, event);
    }
    //overiding the default onKeyUp allows us to specify what action to perform 
    //if a particular key event is intercepted by the class.
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
       if (keyCode == KeyEvent.KEYCODE_BACK)
       {
          this.onBackPressed();
          return true;
       }
       return super.onKeyUp(keyCode, event);

    }
}
