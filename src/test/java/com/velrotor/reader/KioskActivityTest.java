/*
 * Runs KioskActivity under Robolectric by the two routes that reach it: clicking a leaf folder on
 * the root structure screen served from the sample data, and a first start that hands off to the
 * saved default folder. Each test checks the started intent and the text the kiosk builds from it.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.activityhelper.StructureFragment;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KioskActivityTest {

	/**
	 * setup goes through create, start and resume, so onCreate has already filled the text view.
	 */
	private static KioskActivity open(Intent intent) {
		return Robolectric.buildActivity(KioskActivity.class, intent).setup().get();
	}

	private static String text(KioskActivity kiosk) {
		return ((TextView) kiosk.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void kioskShowsTheFolderItWasOpenedFor() throws Exception {
		// The server is stopped in finally so its port is free for the next test even when an
		// assertion fails.
		ContentServer server = Screens.serve(Screens.SAMPLE_DATA);
		try {
			StructureEditionActivity activity = Robolectric.buildActivity(StructureEditionActivity.class).setup().get();
			StructureFragment fragment = Screens.fragment(activity, R.id.structure_fragment);
			// The structure loads off the main thread, and the list stays empty until it arrives.
			Screens.waitFor(() -> !Screens.names(fragment).isEmpty());
			fragment.getListView().performItemClick(null, Screens.names(fragment).indexOf("News"), 0);

			// The click only records a started intent; building the kiosk from that intent opens
			// what Android would open.
			KioskActivity kiosk = open(shadowOf(activity).getNextStartedActivity());
			assertEquals("News", kiosk.getActionBar().getTitle());
			assertEquals("Customer abc, folder 10\nCatalog 42", text(kiosk));
		} finally {
			server.stop();
		}
	}

	@Test
	public void firstStartHandsOffToTheDefaultFolder() throws Exception {
		// launch runs the manifest's launcher activity and returns the first-start intent it sent
		// on.
		Intent first = StructureEditionActivityTest.launch();
		ReaderPreferenceUtilities.setPreferencesString(RuntimeEnvironment.getApplication(),
				"com.velrotor.reader.default_customer_prefix", "xyz");

		// With only the customer default saved, the first start is expected to stay on the
		// structure screen.
		StructureEditionActivity onlyOne = Robolectric.buildActivity(StructureEditionActivity.class, first).create().get();
		assertFalse(onlyOne.isFinishing());
		assertNull(shadowOf(onlyOne).getNextStartedActivity());

		ReaderPreferenceUtilities.setPreferencesString(RuntimeEnvironment.getApplication(),
				"com.velrotor.reader.default_folder_id", "400");
		// Creating from a saved-state bundle counts as a re-creation, which is expected not to
		// hand off even with both defaults saved.
		StructureEditionActivity restored = Robolectric.buildActivity(StructureEditionActivity.class, first)
				.create(new Bundle()).get();
		assertFalse(restored.isFinishing());
		assertNull(shadowOf(restored).getNextStartedActivity());

		// With both defaults saved and no saved state, the screen finishes and starts the kiosk,
		// whose text then comes from the preferences: "Customer xyz, folder 400".
		StructureEditionActivity handingOff = Robolectric.buildActivity(StructureEditionActivity.class, first).create().get();
		assertTrue(handingOff.isFinishing());
		Intent next = shadowOf(handingOff).getNextStartedActivity();
		assertEquals(KioskActivity.class.getName(), next.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Masking checks only these two flags, so any other flags may be set too.
		assertEquals(flags, next.getFlags() & flags);
		assertEquals("Customer xyz, folder 400", text(open(next)));
	}
}
