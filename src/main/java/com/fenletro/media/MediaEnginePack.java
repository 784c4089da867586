/*
 * Media sample with channel id, data, type, sample id and timestamp, as a pack_data subclass.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

class MediaEnginePack extends pack_data {
	int chl_id;
	byte[] data;
	MediaEnginePackType type;
	int sample_id;
	int time_stamp;
	
	static String __type_name = "MediaEnginePack";
	static int    __type_magic = -1888725710;
}
