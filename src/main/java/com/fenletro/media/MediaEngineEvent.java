/*
 * Public event delivered to MediaEngine.Callback: type, channel, status, code and data.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

public class MediaEngineEvent extends pack_data {
	public String type;
	public MediaEngineChannel chl;
	public int status;
	public String code;
	public String data;

	static String __type_name = "MediaEngineEvent";
	static int    __type_magic = -1856431863;
}
