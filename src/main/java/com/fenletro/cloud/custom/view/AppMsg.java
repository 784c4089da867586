package com.fenletro.cloud.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar shown at the top of an activity's content for a time, in the colour of its style.
 * msgHeight, when not negative, moves every bar that far down (a pulled-down menu sits above it);
 * setMsgHeight gives one bar its own height.
 */
public class AppMsg {
	/**
	 * A value of -1 or 0 leaves bars at the very top. It is read at each show, so a change affects
	 * only bars shown afterwards.
	 */
	public static int msgHeight = -1;

	/** How long a bar stays (ms; Integer.MAX_VALUE keeps it until cancelled) and its colour. */
	public static class Style {
		final int duration;
		final int background;

		public Style(int duration, int background) {
			this.duration = duration;
			this.background = background;
		}
	}

	private final Activity mActivity;
	private final TextView mView;
	private final Style mStyle;
	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	private AppMsg(Activity activity, CharSequence text, Style style) {
		mActivity = activity;
		mStyle = style;
		mView = new TextView(activity);
		mView.setText(text);
		mView.setTextColor(Color.WHITE);
		mView.setGravity(Gravity.CENTER);
		// This is 8dp in pixels for this screen, e.g. 16 px at density 2.
		int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
		mView.setPadding(padding, padding, padding, padding);
		// 0 means no resource, and the bar gets no background.
		if (style.background != 0) {
			mView.setBackgroundResource(style.background);
		}
	}

	public static AppMsg makeText(Context context, CharSequence text, Style style) {
		// context must be an Activity; any other context fails with ClassCastException.
		return new AppMsg((Activity) context, text, style);
	}

	public void setMsgHeight(int height) {
		mHeight = height;
	}

	public boolean isShowing() {
		return mView.getParent() != null;
	}

	public void show() {
		// A second show while the bar is on screen does nothing, so no second hide timer is
		// posted.
		if (isShowing()) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight, Gravity.TOP);
		params.topMargin = msgHeight > 0 ? msgHeight : 0;
		((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView, params);
		if (mStyle.duration != Integer.MAX_VALUE) {
			mView.postDelayed(mHide, mStyle.duration);
		}
	}

	public void cancel() {
		// The pending hide is dropped, so cancel followed by show starts a fresh duration.
		mView.removeCallbacks(mHide);
		if (isShowing()) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}
}
