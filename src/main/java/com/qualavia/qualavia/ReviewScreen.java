/*
 * Collects a reviewer name and comments, checks each field as it is typed, and sends both as an
 * email through a chooser. Two validation flags gate the send button, which is enabled only when
 * both fields pass. The name field is prefilled from the device owner's profile. The stored
 * appLanguage preference picks Kannada or English labels, and the menu can switch it or open the
 * keyboard download page. When the chooser returns, the screen reports RESULT_OK and finishes.
 */
package com.qualavia.qualavia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ReviewScreen extends Activity {

	private Button send;
	private Toast t;
	private EditText name;
	private EditText comments;
	/**
	 * Index 0 is the name and index 1 the comments; 1 means valid and 0 not.
	 */
	private int validationFlags[];

	// To refresh all the textViews in the layout depending on the language setting
	public void refreshLanguage() {
		
		// Three parallel arrays read with the same index, so they must keep the same length and
		// order.
		int textViewIds[]={
				R.id.reporterNameLabel,
				R.id.commentsLabel,				
				R.id.sendBtn};
		int textViewStringsEnglish[]={
				R.string.reporterNameLabelString,
				R.string.commentsLabelString,				
				R.string.sendButtonString};
		int textViewStringsKannada[]={
				R.string.reporterNameLabelStringKannada,
				R.string.commentsLabelStringKannada,
				R.string.sendButtonStringKannada};
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Only "ka" selects Kannada; "en", the "na" default and any other value fall to English.
		String appLanguage = settings.getString("appLanguage", "na");
		if (appLanguage.equals("ka")) {
			
			for (int i=0;i<textViewIds.length;i++)
			{
				TextView textView=(TextView)findViewById(textViewIds[i]);
				textView.setText(getString(textViewStringsKannada[i]));
			}
		} else {
			for (int i=0;i<textViewIds.length;i++)
			{
				TextView textView=(TextView)findViewById(textViewIds[i]);
				textView.setText(getString(textViewStringsEnglish[i]));
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_screen);

		validationFlags = new int[2];
		send = (Button) findViewById(R.id.sendBtn);
		// The comments flag starts at 0, so the button stays off even with a prefilled name until
		// comments text passes validation.
		send.setEnabled(false);
		name = (EditText) findViewById(R.id.editText1);
		comments = (EditText) findViewById(R.id.editText2);
		refreshLanguage();

		// Get the name of the phone owner from the profile

		final String[] SELF_PROJECTION =
				new String[] {
				ContactsContract.Profile._ID,
				ContactsContract.Profile.DISPLAY_NAME,
		};
		Cursor cursor;
		String ownerUsername="";
		// Only run the profile query on ice cream sandwich and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cursor = getContentResolver()
					.query(ContactsContract.Profile.CONTENT_URI, SELF_PROJECTION, null, null, null);
			// A cursor with no rows is closed and nulled so the read below is skipped and the name
			// stays empty.
			if (cursor != null && cursor.getCount() > 0)
				cursor.moveToFirst();
			else if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (cursor != null) {
				// Column 1 is DISPLAY_NAME, per the order in SELF_PROJECTION.
				ownerUsername=cursor.getString(1);
				cursor.close();
			}
		}


		//since its a case of the EditText being deafult set, we need to set the textvalidator flag for it here
		if (name!=null){
			// Prefill the name with the owner's profile name
			name.setText(ownerUsername);
			// Set by hand because the prefill happens before the validator is attached; an empty
			// prefill is not valid.
			validationFlags[0]=name.length()>0 ? 1 : 0;
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Captured once here, so a later language switch from the menu changes the labels but not
		// the language these validators use.
		final String language=settings.getString("appLanguage", "na");
		name.addTextChangedListener(new TextValidator(name) {
			@Override
			public void validate(TextView textView, String text) {
				// A failure clears flag 0, disables send and replaces any visible toast with a new
				// one.
				Boolean validText=Utils.isAlpha(name.getText().toString(), language);
				if (validText==true){
					if (t != null) {
						t.cancel();
					}
					validationFlags[0]=1;
					// Both flags are needed: a valid name with flags [1,0] leaves send disabled,
					// and valid comments then make them [1,1] and enable it.
					if (validationFlags[0]==1 && validationFlags[1]==1){
						send.setEnabled(true);
					}
				}
				else
				{
					validationFlags[0]=0;
					send.setEnabled(false);
					if (t != null) {
						t.cancel();
					}
					t = Toast.makeText(ReviewScreen.this, "Please enter a valid Name", Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});


		comments.addTextChangedListener(new TextValidator(comments) {
			@Override
			public void validate(TextView textView, String text) {
				// Same pattern as the name validator, using Utils.isText and flag 1.
				Boolean validText=Utils.isText(comments.getText().toString(), language);
				if (validText==true){
					if (t != null) {
						t.cancel();
					}
					validationFlags[1]=1;
					if (validationFlags[0]==1 && validationFlags[1]==1){
						send.setEnabled(true);
					}
				}
				else
				{

					validationFlags[1]=0;
					send.setEnabled(false);
					if (t != null) {
						t.cancel();
					}
					t = Toast.makeText(ReviewScreen.this, "Please dont leave any fields blank.", Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			


				// Get the values from the edittext and form the email
				String sName = name.getText().toString();
				String sComments = comments.getText().toString();

				// Create the email intent
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@reviews.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Review for Qualavia:");
				// For name N and comments C this gives "Name :N", three line breaks, "Comments :
				// C" and a final line break.
				String mail = "Name :" + sName + "\n\n\nComments : " + sComments + "\n";
				i.putExtra(Intent.EXTRA_TEXT, mail);

				// Returning from the chooser finishes this screen.
				try {
					// Show the default email chooser dialog
					startActivityForResult(Intent.createChooser(i,
							"Send mail..."), SEND_MAIL_ACTIVITY);
				} catch (ActivityNotFoundException ex) {
					// The screen stays open when no activity can take the chooser.
					Toast.makeText(ReviewScreen.this,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}


			}



		});


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_image_gallery, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor serves both language cases.
		final SharedPreferences.Editor editor = settings.edit();
		switch (item.getItemId()) {

		case R.id.downloadKannadaKeyboard:
			try {
				// The store app URI is tried first; if no activity handles it, the same page opens
				// as a web URL.
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.sriandroid.justkannada")));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.sriandroid.justkannada&hl=en")));
			}
			break;
		case R.id.kannadaLanguage:
			// The check mark toggles, but the language preference is written either way.
			if (item.isChecked())
				item.setChecked(false);
			else
				item.setChecked(true);
			editor.putString("appLanguage", "ka");
			// commit writes synchronously, so refreshLanguage reads the new value back and
			// relabels the views.
			editor.commit();
			refreshLanguage();
			break;
		case R.id.englishLanguage:
			if (item.isChecked())
				item.setChecked(false);
			else
				item.setChecked(true);
			editor.putString("appLanguage", "en");
			editor.commit();
			refreshLanguage();
			break;		

		default:
			// Unhandled items return false.
			result = false;
			refreshLanguage();
			break;
		}
		return result;
	}




	/**
	 * Request code for the mail chooser, matched in onActivityResult.
	 */
	static final int SEND_MAIL_ACTIVITY = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result code for this request, cancel included, finishes the screen with RESULT_OK
		// and the returned data; other request codes are ignored.
		case SEND_MAIL_ACTIVITY:
			setResult(RESULT_OK, data);
			//return to the starting activity
			finish();
			break;
		}
	}
}
