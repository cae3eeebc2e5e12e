/*
 * Builds the kiosk screen's text from its intent: the action-bar title, a customer and folder
 * line, and an optional catalog line. When the intent carries neither a customer nor a folder id,
 * both are read from the default preferences that StructureFragment's save-as-default dialog
 * writes. The two static starters send an intent here, and only startKioskActivity with firstStart
 * adds CLEAR_TOP and SINGLE_TOP, so an existing kiosk is reused and the activities above it are
 * closed.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;

/**
 * The kiosk of a structure folder: shows the folder that it was opened for.
 */
public class KioskActivity extends Activity {

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiosk_view);
		Intent intent = getIntent();
		String title = intent.getStringExtra("com.velrotor.reader.action_bar_title");
		if (title != null) {
			getActionBar().setTitle(title);
		}
		String customer = intent.getStringExtra("com.velrotor.reader.customer_prefix");
		String folderId = intent.getStringExtra("com.velrotor.reader.folder_id");
		// The fallback applies only when both extras are missing; if just one is missing, it stays
		// null and is passed to the format as null.
		if (customer == null && folderId == null) {
			customer = ReaderPreferenceUtilities.getPreferencesString(this, "com.velrotor.reader.default_customer_prefix");
			folderId = ReaderPreferenceUtilities.getPreferencesString(this, "com.velrotor.reader.default_folder_id");
		}
		StringBuilder text = new StringBuilder();
		// With customer "abc", folder "10" and catalog "42", the tests expect "Customer abc,
		// folder 10\nCatalog 42".
		if (customer != null || folderId != null) {
			text.append(getString(R.string.kiosk_folder, customer, folderId));
		}
		String catalog = intent.getStringExtra("com.velrotor.reader.uri.target.provisional");
		if (catalog != null) {
			text.append('\n').append(getString(R.string.kiosk_catalog, catalog));
		}
		((TextView) findViewById(R.id.text)).setText(text);
	}

	/**
	 * Starts the kiosk with the caller's intent and all its extras.
	 */
	public static void start(Activity current, Intent data) {
		// setClass changes the caller's own intent, so every extra and flag it holds goes along.
		data.setClass(current, KioskActivity.class);
		current.startActivity(data);
	}

	/**
	 * A first start clears the activities above an existing kiosk and reuses it.
	 */
	public static void startKioskActivity(Activity current, Intent data, boolean firstStart) {
		// A null intent is replaced by a fresh one with no extras, so the kiosk falls back to the
		// saved defaults.
		Intent i = data == null ? new Intent(current, KioskActivity.class) : data.setClass(current, KioskActivity.class);
		if (firstStart) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		current.startActivity(i);
	}
}
