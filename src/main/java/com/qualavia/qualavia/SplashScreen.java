package com.qualavia.qualavia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class SplashScreen extends Activity {
	
	// Splash screen timer
	Thread splashTread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_scrren);
		
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.otf"); //create the typeface
		for(int textViewId : new int[]{R.id.appSubTitle}) //put the TextViews id in the array
		((TextView)findViewById(textViewId)).setTypeface(typeFace);
		
		typeFace = Typeface.createFromAsset(getAssets(),"fonts/Steinerlight.ttf"); //create the typeface
		for(int textViewId : new int[]{R.id.appTitle}) //put the TextViews id in the array
		((TextView)findViewById(textViewId)).setTypeface(typeFace); 

		// Waits 20 steps of 100 ms, 2000 ms in all, then opens ImageGallery without a transition
		// animation.
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Splash screen pause time
					while (waited < 2000) {
						sleep(100);
						waited += 100;
					}
					Intent intent = new Intent(SplashScreen.this, ImageGallery.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					SplashScreen.this.startActivity(intent);
					SplashScreen.this.finish();
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Runs even if the sleep is interrupted, so the splash always closes, but then
					// no gallery is started.
					SplashScreen.this.finish();
				}
			}
		};
		splashTread.start();
	}

	@Override
	protected void onDestroy() {
		// Leaving during the wait ends it, so no gallery is started.
		splashTread.interrupt();
		super.onDestroy();
	}
}
