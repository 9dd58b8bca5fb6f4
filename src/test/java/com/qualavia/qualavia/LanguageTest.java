/*
 * Checks the language menu shared by SendMailScreen and ReviewScreen. Switching to Kannada and
 * back must relabel each screen's fields and change the language Utils.getStringByLanguage uses.
 * The keyboard item must open a store listing, falling back to a web page. screens() builds both
 * screens fresh each time, the send form through SendMailScreenTest.startForm with a GPS fix.
 */
package com.qualavia.qualavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	/**
	 * This is the store-app Uri for the keyboard, and a handler for it is registered only in the
	 * second half of the keyboard test.
	 */
	private static final String MARKET = "market://details?id=com.sriandroid.justkannada";
	private static final String WEB = "http://play.google.com/store/apps/details?id=com.sriandroid.justkannada&hl=en";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	private Activity[] screens() throws Exception {
		// Each call builds new activities, so each loop of the keyboard test starts with an empty
		// queue of started activities.
		return new Activity[] {
				SendMailScreenTest.startForm(context, folder.newFile(), true).get(),
				Robolectric.buildActivity(ReviewScreen.class).setup().get() };
	}

	/**
	 * Compares each view's text with the string resource at the same index, so ids and strings
	 * must line up and be equally long, with ids driving the loop.
	 */
	private void assertLabels(Activity screen, int[] ids, int[] strings) {
		for (int i = 0; i < ids.length; i++) {
			assertEquals(context.getString(strings[i]), ((TextView) screen.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void theMenuSwitchesLabelsAndMessagesBetweenEnglishAndKannada() throws Exception {
		Activity[] screens = screens();
		// Row 0 of ids, english and kannada belongs to the send form and row 1 to the review
		// screen, matching the order screens() returns.
		int[][] ids = {
				{ R.id.reporterNameLabel, R.id.reporterContactLabel, R.id.reportCommentsLabel, R.id.sendReportBtn },
				{ R.id.reporterNameLabel, R.id.commentsLabel, R.id.sendBtn } };
		int[][] english = {
				{ R.string.reporterNameLabelString, R.string.reporterContactLabelString, R.string.reportCommentsLabelString, R.string.sendButtonString },
				{ R.string.reporterNameLabelString, R.string.commentsLabelString, R.string.sendButtonString } };
		int[][] kannada = {
				{ R.string.reporterNameLabelStringKannada, R.string.reporterContactLabelStringKannada, R.string.reportCommentsLabelStringKannada, R.string.sendButtonStringKannada },
				{ R.string.reporterNameLabelStringKannada, R.string.commentsLabelStringKannada, R.string.sendButtonStringKannada } };
		for (int s = 0; s < screens.length; s++) {
			Activity screen = screens[s];
			shadowOf(screen).clickMenuItem(R.id.kannadaLanguage);
			assertLabels(screen, ids[s], kannada[s]);
			// The "sorry" message looked up through the screen must follow the chosen language
			// too.
			assertEquals(context.getString(R.string.sorryKannada), Utils.getStringByLanguage(screen, "sorry"));

			shadowOf(screen).clickMenuItem(R.id.englishLanguage);
			assertLabels(screen, ids[s], english[s]);
			assertEquals(context.getString(R.string.sorry), Utils.getStringByLanguage(screen, "sorry"));
		}
	}

	private void addHandler(String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		// Gives each handler a package made from the Uri's first four characters ("store.http" for
		// the web link, "store.mark" for the market one), so the two resolve entries differ.
		info.activityInfo.packageName = "store." + uri.substring(0, 4);
		info.activityInfo.name = "Store";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	@Test
	public void theKeyboardItemOpensTheStorePageOrElseItsWebLink() throws Exception {
		// With checkActivities on, starting an intent that nothing resolves throws. With only the
		// web handler registered, the screens must therefore fall back to the web link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		addHandler(WEB);
		for (Activity screen : screens()) {
			shadowOf(screen).clickMenuItem(R.id.downloadKannadaKeyboard);
			assertEquals(Uri.parse(WEB), shadowOf(screen).getNextStartedActivity().getData());
		}
		// Once a market handler exists, the market Uri itself is opened with ACTION_VIEW.
		addHandler(MARKET);
		for (Activity screen : screens()) {
			shadowOf(screen).clickMenuItem(R.id.downloadKannadaKeyboard);
			Intent store = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(Uri.parse(MARKET), store.getData());
		}
	}
}
