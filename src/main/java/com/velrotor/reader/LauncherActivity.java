package com.velrotor.reader;

import android.app.Activity;
import android.os.Bundle;

import com.velrotor.reader.utilities.ActivityUtility;

/**
 * Android's launcher starts the app here: the main screen is opened as a first start.
 */
public class LauncherActivity extends Activity {

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtility.startMainActivity(this, getIntent());
		// Finishing keeps this pass-through screen off the back stack, so back from the main
		// screen does not return here.
		finish();
	}
}
