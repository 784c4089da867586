package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import java.util.Comparator;

/**
 * Orders days (ms) newest first, so that index 0 is the latest day with records.
 */
public class DateComparator implements Comparator<Long> {
	@Override
	public int compare(Long a, Long b) {
		// The arguments are reversed, so larger values sort first. A null element throws
		// NullPointerException.
		return b.compareTo(a);
	}
}
