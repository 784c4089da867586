/*
 * Container description with charset, platform, url, reference and canvas, as a pack_data
 * subclass.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

class MediaEngineDesc extends pack_data {
	String charset;
	String platform;
	String url;
	
	String reference;
	MediaEngineCanvas canvas;
	
	static String __type_name = "MediaEngineDesc";
	static int    __type_magic = -1474113819;
}
