package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import java.util.Comparator;

/**
 * Orders the indices of the loaded days from the smallest (newest day) up.
 */
public class IndexComparator implements Comparator<Integer> {
	@Override
	public int compare(Integer a, Integer b) {
		// Ascending order; a null element throws NullPointerException.
		return a.compareTo(b);
	}
}
