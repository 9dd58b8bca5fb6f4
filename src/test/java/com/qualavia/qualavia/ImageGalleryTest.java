/*
 * Drives ImageGallery under Robolectric by reading the intents each button starts from the
 * activity's shadow and feeding picker results back with receiveResult. DeviceProvider, registered
 * under the MediaStore authority, answers the path lookup that follows a pick.
 */
package com.qualavia.qualavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

	private ImageGallery gallery;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		// This registers the fake provider so the content resolver query in onActivityResult
		// reaches DeviceProvider instead of a real MediaStore.
		Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
		gallery = Robolectric.buildActivity(ImageGallery.class).setup().get();
		shadow = shadowOf(gallery);
	}

	@Test
	public void aPickedPictureOpensTheComplaintFormWithItsPath() {
		gallery.findViewById(R.id.selectPictureBtn).performClick();
		// This also consumes the picker intent, and passing that same intent to receiveResult lets
		// the shadow match it to the SELECT_PICTURE request code.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// This is the DATA value DeviceProvider will return, so the form's imageUri extra must
		// equal it.
		DeviceProvider.COLUMNS.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/42.jpg");
		// DeviceProvider ignores the Uri, so the id 42 only makes the result look like a real
		// pick.
		Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		Intent form = shadow.getNextStartedActivity();
		assertEquals(SendMailScreen.class.getName(), form.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/42.jpg", form.getStringExtra("imageUri"));
	}

	@Test
	public void aCancelledPickStartsNothing() {
		gallery.findViewById(R.id.selectPictureBtn).performClick();
		// Taking the picker intent here empties the queue, so the later null check sees only what
		// the cancelled result starts.
		Intent pick = shadow.getNextStartedActivity();
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void theReviewButtonOpensTheReviewScreen() {
		gallery.findViewById(R.id.reviewBtn).performClick();
		assertEquals(ReviewScreen.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
