/*
 * Drives the root screen's StructureFragment against the sample-data server, and every test starts
 * from the loaded top-level list. The tests check that a folder with subfolders opens another
 * structure screen, and that a leaf starts the kiosk with its customer, folder and catalog extras.
 * They also check that home on a subfolder screen brings the top level back, that a long click on
 * a leaf offers to save it as the default, and that a recreated screen keeps its folder without
 * reloading.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.model.content.Edition;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StructureFragmentTest {
	private static final String CUSTOMER = "com.velrotor.reader.default_customer_prefix";
	private static final String FOLDER_ID = "com.velrotor.reader.default_folder_id";

	private ContentServer server;
	private ActivityController<StructureEditionActivity> controller;
	private StructureEditionActivity activity;
	private StructureFragment fragment;

	/** The root screen, with the sample structure loaded. */
	@Before
	public void openRootScreen() throws Exception {
		server = Screens.serve(Screens.SAMPLE_DATA);
		// The controller is kept so that a test can recreate the activity later.
		controller = Robolectric.buildActivity(StructureEditionActivity.class).setup();
		activity = controller.get();
		fragment = Screens.fragment(activity, R.id.structure_fragment);
		// Without this wait the list is still empty, and indexOf would give -1 for every name.
		Screens.waitFor(() -> !Screens.names(fragment).isEmpty());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Clicks the folder of the list with that name, and gives the intent that the click started. */
	private Intent click(String name) {
		ListView list = fragment.getListView();
		list.performItemClick(null, Screens.names(fragment).indexOf(name), 0);
		// The click only records the intent it starts, and the shadow hands back that intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void folderWithSubfoldersOpensItsScreen() {
		Intent next = click("Sport");
		assertEquals(StructureEditionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Sport", ((Edition) next.getSerializableExtra("com.velrotor.reader.model.content.edition")).getName());

		// The subfolder screen gets Sport from its intent and lists Sport's editions in document
		// order.
		StructureEditionActivity sport = Robolectric.buildActivity(StructureEditionActivity.class, next).setup().get();
		StructureFragment subfolders = Screens.fragment(sport, R.id.structure_fragment_subfolder);
		assertEquals(Arrays.asList("Football", "Latest", "Regional"), Screens.names(subfolders));
	}

	@Test
	public void homeFromSubfolderScreenShowsTopLevelFolders() throws Exception {
		ActivityController<StructureEditionActivity> sport = Robolectric.buildActivity(StructureEditionActivity.class, click("Sport")).setup();
		assertTrue(shadowOf(sport.get()).clickMenuItem(android.R.id.home));
		Intent home = shadowOf(sport.get()).getNextStartedActivity();

		// The first start's flags reuse the screen on top, which gets the intent through onNewIntent.
		sport.pause().newIntent(home).resume();
		StructureFragment subfolders = Screens.fragment(sport.get(), R.id.structure_fragment_subfolder);
		// After the new intent the subfolder fragment reloads the top level, and the wait ends
		// once "News" appears.
		Screens.waitFor(() -> Screens.names(subfolders).contains("News"));
		assertEquals(Arrays.asList("News", "Sport", "Culture", "Games", "Weekend"), Screens.names(subfolders));
	}

	@Test
	public void leavesStartTheKiosk() {
		Intent linked = click("News");
		assertEquals(KioskActivity.class.getName(), linked.getComponent().getClassName());
		// For News the extras are expected to carry the folder's catalog, customer and folder id,
		// with its name as the action-bar title.
		assertEquals("42", linked.getStringExtra("com.velrotor.reader.uri.target.provisional"));
		assertEquals("abc", linked.getStringExtra("com.velrotor.reader.customer_prefix"));
		assertEquals("10", linked.getStringExtra("com.velrotor.reader.folder_id"));
		assertEquals("News", linked.getStringExtra("com.velrotor.reader.action_bar_title"));

		Intent unlinked = click("Culture");
		assertEquals("14", unlinked.getStringExtra("com.velrotor.reader.uri.target.provisional"));
		assertEquals("500", unlinked.getStringExtra("com.velrotor.reader.folder_id"));

		// Games and Weekend are expected to start the kiosk with no provisional-catalog extra, and
		// both with customer xyz.
		for (String name : new String[] {"Games", "Weekend"}) {
			Intent kiosk = click(name);
			assertEquals(KioskActivity.class.getName(), kiosk.getComponent().getClassName());
			assertFalse(kiosk.hasExtra("com.velrotor.reader.uri.target.provisional"));
			assertEquals("xyz", kiosk.getStringExtra("com.velrotor.reader.customer_prefix"));
			assertEquals(name, kiosk.getStringExtra("com.velrotor.reader.action_bar_title"));
		}
	}

	/** Long-clicks the folder with that name, and answers the dialog if one is shown. */
	private boolean answerSaveAsDefault(String name, int button) {
		ListView list = fragment.getListView();
		// The listener is called directly; it returns false, with no dialog shown, for a folder
		// that has subfolders.
		boolean shown = list.getOnItemLongClickListener().onItemLongClick(list, null, Screens.names(fragment).indexOf(name), 0);
		// Idling runs the pending fragment transaction so the dialog exists before ShadowDialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		if (shown) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.save_folder_id_as_default), shadowOf(dialog).getMessage());
			dialog.getButton(button).performClick();
			// Idling again lets the click reach the activity and fragment before the test reads
			// the preferences.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown;
	}

	@Test
	public void saveAsDefaultDialog() {
		// Sport has subfolders, so no dialog is shown and nothing is saved.
		assertFalse(answerSaveAsDefault("Sport", DialogInterface.BUTTON_POSITIVE));

		// No leaves both preferences unset but still clears the fragment's candidate folder.
		assertTrue(answerSaveAsDefault("Weekend", DialogInterface.BUTTON_NEGATIVE));
		assertNull(ReaderPreferenceUtilities.getPreferencesString(activity, CUSTOMER));
		assertNull(ReaderPreferenceUtilities.getPreferencesString(activity, FOLDER_ID));

		// Yes stores Weekend's customer xyz and folder id 400, the pair that KioskActivityTest's
		// hand-off expects.
		assertTrue(answerSaveAsDefault("Weekend", DialogInterface.BUTTON_POSITIVE));
		assertEquals("xyz", ReaderPreferenceUtilities.getPreferencesString(activity, CUSTOMER));
		assertEquals("400", ReaderPreferenceUtilities.getPreferencesString(activity, FOLDER_ID));

		// Answered dialogs and other tags are claimed by no fragment.
		assertFalse(activity.positiveButtonClick("com.velrotor.reader.save_folder_id_as_default"));
		// A tag that matches no fragment's dialog is not claimed either.
		assertFalse(activity.positiveButtonClick("some other dialog"));
	}

	@Test
	public void recreatedScreenShowsTheSameFolder() {
		server.stop(); // no reload: the folder comes from the saved state alone
		// recreate saves and restores the state, and with the server stopped the same five names
		// can only come from the saved folder.
		controller.recreate();
		StructureEditionActivity recreated = controller.get();
		assertEquals(Arrays.asList("News", "Sport", "Culture", "Games", "Weekend"),
				Screens.names(Screens.fragment(recreated, R.id.structure_fragment)));
	}
}
