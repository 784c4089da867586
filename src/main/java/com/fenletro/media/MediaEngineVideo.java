/*
 * Video frame description with width, height, radians and byte_width, as a pack_data subclass.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

class MediaEngineVideo extends pack_data {
	int width;
	int height;
	int radians;
	int[] byte_width;
	
	static String __type_name = "MediaEngineVideo";
	static int    __type_magic = 1024796833;
}
