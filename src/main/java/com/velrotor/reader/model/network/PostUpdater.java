/*
 * Declares two callbacks: one sets a spinner's visibility, the other takes no arguments.
 */
package com.velrotor.reader.model.network;

public interface PostUpdater {
	void setSpinnerState(boolean visible);

	void postUpdate();
}
