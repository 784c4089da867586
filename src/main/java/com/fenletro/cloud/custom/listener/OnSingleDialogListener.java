package com.fenletro.cloud.custom.listener;

/**
 * Called when the only button of an alert is clicked.
 */
public interface OnSingleDialogListener {
	/**
	 * No id is passed, so this listener cannot tell apart several alerts that share it.
	 */
	void dialogClick();
}
