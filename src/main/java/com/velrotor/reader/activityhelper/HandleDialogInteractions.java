package com.velrotor.reader.activityhelper;

/**
 * Receives the answers of a dialog, with the dialog's tag.
 */
public interface HandleDialogInteractions {
	/** @return true when the click was handled. */
	boolean positiveButtonClick(String tag);

	/** @return true when the click was handled. */
	boolean negativeButtonClick(String tag);
}
