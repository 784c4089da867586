/*
 * Package-private callback interface with one no-argument method, onPlayComplete.
 */
package com.fenletro.cloud.utils;

interface IPlayComplete {
	public void onPlayComplete();
}
