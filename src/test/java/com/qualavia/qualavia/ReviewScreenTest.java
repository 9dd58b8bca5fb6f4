/*
 * Tests ReviewScreen's prefill, validation and send flow, plus the Utils rules behind both forms'
 * checks. The profile name comes from DeviceProvider registered under the Contacts authority. Text
 * is typed with setText so the screens' watchers run, and toasts are read through ShadowToast.
 */
package com.qualavia.qualavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewScreenTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * setText fires the TextWatcher callbacks, so each call runs the field's validator as a user
	 * edit would.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aReviewIsSentThroughTheEmailChooser() {
		// The name is put in COLUMNS before the provider is registered and the screen built, since
		// the screen reads it during setup.
		DeviceProvider.COLUMNS.put(ContactsContract.Profile.DISPLAY_NAME, "Asha Rao");
		Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
		ReviewScreen review = Robolectric.buildActivity(ReviewScreen.class).setup().get();
		ShadowActivity shadow = shadowOf(review);
		assertEquals("Asha Rao", ((EditText) review.findViewById(R.id.editText1)).getText().toString());
		// Send starts disabled while the comments are empty, even with a prefilled name.
		assertFalse(review.findViewById(R.id.sendBtn).isEnabled());

		type(review, R.id.editText2, "Quick replies");
		assertTrue(review.findViewById(R.id.sendBtn).isEnabled());
		review.findViewById(R.id.sendBtn).performClick();

		// The chooser carries the actual mail intent in EXTRA_INTENT.
		Intent chooser = shadow.getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "feedback@reviews.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Review for Qualavia:", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Name :Asha Rao\n\n\nComments : Quick replies\n", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Whatever the chooser returns, even RESULT_CANCELED, the screen finishes with RESULT_OK.
		shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(review.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
	}

	@Test
	public void invalidFieldsShowTheirToastAndDisableSend() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Pins the language to English so the toast texts match the literals below, whatever an
		// earlier run left in the preferences.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("appLanguage", "en").commit();

		ReviewScreen review = Robolectric.buildActivity(ReviewScreen.class).setup().get();
		type(review, R.id.editText2, "Fine");
		// The digits make the name fail the English isAlpha rule, so a name toast shows and Send
		// turns off.
		type(review, R.id.editText1, "R2D2");
		assertEquals("Please enter a valid Name", ShadowToast.getTextOfLatestToast());
		assertFalse(review.findViewById(R.id.sendBtn).isEnabled());
		type(review, R.id.editText1, "Asha");
		// Blanking the comments gives the blank-fields toast even though the name is now valid.
		type(review, R.id.editText2, "");
		assertEquals("Please dont leave any fields blank.", ShadowToast.getTextOfLatestToast());
		assertFalse(review.findViewById(R.id.sendBtn).isEnabled());

		// On the complaint form, a valid name alone enables sending, so contact and comments may
		// stay empty, but a five-digit contact fails isPhoneNumber and disables it.
		SendMailScreen form = SendMailScreenTest.startForm(context, folder.newFile(), true).get();
		type(form, R.id.editText1, "Ravi");
		assertTrue(form.findViewById(R.id.sendReportBtn).isEnabled());
		type(form, R.id.editText2, "12345");
		assertEquals(context.getString(R.string.enterValidContact), ShadowToast.getTextOfLatestToast());
		assertFalse(form.findViewById(R.id.sendReportBtn).isEnabled());
	}

	@Test
	public void utilsRules() {
		// In English only letters and spaces pass. Under "ka" any non-blank text passes, so R2D2
		// is accepted there while pure whitespace is not.
		assertTrue(Utils.isAlpha("Asha Rao", "en"));
		assertFalse(Utils.isAlpha("R2D2", "en"));
		assertTrue(Utils.isAlpha("R2D2", "ka"));
		assertFalse(Utils.isAlpha(" \t ", "ka"));

		// Ten digits pass, optionally after +91 or with an inner space. Another country code or a
		// short number fails, and a single space passes.
		assertTrue(Utils.isPhoneNumber("9876543210"));
		assertTrue(Utils.isPhoneNumber("+919876543210"));
		assertTrue(Utils.isPhoneNumber("98765 43210"));
		assertFalse(Utils.isPhoneNumber("+449876543210"));
		assertFalse(Utils.isPhoneNumber("98765"));
		assertTrue(Utils.isPhoneNumber(" "));

		// isText fails text made only of spaces.
		assertTrue(Utils.isText("Fine", "en"));
		assertFalse(Utils.isText("  ", "en"));
	}
}
