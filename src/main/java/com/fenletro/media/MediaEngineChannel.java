/*
 * Public channel record holding id, type and url, as a pack_data subclass.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

public class MediaEngineChannel extends pack_data {
	public int id;
	public String type;
	public String url;
	
	static String __type_name = "MediaEngineChannel";
	static int    __type_magic = 1960401591;
}
