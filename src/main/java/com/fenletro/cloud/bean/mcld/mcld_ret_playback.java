/*
 * Reply subclass that adds a single string field, url.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_playback extends mcld_ret {
	public String url;
}
