/*
 * Checks that SplashScreen gives its two titles custom typefaces and, once splashTread ends,
 * starts ImageGallery without animation and finishes. When it is destroyed early, it starts
 * nothing.
 */
package com.qualavia.qualavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void showsTheTitlesInTheAssetFontsThenOpensTheGallery() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Typeface title = ((TextView) splash.findViewById(R.id.appTitle)).getTypeface();
		Typeface subTitle = ((TextView) splash.findViewById(R.id.appSubTitle)).getTypeface();
		// Distinct non-default typefaces show that both fonts loaded and each title got its own.
		assertNotEquals(Typeface.DEFAULT, title);
		assertNotEquals(Typeface.DEFAULT, subTitle);
		assertNotEquals(title, subTitle);

		// Waits at most five seconds for the splash thread, and the assertions below assume it has
		// ended by then.
		splash.splashTread.join(5000);

		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(ImageGallery.class.getName(), started.getComponent().getClassName());
		// Comparing the whole flag set means no other flag may be added to the intent.
		assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingDuringTheWaitOpensNoGallery() throws Exception {
		// Destroying the screen during the wait must keep the thread from starting the gallery.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().pause().stop().destroy().get();
		splash.splashTread.join(5000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
