package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velrotor.reader.R;
import com.velrotor.reader.StructureEditionActivity;

import java.io.Serializable;

public class ActivityUtility {

	/**
	 * Puts an indeterminate progress bar into the activity's compat bar strip.
	 */
	public static void addIndeterminateProgress(Activity activity) {
		// The screen must contain actionbar_compat. Without it, findViewById gives null and adding
		// the bar throws.
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setIndeterminate(true);
		((ViewGroup) activity.findViewById(R.id.actionbar_compat)).addView(progressBar);
	}

	/**
	 * Shows or hides the progress bar of the compat bar strip, when the screen has one.
	 */
	public static void setProgressBarVisibility(Activity activity, boolean visible) {
		ViewGroup strip = (ViewGroup) activity.findViewById(R.id.actionbar_compat);
		if (strip != null) {
			for (int i = 0; i < strip.getChildCount(); i++) {
				// Every progress bar in the strip is switched, and GONE also frees its space.
				if (strip.getChildAt(i) instanceof ProgressBar) {
					strip.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	/**
	 * Starts the main screen as a first start.
	 */
	public static void startMainActivity(Activity activity, Intent data) {
		// This two-argument start is the first start: the tests show clear-top and single-top
		// flags and the starting extra set.
		StructureEditionActivity.start(activity, data);
	}

	/**
	 * @return the saved state's value when the saved state holds the key, otherwise the intent's extra.
	 */
	public static Serializable get(Intent intent, Bundle savedState, String key) {
		// containsKey rather than a null check, so a saved null still wins over the intent.
		if (savedState != null && savedState.containsKey(key)) {
			return savedState.getSerializable(key);
		}
		return intent.getSerializableExtra(key);
	}
}
