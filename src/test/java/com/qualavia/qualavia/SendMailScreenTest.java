/*
 * Exercises SendMailScreen against a local ReportServer. setUp writes pictureBytes into a
 * temporary pothole.jpg and stores the server's URL under the "reportUrl" preference. The tests
 * cover a full upload with a GPS fix, the address dialog used when there is no fix, and the email
 * offer when the server is unreachable. awaitAnswer polls the main looper until the result dialog
 * shows. LanguageTest and ReviewScreenTest reuse startForm.
 */
package com.qualavia.qualavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import example.reports.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SendMailScreenTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The server's image part is compared byte for byte with these, so any change in how the form
	 * reads or sends the file shows up.
	 */
	private final byte[] pictureBytes = { (byte) 0xff, (byte) 0xd8, 0, 1, 2, 3, (byte) 0xd9 };
	private ReportServer server;
	private File picture;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Each test gets its own server on a fresh port, so report counts and tracking ids start
		// again at one.
		server = new ReportServer();
		picture = folder.newFile("pothole.jpg");
		Files.write(picture.toPath(), pictureBytes);
		// anUnreachableServerOffersTheComplaintByEmail overwrites this preference after stopping
		// the server.
		setReportUrl(server.url());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void setReportUrl(String url) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("reportUrl", url).commit();
	}

	/**
	 * With withFix, a GPS last-known location at 12.9716, 77.5946 is planted before the screen
	 * starts, so the form has a fix at setup; without it the address dialog opens instead. The
	 * picture's path goes in the imageUri extra, as ImageGallery sends it.
	 */
	static ActivityController<SendMailScreen> startForm(Context context, File picture, boolean withFix) {
		if (withFix) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(12.9716);
			fix.setLongitude(77.5946);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}
		Intent intent = new Intent(context, SendMailScreen.class).putExtra("imageUri", picture.getPath());
		return Robolectric.buildActivity(SendMailScreen.class, intent).setup();
	}

	/** Lets POSTReport run to its end and gives the dialog it shows then. */
	private static AlertDialog awaitAnswer() throws InterruptedException {
		// Runs up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round so
		// results posted from the upload and their dialogs get processed.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Skips the progress dialog shown during the upload and returns the first other dialog
			// that is showing.
			if (!(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("POSTReport gave no answer");
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aComplaintWithAFixReachesTheServerAndShowsItsTrackingId() throws Exception {
		ActivityController<SendMailScreen> controller = startForm(context, picture, true);
		SendMailScreen form = controller.get();
		((EditText) form.findViewById(R.id.editText1)).setText("Ravi Kumar");
		((EditText) form.findViewById(R.id.editText2)).setText("+919876543210");
		((EditText) form.findViewById(R.id.editText3)).setText("Overflowing drain");
		Spinner categories = (Spinner) form.findViewById(R.id.spinner1);
		categories.setSelection(1);
		// The subcategory list is filled by the category selection callback, which runs only once
		// the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		Spinner subCategories = (Spinner) form.findViewById(R.id.spinner2);
		assertEquals("Medicines", subCategories.getItemAtPosition(1));
		subCategories.setSelection(2);

		form.findViewById(R.id.sendReportBtn).performClick();
		AlertDialog answer = awaitAnswer();

		assertEquals(1, server.reports().size());
		ReportServer.Report report = server.reports().get(0);
		Map<String, String> fields = report.fields;
		assertEquals("Ravi Kumar", fields.get("name"));
		assertEquals("+919876543210", fields.get("contact"));
		assertEquals("Overflowing drain", fields.get("comments"));
		// Spinner positions, not labels, are sent, so category 1 and subcategory 2 arrive as "1"
		// and "2".
		assertEquals("1", fields.get("category"));
		assertEquals("2", fields.get("subcategory"));
		// The planted fix's coordinates travel as text fields.
		assertEquals("12.9716", fields.get("latitude"));
		assertEquals("77.5946", fields.get("longitude"));
		assertArrayEquals(pictureBytes, report.image);

		assertEquals(context.getString(R.string.success), shadowOf(answer).getTitle().toString());
		// The message is the success string followed by the tracking id, and this server's first
		// report gets id 1.
		assertEquals(context.getString(R.string.successfullySent) + "1", message(answer));
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Destroying the activity must unregister every location listener it registered.
		controller.pause().stop().destroy();
		assertTrue(shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutAFixTheAddressDialogSendsOnlyAWholeAddress() throws Exception {
		SendMailScreen form = startForm(context, picture, false).get();
		// Without a fix, the address dialog is already showing right after setup.
		AlertDialog address = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(address.isShowing());
		// A blank city makes the address incomplete, so OK sends nothing.
		fillAddress(address, "");
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.reports().isEmpty());

		// Send asks for the address again
		form.findViewById(R.id.sendReportBtn).performClick();
		address = (AlertDialog) ShadowDialog.getLatestDialog();
		fillAddress(address, "Bengaluru");
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitAnswer();

		assertEquals(1, server.reports().size());
		// The address takes the place of comments, since none were typed, with one labelled line
		// per part.
		assertEquals("Street: MG Road\nAddress Line 1: No. 5\nAddress Line2: Near the bus stop\nCity: Bengaluru",
				server.reports().get(0).fields.get("comments"));
	}

	private static void fillAddress(AlertDialog dialog, String city) {
		((EditText) dialog.findViewById(R.id.gps_editText1)).setText("MG Road");
		((EditText) dialog.findViewById(R.id.gps_editText2)).setText("No. 5");
		((EditText) dialog.findViewById(R.id.gps_editText3)).setText("Near the bus stop");
		((EditText) dialog.findViewById(R.id.gps_editText4)).setText(city);
	}

	@Test
	public void anUnreachableServerOffersTheComplaintByEmail() throws Exception {
		// Stopping the server first leaves its port closed, so the upload cannot connect.
		server.stop();
		setReportUrl(server.url());
		SendMailScreen form = startForm(context, picture, true).get();
		((EditText) form.findViewById(R.id.editText1)).setText("Ravi");
		((EditText) form.findViewById(R.id.editText3)).setText("Broken street light");

		form.findViewById(R.id.sendReportBtn).performClick();
		AlertDialog sorry = awaitAnswer();
		// The title is the English sorry string, and its positive button opens the email chooser.
		assertEquals(context.getString(R.string.sorry), shadowOf(sorry).getTitle().toString());
		sorry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "complaints@reports.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("name: Ravi\n"));
		assertTrue(text, text.contains("comments: Broken street light\n"));
		assertTrue(text, text.contains("latitude: 12.9716\n"));
		// The picture is attached as a file Uri built from its path.
		assertEquals(Uri.parse("file://" + picture.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
