package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.velrotor.reader.activityhelper.HandleDialogInteractions;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.StructureParser;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Compatibility;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StructureEditionActivity extends AbstractServerActivity implements PostUpdater, HandleDialogInteractions {
	private static final String TAG  = StructureEditionActivity.class.toString();
	/**
	 * Runs one public no-argument method of the activity, chosen by name, on a background thread.
	 * The activity is held only through a soft reference, so a pending load does not keep it from
	 * being collected, and nothing runs once it is gone.
	 */
	private static class Load implements Runnable {

		private final SoftReference<StructureEditionActivity> structureEditionActivitySoftReference;
		private final String methodName;

		public Load(StructureEditionActivity structureEditionActivity, String methodName) {
			this.structureEditionActivitySoftReference = new SoftReference<StructureEditionActivity>(structureEditionActivity);
			this.methodName = methodName;

		}

		@Override
		public void run() {
			StructureEditionActivity structureEditionActivity = structureEditionActivitySoftReference.get();
			if (structureEditionActivity != null) {
				try {
					// getMethod finds only public methods, so a method named here must stay public
					// and take no arguments. Renaming it breaks the call only at run time, where
					// it is logged.
					Method method = StructureEditionActivity.class.getMethod(methodName);
					method.invoke(structureEditionActivity);
				} catch (NoSuchMethodException ne) {
					Log.e(TAG, structureEditionActivity.getString(R.string.log_warn_no_such_method, StructureEditionActivity.class, methodName));
				} catch (IllegalArgumentException e) {
					Log.e(TAG, structureEditionActivity.getString(R.string.log_debug_illegal_argument_exception, e.getLocalizedMessage()));
				} catch (IllegalAccessException e) {
					Log.e(TAG, structureEditionActivity.getString(R.string.log_debug_illegal_access_exception, e.getLocalizedMessage()));
				} catch (InvocationTargetException e) {
					Log.e(TAG, structureEditionActivity.getString(R.string.log_debug_invocation_target_exception, e.getLocalizedMessage()));
				} catch (Exception e) {
					Log.w(TAG, structureEditionActivity.getString(R.string.log_error_unexpected_exception), e);
				}
			}
		}
	}

	/**
	 * Start the next activity for the selected folder.
	 *
	 * @param current
	 *            previous activity instance.
	 * @param folder
	 *            currently selected folder.
	 * @param action
	 *            what action we perform on the folder. Open Structure, Provisional, Kiosk.
	 */
	public void startNext(AbstractServerActivity current, Edition folder, Action action) {
		Intent startNext = new Intent();
		Provisional provisional = folder.getProvisional();
		switch (action) {

			case OpenStructure:
				StructureEditionActivity.start(current, folder);
				break;


			// Sends the provisional's catalog when one is linked, otherwise the folder's own
			// catalog. It then falls through to OpenKiosk, which adds the customer, folder id and
			// title.
			case OpenProvisional:
				String provisionalValue = provisional != null ? String.valueOf(provisional.getCatalog()) : folder.getCatalog();
				startNext.putExtra("com.velrotor.reader.uri.target.provisional", provisionalValue);
				// Falls through to OpenKiosk. No break here


			case OpenKiosk:
				// The customer and folder id come from the provisional when one is linked, but the
				// title always comes from the folder.
				String customer = provisional != null ? provisional.getCustomer() : folder.getCustomer();
				String folderId = provisional != null ? provisional.getFolderId() : folder.getFolderId();
				startNext.putExtra("com.velrotor.reader.customer_prefix", customer);
				startNext.putExtra("com.velrotor.reader.folder_id", folderId);
				startNext.putExtra("com.velrotor.reader.action_bar_title", folder.getName());
				KioskActivity.start(current, startNext);
				break;
		}
	}

	/**
	 * Enum that defines what action to be taken for each structure folder clicked.
	 */
	public static enum Action {

		OpenStructure("open_structure"),
		OpenProvisional("open_provisional"),
		OpenKiosk("open_kiosk");


		final String text;
		Action(String text) {
			this.text = text;
		}

	}

	private Edition folder = null;
	private boolean first = false;

	/**
	 * Only the exact "open_provisional" text maps to OpenProvisional. Any other text, null
	 * included, gives OpenKiosk and never OpenStructure.
	 */
	public static Action getAction(String string) {
		if (Action.OpenProvisional.text.equals(string)) {
			return Action.OpenProvisional;
		} else {
			return Action.OpenKiosk;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the action bar lookup below. On a subfolder start it is
		// replaced before that lookup runs.
		super.setContentView(R.layout.edition_layout);
		first = getIntent().getBooleanExtra("com.velrotor.reader.starting", false);

		// The extra defaults to true, so only an explicit false chooses the subfolder layout.
		boolean firstStart = getIntent().getBooleanExtra("com.velrotor.structure_first_start", true);
		if (!firstStart) {
			super.setContentView(R.layout.edition_layout_subfolder);
		}

		if (findViewById(R.id.actionbar_compat) != null) {
			Compatibility.get().setupActionBar(this, getString(R.string.edition), !first);
			ActivityUtility.addIndeterminateProgress(this);
		} else {
			Compatibility.get().removeActionBar(this);
		}
		handleIntent(savedInstanceState);

		setSavedInstanceStace(savedInstanceState);

		// On a first start with both default preferences present, the activity hands off to the
		// kiosk and closes. When state is being restored, the hand-off is skipped so a recreated
		// activity is not redirected again.
		if(hasDefaultFolderID() && first) {
			if(savedInstanceState == null) {
				// Start KioskActivity
				KioskActivity.startKioskActivity(this, null, true);
				this.finish();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(null);
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		setSpinnerState(true);
		// Loading runs off the main thread on every resume. The spinner shown just above is hidden
		// again in dataStructureChanged once a structure is held.
		Thread thread = new Thread(new Load(this, "loadStructure"));
		thread.start();
	}

	/** {@inheritDoc} */
	@Override
	protected int getMenuResource() {
		return R.menu.edition_menu_reference;
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current folder so handleIntent can restore it on recreation.
		outState.putSerializable("com.velrotor.reader.model.content.edition", folder);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_edition);
		if (item != null) {
			item.setEnabled(false);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// When the parent class does not handle the item, an unhandled menu id is passed on to the
		// context-item handler.
		boolean result = true;
		if (!super.onMenuItemSelected(featureId, item)) {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				ActivityUtility.startMainActivity(this, null);
				result = true;
			} else if (itemId == R.id.menu_kiosk) {
				KioskActivity.startKioskActivity(this, null, false);
				result = true;
			} else {
				result = onContextItemSelected(item);
			}
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void setSpinnerState(boolean visible) {
		ActivityUtility.setProgressBarVisibility(this, visible);
	}

	/** {@inheritDoc} */
	@Override
	public void postUpdate() {
	}

	/** {@inheritDoc} */
	@Override
	public boolean positiveButtonClick(String tag) {
		return handleButtonClick(tag, true);
	}

	/** {@inheritDoc} */
	@Override
	public boolean negativeButtonClick(String tag) {
		return handleButtonClick(tag, false);
	}

	private boolean handleButtonClick(String tag, boolean positiveClick) {
		List<Fragment> fragments = getFragments();
		boolean result = false;
		// Stops at the first structure fragment that claims the dialog tag, so no two fragments
		// act on the same click.
		for (Fragment fragment : fragments) {
			if (fragment instanceof StructureFragment) {
				StructureFragment structureFragment = (StructureFragment)fragment;
				if (structureFragment.handleDialogClick(tag, positiveClick)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public boolean isFirst() {
		return first;
	}

	/**
	 * Loads the structure and links it to provisionals.
	 * Invoked by name from a background thread (see {@link Load}).
	 */
	public void loadStructure() {
		// Fetches the structure only when no folder is held yet. The fragments are told, whenever a
		// folder is held, only after provisionals have been linked into it.
		boolean changed = getFolderStructure(false);
		loadProvisionals();
		if (changed || folder != null) {
			dataStructureChanged();
		}
	}


	/**
	 * Let fragment know that data has been changed.
	 */
	private void dataStructureChanged() {
		// This runs on the loader thread, so fragment updates and hiding the spinner are posted to
		// the handler's thread.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				List<Fragment> fragments = getFragments();
				for (Fragment fragment : fragments) {
					if (fragment instanceof StructureFragment) {
						StructureFragment structureFragment = (StructureFragment)fragment;
						structureFragment.setFolder(folder);
						structureFragment.dataStructureChanged();
					}
				}

				setSpinnerState(false);
			}
		});

	}

	/**
	 * Let fragment setup to recreate default state.
	 *
	 * @param savedInstanceStace
	 */
	private void setSavedInstanceStace(Bundle savedInstanceStace) {
		List<Fragment> fragments = getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof StructureFragment) {
				StructureFragment structureFragment = (StructureFragment)fragment;
				structureFragment.setSavedInstanceState(savedInstanceStace);
			}
		}
	}

	/**
	 * Grabbing all available provisionals from intent.
	 *
	 * @return list of provisionals, empty if none.
	 */
	private List<Provisional> getFullProvisionalList() {
		List<Provisional> result = new ArrayList<Provisional>();
		int counter = 0;
		// Reads the numbered extras "provisional0", "provisional1" and so on until the first
		// missing one, so a gap in the numbering ends the list early.
		while(getIntent().getSerializableExtra("com.velrotor.reader.provisional"+counter) != null) {
			result.add((Provisional)getIntent().getSerializableExtra("com.velrotor.reader.provisional"+counter));
			counter++;
		}

		return result;
	}



	/**
	 * @param force to update structure even if we previously have fetched it.
	 * @return true if we got a change in the structure file.
	 */
	private boolean getFolderStructure(boolean force) {
		boolean changed = false;

		// On an IOException the folder stays null and changed stays false, so the fragments are
		// not notified.
		if (force || folder == null) {
			try {
				folder = StructureParser.getStructure(getApplication());
				changed = true;
			} catch (IOException e) {
				Log.w(TAG, "Could not retrieve structure for activity", e);
			}
		}
		return changed;
	}


	/*
	* Returns true if both fields in preferences (Prefix and folder ID) exists
	* Returns false otherwise
	*/
	private boolean hasDefaultFolderID() {
		// The default counts as present only when both preference strings are non-null. Empty
		// strings still count as present.
		if((ReaderPreferenceUtilities.getPreferencesString(getApplicationContext(), "com.velrotor.reader.default_customer_prefix") != null)

				&& ReaderPreferenceUtilities.getPreferencesString(getApplicationContext(), "com.velrotor.reader.default_folder_id") != null)
			return true;
		return false;
	}

	/**
	 * @param savedInstanceState
	 * @return selected position if any, otherwise 0.
	 */
	private int handleIntent(Bundle savedInstanceState) {
			// The edition may come from either the intent or the saved state. onNewIntent passes
			// null, so only the intent is used there.
			folder = (Edition) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.model.content.edition");
		return (savedInstanceState != null) ? savedInstanceState.getInt("com.velrotor.reader.selected_position", 0) : 0;
	}

	/**
	 * Loads the provisionals, if enabled, and links them to the structure.
	 */
	private void loadProvisionals() {
		// Linking is controlled by a boolean resource. When it is off, or no structure is loaded,
		// subfolders keep their current provisional links.
		if(getApplicationContext().getResources().getBoolean(R.bool.structure1_load_provisionals)) {
			try {
				if(folder != null) {
					List<Provisional> provisionals = Provisional.getProvisionals(getApplicationContext());
					linkStructureToProvisionals(folder, provisionals);
				}
			} catch (IOException e) {
				Log.d(TAG, getApplicationContext().getString(R.string.log_debug_io_exception_caught), e);
			}
		}
	}

	/**
	 * Recursively iterate through the current structure and setup link to a provisional
	 * that matched.
	 *
	 * @param folder to iterate through, may be subfolder which is why we have a recursive option.
	 * @param provisionals list of provisionals available
	 */
	private void linkStructureToProvisionals(Edition folder, List<Provisional> provisionals) {
		List<Edition> subFolders = folder.getEditions();
		for (Edition subFolder : subFolders) {
			Provisional provisional = findFirstProvisionalAvailable(subFolder.getId(), subFolder.getCustomer(), provisionals);
			// Sets the link on every subfolder, including setting it to null when nothing matches,
			// so old links are cleared.
			subFolder.setProvisional(provisional);
			if(subFolder.hasSubFolders()) {
				linkStructureToProvisionals(subFolder, provisionals);
			}
		}
	}

	/**
	 *
	 * Find provisional that matches folderId.
	 *
	 * @param folderId to do the match with Provisional.
	 * @param provisionals list of provisionals available
	 * @return provisional if folderId match is valid or null.
	 */
	private Provisional findFirstProvisionalAvailable(String folderId, String customerPrefix, List<Provisional> provisionals) {
		Provisional result = null;

		for (Provisional provisional : provisionals) {
			// A folder id that does not parse as an integer stays 0, so it never takes the
			// negative-id path and must match the provisional's folder id exactly.
			int folderIdInt = 0;
			try {
				folderIdInt = Integer.parseInt(folderId);
			} catch (NumberFormatException e) {
			}
			// A provisional from another customer never matches, even when its folder id is equal.
			if(provisional.getCustomer().equals(customerPrefix)) {
				// Any negative numeric folder id matches the first provisional of the same
				// customer whatever its folder id, e.g. "-1" takes the first provisional listed
				// for that customer.
				if((folderId.equals(provisional.getFolderId()) || folderIdInt < 0)) {
					result = provisional;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * A first start clears the activities above an existing instance of this activity and reuses
	 * it, so onNewIntent runs instead of onCreate.
	 */
	public static void start(Activity current, Intent data, boolean firstStart) {
		Intent i;
		if (data == null) {
			i = new Intent(current, StructureEditionActivity.class);
		} else {
			i = data;
			// Reuses the caller's intent, so every extra it already carries is passed along to
			// this activity.
			i.setClass(current, StructureEditionActivity.class);
		}
		if (firstStart) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		i.putExtra("com.velrotor.reader.starting", firstStart);
		current.startActivity(i);
	}

	public static void start (Activity current, Edition folder) {
		Intent i = new Intent(current, StructureEditionActivity.class);
		i.putExtra("com.velrotor.reader.model.content.edition", folder);
		// When the set_subfolder_layout resource is true, subfolders open with the subfolder
		// layout.
		if(current.getResources().getBoolean(R.bool.set_subfolder_layout)) {
			i.putExtra("com.velrotor.structure_first_start", false);
		}
		start(current, i, false);
	}

	/**
	 * Intents started this way are always treated as a first start.
	 */
	public static void start(Activity current, Intent data) {
		start(current, data, true);
	}
}
