package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The intro's pager. Its adapter reports a very large count and maps positions back onto its
 * pages, so the pages run round in a cycle.
 */
public class CyclePlayViewPager extends ViewPager {

	/**
	 * This acts as a plain ViewPager; the cycling comes from its adapter.
	 */
	public CyclePlayViewPager(Context context) {
		super(context);
	}

	public CyclePlayViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
