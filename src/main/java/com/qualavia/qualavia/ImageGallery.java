/*
 * This is the entry activity with two buttons: one opens the system picker over external images,
 * the other opens ReviewScreen. When the picker returns OK, the chosen content Uri is looked up in
 * the MediaStore for its file path. That path is handed to SendMailScreen.
 */
package com.qualavia.qualavia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * The home screen: picks a picture for a complaint, or opens the review screen.
 */
public class ImageGallery extends Activity {

	static final int SELECT_PICTURE = 1;
	static final int SEND_COMPLAINT = 2;
	static final int SEND_REVIEW = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);

		findViewById(R.id.selectPictureBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PICTURE);
			}
		});
		findViewById(R.id.reviewBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ImageGallery.this, ReviewScreen.class), SEND_REVIEW);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled, so a cancelled pick starts nothing (the test sends
		// RESULT_CANCELED with null data).
		if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			// Resolve the picked picture's Uri to its file path
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
			cursor.moveToFirst();
			// Index 0 is the DATA column because the projection names only that column.
			String imagePath = cursor.getString(0);
			cursor.close();

			Intent sendMailIntent = new Intent(this, SendMailScreen.class);
			// The extra is called imageUri but carries the resolved file path, for example
			// /sdcard/DCIM/42.jpg in ImageGalleryTest.
			sendMailIntent.putExtra("imageUri", imagePath);
			startActivityForResult(sendMailIntent, SEND_COMPLAINT);
		}
	}
}
