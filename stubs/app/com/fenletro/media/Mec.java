/*
 * Stand-in for the native media engine (libmec), which can't be had here. It keeps the engine's
 * handle and channel ids so that MediaEngine and the agent run, but decodes, encodes and sends
 * nothing: no frames or events come back through the callback.
 */
package com.fenletro.media;

public class Mec {

	public interface Callback {
		int onMecEvent(MediaEngineEvent evt);

		int onMecPack(MediaEnginePack pack);
	}

	private Callback mCallback;
	private int mHandle;
	private int mLastChlId;

	/** Returns the engine's handle, 0 on failure. */
	public int create(Callback callback, String params, String extra) {
		mCallback = callback;
		mHandle = 1;
		return mHandle;
	}

	public int destroy() {
		mCallback = null;
		mHandle = 0;
		return 0;
	}

	/** Returns the new channel's id (> 0), or -1 before create. */
	public int chlCreate(String params) {
		return mHandle == 0 ? -1 : ++mLastChlId;
	}

	public int chlDestroy(int chlId) {
		return 0;
	}

	/** Returns the channel's answer to method, null before create; it carries no data here. */
	public MediaEngineEvent ctrl(int chlId, String method, String params) {
		if (mHandle == 0) {
			return null;
		}
		MediaEngineEvent evt = new MediaEngineEvent();
		evt.type = method;
		evt.chl = new MediaEngineChannel();
		evt.chl.id = chlId;
		return evt;
	}

	public int write(MediaEnginePack pack) {
		return mHandle == 0 ? -1 : 0;
	}

	/** Converts an H.264 frame to a JPEG in data; the stand-in can't decode, so it returns -1. */
	public int h264ToJpg(String frame, byte[] data) {
		return -1;
	}
}
