package com.fenletro.cloud.custom.view;

/**
 * A progress segment: its color and the percentage
 * of the whole progress it takes.
 */
public class ProgressItem {
	/**
	 * Public fields with no checks; nothing here keeps the value within 0 to 100.
	 */
	public float progressItemPercentage;
	public int color;
}
