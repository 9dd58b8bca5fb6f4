/*
 * Handles incoming GCM intents on a background worker thread and turns them into status-bar
 * notifications. onHandleIntent sorts each intent by its GCM message type. Send-error and deleted
 * reports go straight to sendNotification, while ordinary messages first wait through a simulated
 * work loop and then post their title and message extras. sendNotification stores the text in
 * static fields that PushNotification reads when the notification is tapped, then posts it under
 * one fixed ID. The wake lock is released at the end of onHandleIntent.
 */
package com.qualavia.qualavia;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	/**
	 * Fixed ID, so each new notification replaces the one before it rather than adding another.
	 */
	public static final int NOTIFICATION_ID = 1;

	NotificationCompat.Builder builder;
	public static final String TAG = "Push Notification";

	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filtering the received messages
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Error and deleted reports use a fixed label as the title and the whole extras
				// bundle, as text, as the message.
				sendNotification("Send error: ", extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: ",
						extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					// Five passes of five seconds each hold this worker thread for about 25
					// seconds before the notification is posted; later intents wait behind it.
					Log.i(TAG,
							"Working... " + (i + 1) + "/5 @ "
									+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.

				String title = extras.getString("title");

				// A missing title or message extra yields null, which is passed on as is.
				String msg = extras.getString("message");
				sendNotification(title, msg);
				Log.i("GCM: Received", extras.toString());
				Log.i("GCM : Message", String.valueOf(msg));
			}
		}
		// Release the wake lock.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String title, String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent pushNotificationIntent = new Intent(this,
				PushNotification.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				pushNotificationIntent, 0);

		Log.d("GCM", "Sending Notification");
		// Stored before posting so the PushNotification screen opened by the tap shows this text;
		// the next notification overwrites it.
		setPushNotificationTitle(title);
		setPushNotificationMessage(msg);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.logo).setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Empty until sendNotification runs in this process; one value shared by every instance and by
	 * PushNotification.
	 */
	private static String pushNotificationMessage = "";

	public static String getPushNotificationMessage() {
		return pushNotificationMessage;
	}

	public static void setPushNotificationMessage(
			String pushNotificationMessage) {
		GcmIntentService.pushNotificationMessage = pushNotificationMessage;
	}

	public static String pushNotificationTitle = "";

	public static String getPushNotificationTitle() {
		return pushNotificationTitle;
	}

	public static void setPushNotificationTitle(String pushNotificationTitle) {
		GcmIntentService.pushNotificationTitle = pushNotificationTitle;
	}

}
