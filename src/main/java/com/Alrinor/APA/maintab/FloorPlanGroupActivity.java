package com.Alrinor.APA.maintab;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;

import java.util.ArrayList;

/**
 * Hosts a stack of views for the floor plan tab; the last view in mArrList is the one shown, and
 * the first is the decor view of FloorPlanMain.
 */
public class FloorPlanGroupActivity extends ActivityGroup {

	/**
	 * Static, so every instance shares one stack; each onCreate replaces it with a fresh empty
	 * list.
	 */
	public static ArrayList<View> mArrList;
	/**
	 * Set in onCreate so child activities can reach the current group; a later instance overwrites
	 * it.
	 */
	public static FloorPlanGroupActivity group;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArrList = new ArrayList<View>();
		group = this;
		view = getLocalActivityManager().startActivity("InfoActivity",
				new Intent(this, FloorPlanMain.class)).getDecorView();
		addView(view);
	}

	/**
	 * Pushes v and shows it; v becomes the new top of the stack.
	 */
	public void addView(View v) {
		mArrList.add(v);
		setContentView(v);
	}

	/**
	 * Pops the top view and shows the one below; when only the root view is left, the whole group
	 * finishes instead.
	 */
	public void removeView() {
		int size = mArrList.size();
		if (size > 1) {
			mArrList.remove(size - 1);
			View v = mArrList.get(mArrList.size() - 1);
			setContentView(v);
		} else {
			this.finish();
		}
	}

	// overriding the default onBackPressed() method allows us to intercept
	// the Back Button Pressed from the Emulator or Device
	@Override
	public void onBackPressed() {
		group.removeView();
	}

	// overriding the default onKeyDown() method enables key events to be
	// intercepted by the implemented class. I have specified here, that if the
	// key event is
	// the Back Button(keycode 4) then ignore it -- thereby disabling the Back
	// Button on the Emulator or device.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed on key down so the action runs once, on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// overiding the default onKeyUp allows us to specify what action to perform
	// if a particular key event is intercepted by the class.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);

	}
}
