package com.fenletro.cloud.custom;

/**
 * Shared constants. ch is the 64-character alphabet that random strings draw from by a 6-bit
 * index.
 */
public class Constants {
	/**
	 * 26 + 26 + 10 + 2 = 64 characters, so every 6-bit index from 0 to 63 falls inside the array.
	 */
	public static final char[] ch = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
}
