package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import com.fenletro.cloud.bean.GridItemOld;

import java.util.Comparator;

/**
 * Orders items by their day (yyyy-MM-dd), newest day first. Items of one day compare equal, so a
 * stable sort keeps their order.
 */
public class YMDComparatorOld implements Comparator<GridItemOld> {
	@Override
	public int compare(GridItemOld a, GridItemOld b) {
		// The arguments are reversed for newest first.
		return b.getTime().compareTo(a.getTime());
	}
}
