package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The sideways scrolling strip that holds the alarm thumbnails of the playback screen.
 */
public class HorizonScrollView extends HorizontalScrollView {

	public HorizonScrollView(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from a layout; adds nothing to HorizontalScrollView.
	 */
	public HorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
