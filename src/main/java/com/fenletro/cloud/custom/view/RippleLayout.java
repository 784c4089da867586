package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layout of the Wi-Fi setup that holds the sound wave picture.
 */
public class RippleLayout extends RelativeLayout {

	public RippleLayout(Context context) {
		super(context);
	}

	/**
	 * Needed for inflation from a layout; it adds no behaviour to RelativeLayout.
	 */
	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
