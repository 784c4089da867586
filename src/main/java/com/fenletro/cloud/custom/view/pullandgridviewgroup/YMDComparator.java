package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import com.fenletro.cloud.bean.GridItem;

import java.util.Comparator;

/**
 * Orders items by their day (yyyy-MM-dd), newest day first. Items of one day compare equal, so a
 * stable sort keeps their order.
 */
public class YMDComparator implements Comparator<GridItem> {
	@Override
	public int compare(GridItem a, GridItem b) {
		// The arguments are reversed for newest first.
		return b.getTime().compareTo(a.getTime());
	}
}
