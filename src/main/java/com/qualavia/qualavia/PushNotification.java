/*
 * Shows the title and message of the latest push notification, taken from the static fields
 * GcmIntentService fills before posting. The text is read once in onCreate, and the action bar's
 * home item opens the image gallery.
 */
package com.qualavia.qualavia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PushNotification extends Activity {

	private String pushNotificationTitle;
	private String pushNotificationMessage;
	private TextView titleTile;
	private TextView messageTile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_notification);

		titleTile = (TextView) findViewById(R.id.pushNotificationTitle);
		messageTile = (TextView) findViewById(R.id.pushNotificationMessage);
		// Read only at creation, so text posted while this screen stays open appears only after it
		// is created again.
		pushNotificationMessage = GcmIntentService.getPushNotificationMessage();
		pushNotificationTitle = GcmIntentService.getPushNotificationTitle();
		// String.valueOf logs the word null when an extra was missing.
		Log.d("Title", String.valueOf(pushNotificationTitle));
		Log.d("Message", String.valueOf(pushNotificationMessage));
		titleTile.setText(pushNotificationTitle);
		messageTile.setText(pushNotificationMessage);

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
		// Home opens a new ImageGallery screen without finishing this one; other items get the
		// default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			// Go back to the gallery screen
			Intent homeScreenIntent = new Intent(this, ImageGallery.class);
			startActivity(homeScreenIntent);
			break;
		default: // Calls the super implementation of default
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
