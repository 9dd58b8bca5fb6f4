/*
 * Collects a complaint report (category, subcategory, name, contact, comments, location and an
 * image path passed in by the launching screen) and uploads it as a multipart POST. onCreate
 * pre-fills the form from the device and registers text validators that write into a shared
 * three-slot flag array, which decides whether the send button is enabled. The send click builds
 * an ordered name/value list and hands it to the POSTReport background task. That task reports
 * progress, then shows a result dialog whose buttons either finish the activity or compose an
 * email from the same list. When no location fix exists, a manual address dialog replaces the
 * coordinates.
 */
package com.qualavia.qualavia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class SendMailScreen extends Activity implements AdapterView.OnItemSelectedListener {

	private EditText name,contact,comments;
	private Spinner complaintOptions, complaintSubOptions;
	/**
	 * Slot 0 marks a valid name, slot 1 a valid contact and slot 2 an available location or a
	 * complete manual address; 1 means satisfied, 0 means not.
	 */
	private int[] validationFlags;
	private Button send;
	private Toast t; 
	private ExifInterface exif = null;  
	private String street, addr1, addr2, city; 
	private Location currentLocation = null;
	/**
	 * Holds the subcategory strings currently bound to the second spinner and is replaced whenever
	 * the top-level category changes.
	 */
	private String [] subOptions;
	/**
	 * Remembers the last category text seen by onItemSelected, so a repeated callback for the same
	 * selection does not rebuild the subcategory adapter.
	 */
	private String oldItem;
	private LocationManager locationManager;
	private LocationListener locationListener;
	
	/**
	 * Request code shared by both email fallbacks; onActivityResult finishes the screen when a
	 * result with this code arrives.
	 */
	static final int SEND_MAIL_ACTIVITY = 1;
	
	public void refreshLanguage()
	{
		// The three arrays are parallel: entry i of each string array labels the view at entry i
		// of labelsList, so all three must keep the same length and order.
		final int labelsList[] = {R.id.reporterNameLabel, R.id.reporterContactLabel, R.id.reportCommentsLabel, R.id.sendReportBtn};
		final int labelsListStringName[] = {R.string.reporterNameLabelString, R.string.reporterContactLabelString, R.string.reportCommentsLabelString, R.string.sendButtonString};
		final int labelsListStringNameKannada[] = {R.string.reporterNameLabelStringKannada, R.string.reporterContactLabelStringKannada, R.string.reportCommentsLabelStringKannada, R.string.sendButtonStringKannada}; 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String language = settings.getString("appLanguage", "na");
		// Only the stored value "ka" selects the Kannada strings; any other value, including the
		// "na" default when nothing is saved, falls through to the English set.
		if(language.equals("ka")) {
			for(int i=0; i<labelsList.length; i++) 
			{
				TextView label = (TextView)findViewById(labelsList[i]);
				label.setText(getString(labelsListStringNameKannada[i]));
			}
		}else {
			for(int i=0; i<labelsList.length; i++) 
			{
				TextView label = (TextView)findViewById(labelsList[i]);
				label.setText(getString(labelsListStringName[i]));
			}
		}
		return;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_mail_screen);
		
		// Labels are set before anything else so the form opens in the saved language.
		refreshLanguage(); 
		
		// The contact and location slots start as satisfied, so a pre-filled phone number counts
		// as valid until the user edits it and fails validation. The name slot is set after the
		// profile lookup below.
		validationFlags = new int[3]; 
		validationFlags[1] = 1;
		validationFlags[2] = 1;
		
		
		/*
		 * initialize send, name, contactNo, comments element pointers
		 * disable send button 
		 */
		send = (Button) findViewById(R.id.sendReportBtn);
		send.setEnabled(false);
		
		name = (EditText) findViewById(R.id.editText1);
		contact = (EditText) findViewById(R.id.editText2);
		comments = (EditText) findViewById(R.id.editText3);
		complaintOptions = (Spinner) findViewById(R.id.spinner1);
		complaintSubOptions = (Spinner) findViewById(R.id.spinner2);
		complaintOptions.setOnItemSelectedListener(this);
		
		// Requires the launching intent to carry extras. The image path is captured as a final
		// local so the send listener can read it later.
		final String selectedImageUri = this.getIntent().getExtras().getString("imageUri");
		subOptions = getResources().getStringArray(R.array.sub_1);		
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subOptions);
	    complaintSubOptions.setAdapter(adapter);
	    // Seeds oldItem with the initial category so the first onItemSelected call, which repeats
	    // that selection, keeps the sub_1 adapter instead of rebuilding it.
	    oldItem =  complaintOptions.getItemAtPosition(complaintOptions.getSelectedItemPosition()).toString(); 
	    
		/*
		 * Initialize Telephone manager to get Phone Number of the device
		 * Retrieve phone number of the user and populate the contact box
		 */
		TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String ownerPhoneNumber = tMgr.getLine1Number();
		if(contact != null) {
			contact.setText(ownerPhoneNumber);
		}
		
		/*
		 * initialize a content resolver and display name column projection.
		 * If the API level of the device is 14 and above we can read the user 
		 * name from the device owner's profile. 
		 */
		String ownerUsername = "";
		Cursor cursor;
		String[] SELF_PROJECTION = new String[] { ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME };
		// The owner profile provider exists only from API 14, so older devices leave the name
		// empty.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			cursor = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, SELF_PROJECTION, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// Column 1 is DISPLAY_NAME, following the order of SELF_PROJECTION; only the first
				// row is read.
				ownerUsername = cursor.getString(1);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		/*
		 * Populate the user name field in the form  
		 */
		if(name != null) {
			name.setText(ownerUsername);
			// An empty name leaves slot 0 at 0, which keeps send disabled until the name validator
			// accepts input.
			validationFlags[0] = name.length() > 0 ? 1 : 0;
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The language is read once here and captured by the name validator, so a language change
		// made later from the menu does not change how names are checked on this screen.
		final String language = settings.getString("appLanguage", "na");
		locationManager = (LocationManager)
	            this.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new MyLocationListener();
        // Asks for GPS updates at most every 5000 ms or 10 m of movement. The listener is then
        // seeded with the freshest last-known fix, so a location may be available before any
        // update arrives.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 5000, 10, locationListener);      
        ((MyLocationListener) locationListener).makeUseOfNewLocation(getLastBestLocation(locationManager));
        
        currentLocation = ((MyLocationListener) locationListener).getLocation(); 
        // With no fix, the location slot is cleared and the manual address dialog opens at once.
        // Send is enabled here only when all three slots are satisfied.
        if(currentLocation == null) {
        	validationFlags[2] = 0;
        	Log.d("Geo", "no gps");
        	promptGPSLocation(); 	
        }else if (validationFlags[0] == 1 && validationFlags[1] == 1 && validationFlags[2] == 1) {
			send.setEnabled(true);
		}
        	
		
		
		name.addTextChangedListener(new TextValidator(name) {
			@Override
			public void validate(TextView textView, String text) {
				Boolean valid = Utils.isAlpha(name.getText().toString(), language);
				// Any visible toast is cancelled first so that repeated keystrokes replace the
				// message instead of stacking toasts. Enabling checks only the name and contact
				// slots; the location slot is handled by the send click.
				if (valid) {
					if(t!=null) {
						t.cancel(); 
					}
					validationFlags[0] = 1;
					if (validationFlags[0] == 1 && validationFlags[1] == 1) {
						send.setEnabled(true);
					}
				} else { 
					validationFlags[0] = 0;
					send.setEnabled(false);
					if(t!=null) {
						t.cancel(); 
					}
					t = Toast.makeText(SendMailScreen.this, Utils.getStringByLanguage(SendMailScreen.this, "enterValidName"), Toast.LENGTH_SHORT);
					t.show(); 					
				}
			}
		});
		
		
		contact.addTextChangedListener(new TextValidator(contact) {
			@Override
			public void validate(TextView textView, String text) {
				// Mirrors the name validator for the contact slot: valid input re-enables send
				// when the name is also valid, and invalid input disables send and shows a
				// localized toast.
				Boolean valid = Utils.isPhoneNumber(contact.getText().toString());
				if (valid) {
					if(t!=null) {
						t.cancel(); 
					}
					validationFlags[1] = 1; 
					if (validationFlags[0] == 1 && validationFlags[1] == 1) {
						send.setEnabled(true);
					}
				} else {
					if(t!=null) {
						t.cancel(); 
					}
					validationFlags[1] = 0;
					send.setEnabled(false); 
					t = Toast.makeText(SendMailScreen.this, Utils.getStringByLanguage(SendMailScreen.this,"enterValidContact"), Toast.LENGTH_SHORT);
					t.show(); 
				}
			}
		});

		send.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// show() in promptGPSLocation does not block, so the second check normally still
				// sees 0 and the click returns. The dialog's OK handler later re-invokes this
				// click once all four address fields are filled.
				if(validationFlags[2] == 0) { 
					promptGPSLocation(); 
					if(validationFlags[2] == 0) {
						return; 
					}
				}
				
				if(selectedImageUri == null) 
				{
					Toast.makeText(getApplicationContext(), "Please select image", Toast.LENGTH_SHORT).show();
				} else 
				{
					String sName = name.getText().toString();
					String sContact = contact.getText().toString();
					String sComments = comments.getText().toString();
					String strZipCode = "";
					String complaintOption = String.valueOf(complaintOptions.getSelectedItemId());
					String complaintSubOption = String.valueOf(complaintSubOptions.getSelectedItemId());
					String latitude = "0.0"; 
					String longitude = "0.0";
					
					// Without a fix, the coordinates stay "0.0" and the manually entered address
					// is appended to the comments so the report still carries a place.
					if(currentLocation!=null) {
						latitude = String.valueOf(currentLocation.getLatitude()); 
						longitude = String.valueOf(currentLocation.getLongitude()); 
					}else {
						sComments += "Street: "+street +"\nAddress Line 1: "+addr1+"\nAddress Line2: "+addr2+"\nCity: "+city;
					}
					
					// The order matters: MailSender reads index 0 as category and index 1 as
					// subcategory, and the upload publishes one progress step per entry. These ten
					// entries, plus one step before the request and one after a 200 reply, give
					// exactly the dialog maximum of 12.
					List<NameValuePair> argList = new ArrayList<NameValuePair>(); 
					argList.add(new BasicNameValuePair("category", complaintOption));
					argList.add(new BasicNameValuePair("subcategory", complaintSubOption));
					argList.add(new BasicNameValuePair("name", sName));
					argList.add(new BasicNameValuePair("contact", sContact));
					argList.add(new BasicNameValuePair("zipcode", strZipCode));
					argList.add(new BasicNameValuePair("comments", sComments));
					argList.add(new BasicNameValuePair("latitude", latitude));
					argList.add(new BasicNameValuePair("longitude", longitude));
					argList.add(new BasicNameValuePair("imageUri", selectedImageUri));	
				    
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dateString = sdf.format(new Date());
					argList.add(new BasicNameValuePair("date", dateString));      
				    
					
					// If starting the task throws, the same fields are offered through an email
					// chooser, with the image path attached as a file URI. Its result comes back
					// through onActivityResult.
					try {
						POSTReport p = new POSTReport(SendMailScreen.this);
						p.execute(argList);
					}catch(Exception e) 
					{
						e.printStackTrace();
						Toast.makeText(SendMailScreen.this, "We apologize, failed to upload your complaint. Please send an email to us with the complaint", Toast.LENGTH_LONG).show();
						Intent i = new Intent(Intent.ACTION_SEND);   
						i.setType("message/rfc822");    
						i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"complaints@reports.example"});
						i.putExtra(Intent.EXTRA_SUBJECT, "Complaint from Qualavia: "+complaintOption+" / "+complaintSubOption+" from "+strZipCode);
						String mail = "Name :"+sName+"\nContact Number : "+sContact+"\n\nZipCode : "+strZipCode+"\nComments : "+sComments+"\nLatitude : "+latitude+"\nLongitude : "+longitude+"\n";   
						i.putExtra(Intent.EXTRA_TEXT,mail);
						i.setType("application/image");
						i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+selectedImageUri));
						try {   
						    
						    startActivityForResult(Intent.createChooser(i, "Send mail..."),SEND_MAIL_ACTIVITY);
						} catch (android.content.ActivityNotFoundException ex) { 
						    Toast.makeText(SendMailScreen.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show(); 
						}
						 
					}

					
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
		// Handle item selection

		boolean returnVal = false;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		switch (item.getItemId()) {

		// Both language items save their code with a synchronous commit and then relabel the form,
		// so the choice persists for later screens and is visible at once.
		case R.id.kannadaLanguage: {
			if (item.isChecked()) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}
			editor.putString("appLanguage", "ka");
			editor.commit();
			refreshLanguage(); 
			return true;
		}

		case R.id.englishLanguage: {
			if (item.isChecked()) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}
			editor.putString("appLanguage", "en");
			editor.commit();  
			refreshLanguage(); 
			return true; 
		}
		
		case R.id.downloadKannadaKeyboard: 
		{
			try {
			    // Opens the app store entry through the market scheme. If no app handles that
			    // scheme, the web store page is opened instead.
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.sriandroid.justkannada")));
			} catch (ActivityNotFoundException anfe) {
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+"com.sriandroid.justkannada"+"&hl=en")));
			}
			return true; 
		}
		// Unknown items still relabel the form, then return false so the framework keeps handling
		// the selection.
		default: {
			refreshLanguage(); 
			return returnVal;
		}

		}

	}

	@Override
	protected void onDestroy() {
		// Stops GPS updates so the listener no longer receives locations after this screen is
		// gone.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			// Any outcome of the email chooser, sent or cancelled, ends this screen with RESULT_OK
			// and passes the returned data back to the caller.
			case SEND_MAIL_ACTIVITY:
				setResult(RESULT_OK, data);
				finish(); 
		}
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	   String currentItem = parent.getItemAtPosition(pos).toString();
	   // Categories are matched by their displayed English text; a category that matches none of
	   // the four strings keeps whatever subcategory list is already bound.
	   if(!currentItem.equals(oldItem)) {
		   if(currentItem.equals("Water, Sanitation and Garbage")) {
				subOptions = getResources().getStringArray(R.array.sub_1);		
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subOptions);
			    complaintSubOptions.setAdapter(adapter);
			}
		   else if(currentItem.equals("Healthcare Services")) {
				subOptions = getResources().getStringArray(R.array.sub_2);		
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subOptions);
			    complaintSubOptions.setAdapter(adapter);
			}
		   else if(currentItem.equals("Living and Working Conditions")) {
				subOptions = getResources().getStringArray(R.array.sub_3);		
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subOptions);
			    complaintSubOptions.setAdapter(adapter);
			}
		   else if(currentItem.equals("Agriculture & Food Production")) {
				subOptions = getResources().getStringArray(R.array.sub_4);		
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subOptions);
			    complaintSubOptions.setAdapter(adapter);
			}
	   }
	   oldItem = currentItem; 
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Runs the upload off the UI thread. It takes the ordered field list and returns -1 when the
	 * request throws, 0 for a non-200 status and 1 for 200; onPostExecute maps these to dialogs.
	 */
	class POSTReport extends AsyncTask<List<NameValuePair>, Integer, Integer> 
	{
		private ProgressDialog dialog;
		private AlertDialog.Builder builder;
		List<NameValuePair> args;
	
		/**
		 * The progress dialog is created and shown in the constructor, so the task must be built
		 * on the UI thread. The maximum of 12 matches the number of steps doInBackground publishes
		 * for the ten-field list.
		 */
		public POSTReport(SendMailScreen activity) {
			dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.setTitle(Utils.getStringByLanguage(SendMailScreen.this, "preparingReport"));
			dialog.setMax(12);
			dialog.show();
			builder = new AlertDialog.Builder(activity);
		}
	
		@Override
		protected Integer doInBackground(List<NameValuePair>... params) 
		{
			// Kept in a field so that onPostExecute can hand the same fields to MailSender if the
			// upload fails.
			args = params[0];
			int progress = 0; 
			// The target URL can be overridden through the "reportUrl" preference; otherwise the
			// built-in default is used.
			String url = PreferenceManager.getDefaultSharedPreferences(SendMailScreen.this)
					.getString("reportUrl", "http://reports.example/reports/submit/");
			HttpClient httpclient = new DefaultHttpClient();   
			HttpResponse response;
	
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
	
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);	
			
			for(int i=0; i<args.size(); i++) 
			{
				String paramName = args.get(i).getName();
				String paramValue = args.get(i).getValue();
				publishProgress(++progress);
				Log.e("building",paramName+":"+paramValue);
				// The imageUri entry is treated as a local file path and sent as a file part named
				// "image"; every other entry becomes a plain text part under its own name.
				if(paramName.equalsIgnoreCase("imageUri")) {			
					//specify the path to the picture's location you wish to use
					File imageFile = new File(paramValue);     
					FileBody imageFileBody = new FileBody(imageFile);		
			        builder.addPart("image", imageFileBody);
				}else {
					builder.addTextBody(paramName, paramValue);
				}
			}
			HttpEntity mpEntity = builder.build(); 	
			HttpPost httppost = new HttpPost(url);    
			httppost.setEntity(mpEntity);
			Log.e("executing request ", "" + httppost.getRequestLine());
			// Step 11, published just before the request, switches the dialog title to the sending
			// text.
			publishProgress(++progress); 
			try 
			{
				response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity(); 
				String responseBody = EntityUtils.toString(resEntity);
				
				// The tracking ID is the text after the first colon of the body; for a reply such
				// as "id:42" it would be "42". This parsing runs before the status check, so a
				// body without a colon lands in the catch and yields -1.
				String[] responseParts = responseBody.split(":");
				String trackingId = responseParts[1];
				TrackingIDHandler tidHandle = new TrackingIDHandler(); 
				tidHandle.setTrackingId(trackingId); 
					
				Log.e("response status", "" + response.getStatusLine());     
				httpclient.getConnectionManager().shutdown(); 
				// Step 12 and the result 1 are produced only for HTTP 200. Any other status falls
				// through to return 0, after the connection manager has been shut down.
				if(response.getStatusLine().getStatusCode() == 200) 
				{
					publishProgress(++progress); 
					return 1;
				} 
			}catch (Exception e1) 
			{
				e1.printStackTrace(); 
				httpclient.getConnectionManager().shutdown(); 
				return -1; 
			}
			return 0;
		}
	
		@Override
		protected void onProgressUpdate(Integer ...progress)
		{
			// Values 1 to 10 only move the bar; 11 changes the title and 12 shows the success text
			// with the placeholder ID until the final dialog replaces it.
			if(progress[0] == 11)
			{
				dialog.setTitle(Utils.getStringByLanguage(SendMailScreen.this, "sendingReport"));
			}else if (progress[0] == 12)
			{
				String tid = "unavailable";
				dialog.setMessage(Utils.getStringByLanguage(SendMailScreen.this, "successfullySent") + tid);
			}
			dialog.setProgress(progress[0]);
		}
	
		@Override
		protected void onPostExecute(Integer result) 
		{
			dialog.dismiss(); 
			AlertDialog alert;
			// -1 and 0 differ only in their message. Both offer OK to send the report by email
			// through MailSender, or Cancel to stay on the form; success offers only OK, which
			// finishes the screen.
			switch (result) 
			{
			case -1: {
				builder.setTitle(Utils.getStringByLanguage(SendMailScreen.this, "sorry"));
				builder.setMessage(Utils.getStringByLanguage(SendMailScreen.this, "errorSomethingElse"));
				builder.setPositiveButton("OK", new MailSender(args));
				builder.setNegativeButton("Cancel", null);
				break;
			}
	
			case 0: {
				builder.setTitle(Utils.getStringByLanguage(SendMailScreen.this, "sorry"));
				builder.setMessage(Utils.getStringByLanguage(SendMailScreen.this, "errorConnectivity"));
				builder.setPositiveButton("OK", new MailSender(args));
				builder.setNegativeButton("Cancel", null);
				break;
			}
			case 1: {
				
				// A new TrackingIDHandler is consulted here; the ID replaces "unavailable" only
				// when getIdStatus returns true.
				TrackingIDHandler tidHandle = new TrackingIDHandler(); 
				String tid = "unavailable";
				if(tidHandle.getIdStatus()) {
					tid = tidHandle.getTrackingId();
				}
				builder.setTitle(Utils.getStringByLanguage(SendMailScreen.this, "success"));
				builder.setMessage(Utils.getStringByLanguage(SendMailScreen.this, "successfullySent") + tid);
				builder.setPositiveButton("OK", new FinishActivity());
				break;
			}
			}
			alert = builder.create();
			alert.show(); 
		}
		
		/**
		 * Closes the screen with RESULT_OK after the user acknowledges a successful upload.
		 */
		class FinishActivity implements DialogInterface.OnClickListener {          
			   @Override public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK); 
					finish(); 
			   }
		}		
		
		/**
		 * Turns the field list into an email: the first two values form the subject, every later
		 * entry except imageUri becomes a "name: value" line in the body, and the image path, when
		 * non-empty, is attached as a file URI.
		 */
		class MailSender implements DialogInterface.OnClickListener
		{
			List<NameValuePair> contents = null; 
			public MailSender(List<NameValuePair> messageContents) 
			{
				contents = messageContents; 
			}

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent i = new Intent(Intent.ACTION_SEND); 
				i.setType("message/rfc822");    
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"complaints@reports.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "Complaint from Qualavia: "+contents.get(0).getValue()+" / "+contents.get(1).getValue());
				String mail = "";
				String uri = "";
				for(int j=2; j<contents.size(); j++) {
					if(contents.get(j).getName().equalsIgnoreCase("imageUri")) {
						uri =contents.get(j).getValue(); 
					}else {
						mail += contents.get(j).getName()+": "+contents.get(j).getValue()+"\n";
					}
				}
				i.putExtra(Intent.EXTRA_TEXT,mail);
				if(uri.length()>0) {
					i.setType("application/image");
					i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+uri));
				}		
				try 
				{
					startActivityForResult(Intent.createChooser(i, "Send mail..."),SEND_MAIL_ACTIVITY);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(SendMailScreen.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show(); 
				} 
			}
		}		
	}

	
	/**
	 * Shows a non-cancellable dialog with four address fields. OK marks the location slot as
	 * satisfied only when all four are non-empty, and on API 15 and above it then re-triggers the
	 * send click.
	 */
	public void promptGPSLocation() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptView = li.inflate(R.layout.gps_input, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set gps_input.xml to be the layout file of the alertdialog builder
		alertDialogBuilder.setTitle("No GPS Available. Manually Enter Address"); 
		alertDialogBuilder.setView(promptView);

		final EditText editText1 = (EditText) promptView.findViewById(R.id.gps_editText1);
		final EditText editText2 = (EditText) promptView.findViewById(R.id.gps_editText2);
		final EditText editText3 = (EditText) promptView.findViewById(R.id.gps_editText3);
		final EditText editText4 = (EditText) promptView.findViewById(R.id.gps_editText4);
		
		// setup a dialog window
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
							public void onClick(DialogInterface dialog, int id) {
								
								street = editText1.getText().toString();
								addr1 = editText2.getText().toString();
								addr2 = editText3.getText().toString();
								city = editText4.getText().toString();
								
								if((street.length()>0) && (addr1.length()>0) && (addr2.length()>0) && (city.length()>0)) {
									validationFlags[2] = 1; 
									if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
										send.callOnClick();
									}
								}else {
									validationFlags[2] = 0; 
								}
								// This runs whatever the address outcome, so send can become
								// enabled even with an incomplete address; the send click then
								// reopens this dialog because the location slot is still 0.
								if (validationFlags[0] == 1 && validationFlags[1] == 1) {
									send.setEnabled(true);
								}
							}
						});
		

		// create an alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();	
	}  

	
	/**
	 * Returns whichever last-known fix is newer. A missing fix counts as time 0, and ties go to
	 * the network fix. For example, GPS at 1000 and network at 900 gives a difference of 100,
	 * which is greater than 0, so the GPS fix is returned; when both are missing the result is
	 * null.
	 */
	private Location getLastBestLocation(LocationManager locationManager) { 

	    Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
	    Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);    
	    
	    long GPSLocationTime = 0; 
	    if (null != locationGPS) 
	        GPSLocationTime = locationGPS.getTime(); 
	    long NetLocationTime = 0; 
	    if (null != locationNet) 
	        NetLocationTime = locationNet.getTime();
	     
	    if ( 0 < GPSLocationTime - NetLocationTime ) 
	        return locationGPS;
	    else 
	        return locationNet;    
	} 	

}
