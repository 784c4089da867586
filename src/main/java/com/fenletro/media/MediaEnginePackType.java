/*
 * Describes a pack's major and sub type, carrying video or audio details as set by MediaEngine.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

class MediaEnginePackType extends pack_data {
	String major; // video|audio
	String sub;
	
	// video
	MediaEngineVideo video;
	
	// audio
	MediaEngineAudio audio;
	
	int changed_seq;
	
	
	static String __type_name = "MediaEnginePackType";
	static int    __type_magic = -1717057493;
}
