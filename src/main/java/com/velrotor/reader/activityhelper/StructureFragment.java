package com.velrotor.reader.activityhelper;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrotor.reader.R;
import com.velrotor.reader.StructureEditionActivity;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.utilities.ActivityUtility;

import java.util.ArrayList;

/**
 * Lists the subfolders of a structure folder and opens the one clicked.
 */
public class StructureFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
	/**
	 * handleDialogClick claims only the dialog answers that carry this tag.
	 */
	private static final String SAVE_DEFAULT_TAG = "com.velrotor.reader.save_folder_id_as_default";

	private Edition folder;
	/** The folder that this fragment's save-as-default dialog asks about, null when none is shown. */
	private Edition defaultCandidate;

	public void setFolder(Edition folder) {
		this.folder = folder;
	}

	/**
	 * Shows the subfolders of the held folder.
	 */
	public void dataStructureChanged() {
		// Before a folder is set, the list is empty rather than failing.
		setListAdapter(new ArrayAdapter<Edition>(getActivity(), android.R.layout.simple_list_item_1,
				folder != null ? folder.getEditions() : new ArrayList<Edition>()));
	}

	/**
	 * Takes the folder as the activity does, from its saved state or its intent, and shows it.
	 */
	public void setSavedInstanceState(Bundle savedInstanceState) {
		// The saved state wins over the intent, so a recreated screen shows its folder without
		// fetching it again.
		setFolder((Edition) ActivityUtility.get(getActivity().getIntent(), savedInstanceState,
				"com.velrotor.reader.model.content.edition"));
		dataStructureChanged();
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view exists only once the view is created, so the listener is set here.
		getListView().setOnItemLongClickListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		Edition subFolder = (Edition) listView.getItemAtPosition(position);
		StructureEditionActivity activity = (StructureEditionActivity) getActivity();
		// A folder with subfolders always opens another structure screen. A leaf follows its own
		// action text, which may be null.
		activity.startNext(activity, subFolder, subFolder.hasSubFolders() ? StructureEditionActivity.Action.OpenStructure
				: StructureEditionActivity.getAction(subFolder.getAction()));
	}

	/**
	 * Asks whether a folder without subfolders is to be saved as the default.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Edition subFolder = (Edition) parent.getItemAtPosition(position);
		// Returning false leaves the long click unconsumed, so folders with subfolders get no
		// dialog.
		if (subFolder.hasSubFolders()) {
			return false;
		}
		// The folder is kept here, not in the dialog's arguments, for the answer to act on.
		defaultCandidate = subFolder;
		YesNoDialogFragment.newInstance(R.string.save_folder_id_as_default).show(getFragmentManager(), SAVE_DEFAULT_TAG);
		return true;
	}

	/**
	 * @return true when the tag is that of the dialog this fragment shows.
	 */
	public boolean handleDialogClick(String tag, boolean positive) {
		// A null candidate means no question is pending, so a second answer is refused.
		if (!SAVE_DEFAULT_TAG.equals(tag) || defaultCandidate == null) {
			return false;
		}
		if (positive) {
			ReaderPreferenceUtilities.setPreferencesString(getActivity(), "com.velrotor.reader.default_customer_prefix",
					defaultCandidate.getCustomer());
			ReaderPreferenceUtilities.setPreferencesString(getActivity(), "com.velrotor.reader.default_folder_id",
					defaultCandidate.getFolderId());
		}
		// Cleared on either answer, so each dialog is acted on once.
		defaultCandidate = null;
		return true;
	}
}
