/*
 * Offers a form to register a user with the conference server or to edit a stored profile. A
 * boolean preference flag chooses the mode, and in edit mode the fields and user ID are prefilled
 * from default SharedPreferences. Submit checks the email address and connectivity, then
 * RegistrationTask posts the fields to the local server if it is reachable, otherwise to the live
 * one. On a status of "1" the answer's user ID and the form values are saved back to preferences
 * and the sign-up flag is set. When opened from the login flow, the bottom tab bar is hidden and
 * cancel or success continues to HomeActivity.
 */
package com.Alrinor.APA;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrinor.APA.FloorPlan.FloorPlanMain;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.Util;
import com.Alrinor.APA.program.ProgramMain;
import com.Alrinor.APA.speaker.SpeakerMain;
import com.Alrinor.APA.speech.SpeechMain;

import org.json.JSONObject;

public class SignupActivity extends Activity implements OnClickListener {

	private EditText	edtFirstName, edtLastName, edtPlace, edtEmail, edtTitle;
	/**
	 * isLoginActivity comes from the NAME intent extra and means the screen is part of the login
	 * flow; editFlag mirrors the SIGNUP preference and selects edit mode.
	 */
	private boolean		isLoginActivity, editFlag;
	private SharedPreferences	prefs;
	/**
	 * Empty until a stored profile is loaded or the server returns an ID; it is sent only in edit
	 * mode.
	 */
	private String		userID = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signup);

		ConstantData.checkCurrentActivity(this, false);
		
		isLoginActivity = getIntent().getBooleanExtra(ConstantData.NAME, false);
		if(isLoginActivity)
		{
			// Hides the tab bar so that the login flow can only leave through Cancel or a
			// successful submit.
			findViewById(R.id.tabIncluded_Bottom).setVisibility(View.GONE);
		}
		

		//Get preference singleton instance
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtLastName = (EditText) findViewById(R.id.edtLastName);
		edtPlace = (EditText) findViewById(R.id.edtPlace);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		
		// The SIGNUP flag is set only after a successful submit, so a stored profile exists
		// exactly when it is true.
		editFlag = prefs.getBoolean(ConstantData.SIGNUP, false);
		if(editFlag)
		{
			edtFirstName.setText(prefs.getString(ConstantData.FIRSTNAME, ""));
			edtLastName.setText(prefs.getString(ConstantData.LASTNAME, ""));
			edtPlace.setText(prefs.getString(ConstantData.PLACE, ""));
			edtEmail.setText(prefs.getString(ConstantData.EMAIL,""));
			edtTitle.setText(prefs.getString(ConstantData.TITLE,""));
			userID = prefs.getString(ConstantData.USER_ID,"");
		}

		TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// In the login flow, Cancel still advances to HomeActivity; otherwise it just
				// closes this screen.
				if(isLoginActivity)
					startActivity(new Intent(SignupActivity.this,HomeActivity.class));
				finish();
			}
		});
		
		TextView txtSubmit = (TextView) findViewById(R.id.txtSubmit);
		txtSubmit.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Uses the platform email pattern; an invalid address stops the submission before
				// any network check is made.
				if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) 
				{
					Toast.makeText(SignupActivity.this, getResources().getString(R.string.Please_Enter_valid_Email), Toast.LENGTH_LONG).show();
				}
				else 
				{
					if (ConstantData.checkConnection()) 
					{
						new RegistrationTask().execute();
					}
					else
						Toast.makeText(SignupActivity.this, getResources().getString(R.string.No_internet_connection), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		LinearLayout linear_bottom_Program = (LinearLayout) findViewById(R.id.linearlayout_bottom_Program);
		linear_bottom_Program.setOnClickListener(this);

		LinearLayout linear_bottom_Speaker = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speaker);
		linear_bottom_Speaker.setOnClickListener(this);

		LinearLayout linear_bottom_Speech = (LinearLayout) findViewById(R.id.linearlayout_bottom_Speech);
		linear_bottom_Speech.setOnClickListener(this);
		
		LinearLayout linear_bottom_FloorPlan = (LinearLayout) findViewById(R.id.linearlayout_bottom_FloorPlan);
		linear_bottom_FloorPlan.setOnClickListener(this);

		LinearLayout linear_bottom_Survey = (LinearLayout) findViewById(R.id.linearlayout_bottom_Survey);
		linear_bottom_Survey.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.linearlayout_bottom_Survey:
			{
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				break;
			}
		case R.id.linearlayout_bottom_Program:
			{

				Intent intent = new Intent(this, ProgramMain.class);
				startActivity(intent);
				break;
			}
		case R.id.linearlayout_bottom_Speaker:
			{
				Intent intent = new Intent(this, SpeakerMain.class);
				startActivity(intent);
				break;
			}

		case R.id.linearlayout_bottom_Speech:
			{
				Intent intent = new Intent(this, SpeechMain.class);
				startActivity(intent);
				break;
			}
		case R.id.linearlayout_bottom_FloorPlan:
			{
				Intent intent = new Intent(this, FloorPlanMain.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * Runs the request off the UI thread behind a progress dialog; dismissing that dialog cancels
	 * the task.
	 */
	private class RegistrationTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnDismissListener
	{
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() 
		{
			dialog = new ProgressDialog(SignupActivity.this);
			dialog.setTitle(getString(R.string.processing_Title));
			dialog.setMessage(getString(R.string.processing_Request));
			dialog.setOnDismissListener(this);
			dialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) 
		{
			String result = "";
			// Stays empty if no server is chosen or the request fails; the empty string then fails
			// JSON parsing in onPostExecute.
			String mainURL = "";
			
			// Prefer the local server when it is reachable
			if(ConstantData.isConnectedToServer(ConstantData.testURLLocal, 1000))
			{
				mainURL = ConstantData.testURLLocal;
			}
			else
				mainURL = ConstantData.testURLLive;
			
			String postReceiverUrl = mainURL + ConstantData.RegistrationURL;
			
			// Form values go out as named POST parameters, together with the device ID from
			// ConstantData.
			Bundle bundle = new Bundle();
			
			bundle.putString("title", edtTitle.getText().toString());
			bundle.putString("firstName", edtFirstName.getText().toString());
			bundle.putString("lastName", edtLastName.getText().toString());
			bundle.putString("place", edtPlace.getText().toString());
			bundle.putString("email", edtEmail.getText().toString());
			bundle.putString("deviceId", ConstantData.deviceID);
			
			// Edit mode switches to the profile-edit endpoint and adds the stored user ID;
			// registration sends no ID.
			if(editFlag)
			{
				postReceiverUrl = mainURL + ConstantData.EditProfileURL;
				bundle.putString("userID", userID);
			}
			
			Log.e("URL:- ", postReceiverUrl);
			try 
			{
				result = Util.openUrl(postReceiverUrl, "POST", bundle);
				Log.e("Reg. Response:- ", result);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			// On an exception, "" is returned, which leads to the error toast after the failed
			// parse.
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// Dismissing the dialog fires onDismiss and cancel(true), but by this point the task
			// has already finished.
			dialog.dismiss();
			try
			{
				// JSON Object
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("status");
				// Read before the status is checked, so an answer missing "userID" throws and
				// shows the error toast even when the status is "1".
				userID = obj.getString("userID");
				
				if(status.equals("1"))
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(ConstantData.FIRSTNAME, edtFirstName.getText().toString());
					editor.putString(ConstantData.LASTNAME, edtLastName.getText().toString());
					editor.putString(ConstantData.PLACE, edtPlace.getText().toString());
					editor.putString(ConstantData.EMAIL, edtEmail.getText().toString());
					editor.putString(ConstantData.TITLE, edtTitle.getText().toString());
					editor.putBoolean(ConstantData.SIGNUP, true);
					editor.putString(ConstantData.USER_ID, userID);
					// commit writes synchronously, so the new values are stored before this screen
					// finishes.
					editor.commit();
					
					if(editFlag)
						Toast.makeText(SignupActivity.this, getString(R.string.Edit_Profile_Successfully), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(SignupActivity.this, getString(R.string.User_Signup_Successfully), Toast.LENGTH_SHORT).show();
					
					if(isLoginActivity)
						startActivity(new Intent(SignupActivity.this,HomeActivity.class));
					
					finish();	
				}
				else
					Toast.makeText(SignupActivity.this, getString(R.string.Error_in_Signup), Toast.LENGTH_SHORT).show();				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Covers unparsable or empty responses and missing fields alike with the same
				// sign-up error message.
				Toast.makeText(SignupActivity.this, getString(R.string.Error_in_Signup), Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}

		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			// When the user dismisses the dialog early, cancel(true) means AsyncTask calls
			// onCancelled instead of onPostExecute, so no result is saved.
			cancel(true);
		}
	}
}
