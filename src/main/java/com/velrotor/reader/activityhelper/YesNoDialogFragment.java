/*
 * Shows a yes/no alert whose message is a string resource kept in the fragment's arguments, so the
 * message is still there when the fragment is recreated. Both buttons report to the host activity
 * as HandleDialogInteractions, with this fragment's tag, and that tag is how StructureFragment
 * recognises its save-as-default dialog.
 */
package com.velrotor.reader.activityhelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velrotor.reader.R;

/**
 * Asks a question with yes and no, and hands the answer with its tag to the activity's
 * {@link HandleDialogInteractions}.
 */
public class YesNoDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public static YesNoDialogFragment newInstance(int messageId) {
		YesNoDialogFragment fragment = new YesNoDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("message", messageId);
		fragment.setArguments(arguments);
		return fragment;
	}

	/** {@inheritDoc} */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getInt("message"))
				.setPositiveButton(R.string.yes, this)
				.setNegativeButton(R.string.no, this)
				.create();
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The host activity must implement HandleDialogInteractions, or this cast throws; the
		// handler's boolean answer is ignored here.
		HandleDialogInteractions handler = (HandleDialogInteractions) getActivity();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			handler.positiveButtonClick(getTag());
		} else {
			handler.negativeButtonClick(getTag());
		}
	}
}
