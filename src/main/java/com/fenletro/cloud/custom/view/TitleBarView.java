/*
 * Inflates the title bar layout into itself, finds its parts once by resource name through
 * MResource, and hands them out. Each screen sets their visibility with setCommonTitle and
 * attaches its own listeners through the getters.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import android.widget.RelativeLayout;

import com.fenletro.util.MResource;

/**
 * The title bar of the device screens: the line under its tabs, and the pull (menu), add and help buttons.
 */
public class TitleBarView extends RelativeLayout {
	private final ScrollorTabView mImageView;
	private final View mPullLayout;
	private final Button mPullButton;
	private final View mAddLayout;
	private final View mHelpLayout;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this as the root, the inflated views become this layout's children, so the lookups
		// below find them. The casts take those views to be a ScrollorTabView and a Button.
		LayoutInflater.from(context).inflate(MResource.getLayoutIdByName(context, "title_bar_view"), this);
		mImageView = (ScrollorTabView) findViewById(MResource.getViewIdByName(context, "title_image"));
		mPullLayout = findViewById(MResource.getViewIdByName(context, "title_pull_layout"));
		mPullButton = (Button) findViewById(MResource.getViewIdByName(context, "title_pull_button"));
		mAddLayout = findViewById(MResource.getViewIdByName(context, "title_add_layout"));
		mHelpLayout = findViewById(MResource.getViewIdByName(context, "title_help_layout"));
	}

	/** The visibility (View.VISIBLE, INVISIBLE or GONE) of the image, pull, add and help parts. */
	public void setCommonTitle(int image, int pull, int add, int help) {
		mImageView.setVisibility(image);
		mPullLayout.setVisibility(pull);
		mAddLayout.setVisibility(add);
		mHelpLayout.setVisibility(help);
	}

	/**
	 * Each getter returns the view itself, so a caller's changes show in the bar at once.
	 */
	public ScrollorTabView getImageView() {
		return mImageView;
	}

	public View getPullLayout() {
		return mPullLayout;
	}

	public Button getPullButton() {
		return mPullButton;
	}

	public View getAddLayout() {
		return mAddLayout;
	}

	public View getHelpLayout() {
		return mHelpLayout;
	}
}
