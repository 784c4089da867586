/*
 * Keeps every setting in fields and applies them together in refresh, which each setter except the
 * listener ones calls, and onCreate calls once the views exist. Before onCreate the view fields
 * are null and refresh returns at once, so settings just wait; afterwards each change shows
 * immediately.
 */
package com.fenletro.cloud.custom.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletro.util.MResource;

/**
 * The app's alert: a title, a text or a view of the caller's, and confirm and cancel buttons.
 * The type picks what shows: 1 error, 2 success and 3 warning show a coloured mark, 5 shows a
 * spinner and no buttons, 6 and 7 show the caller's view. A button with no listener dismisses the
 * dialog; one with a listener leaves that to the listener. The setters return the dialog so that
 * calls chain, and may be called before the dialog is first shown.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;
	public static final int CUSTOM_VIEW_TYPE = 6;
	public static final int CUSTOM_LIST_TYPE = 7;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	/**
	 * This is the wanted state, kept apart from the views so that it lasts until onCreate and each
	 * refresh can apply all of it again.
	 */
	private int mAlertType = NORMAL_TYPE;
	private String mTitleText;
	private String mContentText;
	private String mConfirmText;
	private String mCancelText;
	private boolean mShowTitle = true;
	private boolean mShowContent = true;
	private boolean mShowCancel = false;
	private View mCustomView;
	private OnSweetClickListener mConfirmClickListener;
	private OnSweetClickListener mCancelClickListener;

	private TextView mTitleTextView;
	private TextView mContentTextView;
	private View mMark;
	private ProgressBar mProgress;
	private FrameLayout mCustomFrame;
	private Button mConfirmButton;
	private Button mCancelButton;

	public SweetAlertDialog(Context context) {
		super(context, MResource.getStyleIdByName(context, "dialog"));
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		setContentView(MResource.getLayoutIdByName(context, "alert_dialog"));
		mTitleTextView = (TextView) findViewById(MResource.getViewIdByName(context, "title_text"));
		mContentTextView = (TextView) findViewById(MResource.getViewIdByName(context, "content_text"));
		mMark = findViewById(MResource.getViewIdByName(context, "alert_mark"));
		mProgress = (ProgressBar) findViewById(MResource.getViewIdByName(context, "alert_progress"));
		mCustomFrame = (FrameLayout) findViewById(MResource.getViewIdByName(context, "custom_view"));
		mConfirmButton = (Button) findViewById(MResource.getViewIdByName(context, "confirm_button"));
		mCancelButton = (Button) findViewById(MResource.getViewIdByName(context, "cancel_button"));
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// Applies whatever the setters stored before the dialog was first shown.
		refresh();
	}

	private void refresh() {
		// mTitleTextView stands for all the views: null means onCreate has not run yet.
		if (mTitleTextView == null) {
			return;
		}
		Context context = getContext();
		mTitleTextView.setText(mTitleText);
		// setTitleText allows the title again after hideTitleText, but a null title stays hidden.
		mTitleTextView.setVisibility(mShowTitle && mTitleText != null ? View.VISIBLE : View.GONE);
		mContentTextView.setText(mContentText);
		// The progress type never shows content, whatever showContentText says.
		mContentTextView.setVisibility(mShowContent && mContentText != null && mAlertType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		// Any other type, 0, 5, 6 and 7 included, hides the mark.
		String mark = mAlertType == ERROR_TYPE ? "alert_error" : mAlertType == SUCCESS_TYPE ? "alert_success"
				: mAlertType == WARNING_TYPE ? "alert_warning" : null;
		mMark.setVisibility(mark == null ? View.GONE : View.VISIBLE);
		if (mark != null) {
			mMark.setBackgroundResource(MResource.getColorIdByNamecolor(context, mark));
		}
		mProgress.setVisibility(mAlertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		// The frame is emptied on each refresh and refilled only for the two custom types, so
		// another type or clearCustomView leaves it empty.
		mCustomFrame.removeAllViews();
		if (mCustomView != null && (mAlertType == CUSTOM_VIEW_TYPE || mAlertType == CUSTOM_LIST_TYPE)) {
			// A view can have only one parent, so it is detached from its old one before being
			// added here.
			if (mCustomView.getParent() != null) {
				((FrameLayout) mCustomView.getParent()).removeView(mCustomView);
			}
			mCustomFrame.addView(mCustomView);
		}
		// Without a text of their own, the buttons show the app's ok and cancel strings.
		mConfirmButton.setText(mConfirmText != null ? mConfirmText : MResource.getStringValueByName(context, "mcs_action_ok"));
		// With confirm hidden, these dialogs close through the cancel button if it is shown, the
		// back key, or code.
		mConfirmButton.setVisibility(mAlertType == PROGRESS_TYPE || mAlertType == CUSTOM_LIST_TYPE ? View.GONE : View.VISIBLE);
		mCancelButton.setText(mCancelText != null ? mCancelText : MResource.getStringValueByName(context, "mcs_action_cancel"));
		// The cancel button stays hidden until showCancelButton(true), and is always hidden for
		// the progress type.
		mCancelButton.setVisibility(mShowCancel && mAlertType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Any tapped view other than confirm counts as cancel. With a listener set, the dialog
		// stays open unless the listener dismisses it.
		OnSweetClickListener listener = v == mConfirmButton ? mConfirmClickListener : mCancelClickListener;
		if (listener != null) {
			listener.onClick(this);
		} else {
			dismiss();
		}
	}

	/**
	 * A value with no constant behaves like NORMAL_TYPE in refresh.
	 */
	public SweetAlertDialog changeAlertType(int alertType) {
		mAlertType = alertType;
		refresh();
		return this;
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		mShowTitle = true;
		refresh();
		return this;
	}

	public SweetAlertDialog hideTitleText() {
		mShowTitle = false;
		refresh();
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		mShowContent = true;
		refresh();
		return this;
	}

	public SweetAlertDialog showContentText(boolean show) {
		mShowContent = show;
		refresh();
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		refresh();
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		refresh();
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		mShowCancel = show;
		refresh();
		return this;
	}

	public SweetAlertDialog setCustomView(View view) {
		mCustomView = view;
		refresh();
		return this;
	}

	public SweetAlertDialog clearCustomView() {
		mCustomView = null;
		refresh();
		return this;
	}

	/**
	 * Listeners are read only at tap time, so no refresh is needed.
	 */
	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}
}
