/*
 * Canvas description with width, height and type, as a pack_data subclass.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

class MediaEngineCanvas extends pack_data {
	int width;
	int height;

	String type;
	
	static String __type_name = "MediaEngineCanvas";
	static int    __type_magic = 1377072589;
}
