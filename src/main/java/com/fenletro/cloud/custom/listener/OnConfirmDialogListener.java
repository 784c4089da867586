package com.fenletro.cloud.custom.listener;

/**
 * Answers a confirm dialog; markId tells the caller which of its dialogs was answered.
 */
public interface OnConfirmDialogListener {
	/**
	 * Both answers carry the same markId, so one listener can serve several dialogs and tell them
	 * apart.
	 */
	void positive(int markId);

	void negative(int markId);
}
