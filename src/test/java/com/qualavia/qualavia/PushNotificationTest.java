/*
 * Follows a push message end to end. An ordered broadcast reaches GcmBroadcastReceiver, which
 * hands it to GcmIntentService. The service is then run directly and its notification read back
 * from the NotificationManager shadow. The notification's PendingIntent then opens
 * PushNotification. A second test feeds a send_error message type, which GoogleCloudMessaging
 * reads from the message_type extra.
 */
package com.qualavia.qualavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Notification handle(Intent intent) {
		// The started service is only recorded by the shadow, so a created instance is made to
		// handle the intent directly.
		Robolectric.buildIntentService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// This gives null if the service posted nothing under NOTIFICATION_ID.
		return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	@Test
	public void aMessageBecomesANotificationThatOpensPushNotification() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.qualavia.qualavia")
				.putExtra("title", "Water cut").putExtra("message", "No water on Monday in Ward 12");
		app.sendOrderedBroadcast(message, null);
		// Broadcast delivery is queued on the main looper, so it must be idled before asking which
		// service was started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent handedOn = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handedOn.getComponent().getClassName());

		Notification notification = handle(handedOn);
		// The wake lock taken by startWakefulService must be released once handling ends.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Water cut", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("No water on Monday in Ward 12", notification.extras.getString(Notification.EXTRA_TEXT));

		// getSavedIntent returns the intent wrapped in the notification's PendingIntent, which
		// then builds the screen as a tap on the notification would.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		PushNotification screen = Robolectric.buildActivity(PushNotification.class, opened).setup().get();
		assertEquals("Water cut", ((TextView) screen.findViewById(R.id.pushNotificationTitle)).getText().toString());
		assertEquals("No water on Monday in Ward 12",
				((TextView) screen.findViewById(R.id.pushNotificationMessage)).getText().toString());

		// The action bar's home item must lead back to ImageGallery.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertEquals(ImageGallery.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSendErrorPostsTheSendErrorNotification() {
		// There is no category or title extra here, because only message_type decides how the
		// service treats it.
		Intent error = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "send_error");
		Notification notification = handle(error);
		assertEquals("Send error: ", notification.extras.getString(Notification.EXTRA_TITLE));
	}
}
