package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The progress line of the Wi-Fi setup: a seek bar that only the code moves, so that the thumb
 * shows how far the setup has gone; touches are ignored.
 */
public class WifiCfgSeekBar extends SeekBar {

	public WifiCfgSeekBar(Context context) {
		super(context);
	}

	public WifiCfgSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false ignores every touch, so the user cannot drag the thumb; only code moves
		// it.
		return false;
	}
}
