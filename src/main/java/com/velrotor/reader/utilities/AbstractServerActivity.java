package com.velrotor.reader.utilities;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractServerActivity extends FragmentActivity {
	/**
	 * Every attach appends and nothing here removes entries, so a re-attached fragment is listed
	 * again.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Bound to the main looper, so posts run on the UI thread from any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @return the menu that the options menu inflates.
	 */
	protected abstract int getMenuResource();

	/** {@inheritDoc} */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		fragments.add(fragment);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(getMenuResource(), menu);
		// Inflates before the default, which returns true so the menu shows.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @return the support fragments attached to this activity.
	 */
	public List<Fragment> getFragments() {
		// The live list, not a copy.
		return fragments;
	}

	/**
	 * @return a handler on the main thread.
	 */
	public Handler getHandler() {
		return handler;
	}
}
