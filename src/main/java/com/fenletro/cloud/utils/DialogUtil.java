/*
 * Wraps one SweetAlertDialog, created in the constructor, and reconfigures that same instance for
 * each kind of message: progress, plain message, error, success, warning, custom view and custom
 * list. Each display method sets the alert type and texts, then calls show only if the dialog is
 * not already visible, so an open dialog switches in place instead of stacking a second window.
 * Labels the caller leaves out fall back to string resources looked up by name through MResource.
 * Because the instance is reused, listeners or content text set by an earlier call stay in place
 * unless a later call overwrites them.
 */
package com.fenletro.cloud.utils;

import android.content.Context;
import android.view.View;

import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog.OnSweetClickListener;
import com.fenletro.util.MResource;

public class DialogUtil {

	Context context;

	SweetAlertDialog alertDialog;

	private static final int PROFRESS_HANDLER_MSG = 0;
	private static final int PROFRESS_HANDLER_RUNTIME = 800;
	private int index = -1;

	public DialogUtil(Context context) {
		this.context = context;
		initDialog();
	}

	public SweetAlertDialog getAlertDialog() {
		return alertDialog;
	}

	/**
	 * The null check keeps a single dialog instance for the life of this helper.
	 */
	private void initDialog() {
		if (alertDialog == null) {
			alertDialog = new SweetAlertDialog(context);
		}
	}

	/**
	 * Hides content text and the cancel button. A null or empty label falls back to the
	 * mcs_loading resource, so displayProgressDialog("") shows the same title as
	 * displayLoaddingDialog.
	 */
	public void displayProgressDialog(String Label) {
		alertDialog.showContentText(false);
		alertDialog.showCancelButton(false);
		// 5: progress type
		alertDialog.changeAlertType(5);
		if (Label != null && !"".equals(Label)) {
			alertDialog.setTitleText(Label);
		} else {
			alertDialog.setTitleText(MResource.getStringValueByName(context, "mcs_loading"));
		}

		// Showing only when hidden lets a repeated call just retitle the dialog that is already
		// open.
		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	public void displayLoaddingDialog() {
		displayProgressDialog(MResource.getStringValueByName(context, "mcs_loading"));
	}

	public void showRequestDialog() {
		displayProgressDialog(MResource.getStringValueByName(context, "mcs_request_send"));
	}

	/**
	 * A null title or message leaves the previous text in place rather than clearing it. The
	 * button text and listener are always replaced. The alert type is not changed here, so it
	 * keeps whatever type the last call set.
	 */
	public void displayMessgeDialog(String title, String messges, String btnText,
			OnSweetClickListener onConfirmClickListener) {

		if (title != null) {
			alertDialog.setTitleText(title);
		}
		if (messges != null) {
			alertDialog.setContentText(messges);
		}
		alertDialog.showCancelButton(false);
		alertDialog.setConfirmText(btnText);
		alertDialog.setConfirmClickListener(onConfirmClickListener);

		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	/**
	 * Clears both listeners, so tapping confirm runs no caller code, and uses the mcs_action_ok
	 * resource as the button text.
	 */
	public void displayErrorAlert(String Title, String contentText) {
		// 1: error type
		alertDialog.setTitleText(Title).setContentText(contentText)
				.setConfirmText(MResource.getStringValueByName(context, "mcs_action_ok"))
				.showCancelButton(false).setCancelClickListener(null)
				.setConfirmClickListener(null).changeAlertType(1);

		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	/**
	 * Sets only the title, the confirm text and the type, so content text and listeners from an
	 * earlier call remain.
	 */
	public void displaySuccessAlert() {
		index = -1;
		// 2: success type
		alertDialog.setTitleText(MResource.getStringValueByName(context, "mcs_state_success"))
				.setConfirmText(MResource.getStringValueByName(context, "mcs_action_ok"))
				.changeAlertType(2);

		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	public void displayWarningDialog(String title, String contentText,String confirmText, boolean showCancelBtn,
						 String cancelText, OnSweetClickListener onCancelClickListener,
						 OnSweetClickListener onConfirmClickListener) {

		// 3: warning type
		alertDialog.changeAlertType(3);
		alertDialog.setTitleText(title);

		if (contentText != null)
			alertDialog.setContentText(contentText);

		// Cancel text is set only when the button will show. A null cancelText uses the
		// mcs_action_cancel resource.
		if (showCancelBtn) {
			if (cancelText == null) {
				alertDialog.setCancelText(MResource.getStringValueByName(context, "mcs_action_cancel"));
			} else {
				alertDialog.setCancelText(cancelText);
			}
		}

		alertDialog.showCancelButton(showCancelBtn);

		// A null confirmText falls back to the mcs_action_ok resource.
		if (confirmText == null) {
			alertDialog.setConfirmText(MResource.getStringValueByName(context, "mcs_action_ok"));
		} else {
			alertDialog.setConfirmText(confirmText);
		}

		alertDialog.setCancelClickListener(onCancelClickListener);
		alertDialog.setConfirmClickListener(onConfirmClickListener);
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}


	public void displayCustomViewDialog(String title, String contentText,View customView,
										String confirmText, boolean showCancelBtn,
										String cancelText, OnSweetClickListener onCancelClickListener,
										OnSweetClickListener onConfirmClickListener) {

		// 6: custom view type
		alertDialog.changeAlertType(6);
		// Any custom view left from an earlier call is removed before an optional new one is
		// attached.
		alertDialog.setTitleText(title).clearCustomView();

		if (contentText != null)
			alertDialog.setContentText(contentText);

		if(customView != null)
			alertDialog.setCustomView(customView);

		if (showCancelBtn) {
			if (cancelText == null) {
				alertDialog.setCancelText(MResource.getStringValueByName(context, "mcs_action_cancel"));
			} else {
				alertDialog.setCancelText(cancelText);
			}
		}

		alertDialog.showCancelButton(showCancelBtn);

		if (confirmText == null) {
			alertDialog.setConfirmText(MResource.getStringValueByName(context, "mcs_action_ok"));
		} else {
			alertDialog.setConfirmText(confirmText);
		}

		alertDialog.setCancelClickListener(onCancelClickListener);
		alertDialog.setConfirmClickListener(onConfirmClickListener);
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	public void displayCustomListDialog(String title, String contentText,View customList){
		// 7: custom list type
		alertDialog.changeAlertType(7);
		// A null title hides the title area instead of keeping the old text. Buttons and listeners
		// are not touched here, unlike in the warning and custom view dialogs.
		if(title == null){
			alertDialog.hideTitleText();
		}else {
			alertDialog.setTitleText(title);
		}
		alertDialog.clearCustomView();
		if (contentText != null) {
			alertDialog.setContentText(contentText);
		}
		if(customList != null) {
			alertDialog.setCustomView(customList);
		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	public void dismissDialog() {

		// The dismiss and the index reset happen only while the dialog is showing, so calling this
		// on a hidden dialog does nothing.
		if (alertDialog.isShowing()) {
			index = -1;
			alertDialog.dismiss();
		}
	}

}
