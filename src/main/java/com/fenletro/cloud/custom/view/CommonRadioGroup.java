package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The segmented choice of the record screens: a horizontal group of radio buttons.
 */
public class CommonRadioGroup extends RadioGroup {

	public CommonRadioGroup(Context context) {
		super(context);
		// This is set in code, so it overrides any orientation given in the layout.
		setOrientation(HORIZONTAL);
	}

	public CommonRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
