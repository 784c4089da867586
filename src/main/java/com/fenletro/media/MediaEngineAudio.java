/*
 * Audio format description: sample bits, sample rate and channel count, as a pack_data subclass.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

class MediaEngineAudio extends pack_data {
	int sample_bits;
	int sample_rates;
	int channels;
	
	static String __type_name = "MediaEngineAudio";
	static int    __type_magic = 916230161;
}
