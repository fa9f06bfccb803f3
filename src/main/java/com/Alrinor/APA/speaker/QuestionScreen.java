/*
 * Lets a user type a question for one speaker and post it to the server. onCreate reads the
 * speaker id from the launching intent and the stored user id from default shared preferences.
 * Submit checks that the text is not empty and that ConstantData.checkConnection() passes, then
 * starts AskQuestionTask. The task shows a progress dialog, checks that the server answers, posts
 * the form in the background, and reports the outcome in a toast. The screen closes only on
 * success. The reachable field is written by the background step and read in onPostExecute to pick
 * the message for an empty reply.
 */
package com.Alrinor.APA.speaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrinor.APA.R;
import com.Alrinor.APA.data.ConstantData;
import com.Alrinor.APA.data.Util;

import org.json.JSONObject;

public class QuestionScreen extends Activity {

	/**
	 * Speaker id taken from the int extra under ConstantData.NAME; it is 0 when the extra is
	 * absent.
	 */
	private int speakerID;
	/**
	 * Empty string when no user id is stored in preferences; it is still sent as it is.
	 */
	private String userID;
	private EditText edtQuestion;
	private InputMethodManager imm;
	/**
	 * Set by doInBackground before any request is made; onPostExecute reads it to tell an
	 * unreachable server from a failed request.
	 */
	private boolean reachable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_screen);

		speakerID = getIntent().getIntExtra(ConstantData.NAME, 0);
		userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(ConstantData.USER_ID, "");

		// Initialize Keyboard
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// initialize widgets
		edtQuestion = (EditText) findViewById(R.id.edtQuestion);

		LinearLayout linearQuestion = (LinearLayout) findViewById(R.id.linearQuestion);
		// Tapping anywhere in the question block focuses the edit box and raises the soft
		// keyboard, so the whole block acts as the input target.
		linearQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					edtQuestion.requestFocus();
					imm.showSoftInput(edtQuestion, 0);
				} catch (Exception error) {
					Log.i("Error Showing Keyboard:- ", error.toString());
					System.out.println("Error Showing Keyboard:- " + error.toString());
				}
			}
		});

		TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView txtSubmit = (TextView) findViewById(R.id.txtSubmit);
		txtSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty string is rejected here; text of spaces only, such as "   ",
				// passes and is sent.
				if (TextUtils.isEmpty(edtQuestion.getText().toString())) {
					Toast.makeText(QuestionScreen.this, getResources().getString(R.string.Question_Can_not_be_blank), Toast.LENGTH_LONG).show();
				} else {
					// Checks device connectivity before starting the task; whether the server
					// itself answers is checked separately inside the task.
					if (ConstantData.checkConnection()) {
						new AskQuestionTask().execute();
					} else {
						Toast.makeText(QuestionScreen.this, getResources().getString(R.string.No_internet_connection), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * The task also listens to its own progress dialog, so dismissing that dialog cancels the
	 * request.
	 */
	private class AskQuestionTask extends AsyncTask<Void, Void, String> implements OnDismissListener {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(QuestionScreen.this);
			dialog.setTitle(QuestionScreen.this.getString(R.string.processing_Title));
			dialog.setMessage(QuestionScreen.this.getString(R.string.processing_Request));
			// When the user dismisses the dialog, for example with the back key, cancel(true) is
			// called. The normal dismiss in onPostExecute also reaches onDismiss, but only after
			// the result has been handled.
			dialog.setOnDismissListener(this);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			reachable = ConstantData.isConnectedToServer(ConstantData.testURLLocal, 1000);
			String response = "";
			if (reachable) {
				String questionURL = ConstantData.testURLLocal + ConstantData.AskQuestionURL;
				Bundle bundle = new Bundle();
				// Ids are sent as strings, so a speakerID of 42 becomes "42".
				bundle.putString("speakerID", "" + speakerID);
				bundle.putString("userID", "" + userID);
				bundle.putString("question", edtQuestion.getText().toString());
				bundle.putString("deviceId", ConstantData.deviceID);
				try {
					// Any exception from the request is caught and leaves response empty. Because
					// reachable is true at this point, onPostExecute reports that empty response
					// as a sending failure.
					response = Util.openUrl(questionURL, "POST", bundle);
					Log.e("Reg. Response:- ", response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the result is handled, so it closes on every path.
			dialog.dismiss();
			try {
				// An empty result is the event-day restriction when the server was unreachable,
				// and a failed request when it was reached.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObj = new JSONObject(result);
					// Only status "1" (case-insensitive) counts as success and closes the screen;
					// a missing status throws and counts as a failure below.
					if (jsonObj.getString("status").equalsIgnoreCase("1")) {
						Toast.makeText(QuestionScreen.this, getResources().getString(R.string.Question_Sent_Successfully), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(QuestionScreen.this, getResources().getString(R.string.Question_Sending_Failed), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(QuestionScreen.this, getResources().getString(reachable ? R.string.Question_Sending_Failed : R.string.This_function_is_only_available_for_Event_Day),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(QuestionScreen.this, getResources().getString(R.string.Question_Sending_Failed), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// cancel(true) may interrupt the background thread; a task cancelled before it
			// finishes does not run onPostExecute.
			cancel(true);
		}

	}

}
