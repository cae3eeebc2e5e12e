package com.velrotor.reader.utilities;

import android.app.ActionBar;
import android.app.Activity;

public class Compatibility {
	/**
	 * One shared instance; it holds no state.
	 */
	private static final Compatibility INSTANCE = new Compatibility();

	public static Compatibility get() {
		return INSTANCE;
	}

	/**
	 * Sets the title of the activity's action bar and whether it shows the up arrow.
	 */
	public void setupActionBar(Activity activity, String title, boolean homeAsUp) {
		// Needs a window with an action bar. Otherwise getActionBar gives null and these calls
		// throw.
		ActionBar actionBar = activity.getActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public void removeActionBar(Activity activity) {
		activity.getActionBar().hide();
	}
}
