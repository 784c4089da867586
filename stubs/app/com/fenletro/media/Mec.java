/*
 * Stand-in for the native media engine (libmec), which can't be had here. It keeps the engine's
 * handle and its channels, but decodes, encodes and sends nothing. What the screens read back is
 * worked out from each channel's state and the clock: a stream's "query" counts the bytes that
 * its profile would have brought since the channel opened, the speaker and mic mutes are kept,
 * and a channel whose destination is a file ("file://...") writes that file when it closes, with
 * the source, the profile and the length of the recording in it.
 * Like the real engine, it refuses every key that isn't its vendor's, and the app's key is a
 * placeholder: create returns 0. Only a test's own call sets acceptKeys, so that the tests of the
 * jobs behind the licence check begin behind it; no start, setting or app code sets it.
 */
package com.fenletro.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mec {

	public interface Callback {
		int onMecEvent(MediaEngineEvent evt);

		int onMecPack(MediaEnginePack pack);
	}

	/** One open channel: where it reads from, where it writes to, when it opened, its mutes. */
	static class Chl {
		String src = "";
		String dst = "";
		long opened = System.currentTimeMillis();
		final JSONObject mutes = new JSONObject();
	}

	/** Set by tests only: the engine then takes any key. */
	public static boolean acceptKeys;

	private Callback mCallback;
	private int mHandle;
	private int mLastChlId;
	private final Map<Integer, Chl> mChls = new HashMap<Integer, Chl>();

	/** Returns the engine's handle, 0 on failure (a refused key). */
	public int create(Callback callback, String params, String extra) {
		if (!acceptKeys) {
			return 0;
		}
		mCallback = callback;
		mHandle = 1;
		return mHandle;
	}

	public int destroy() {
		mCallback = null;
		mHandle = 0;
		return 0;
	}

	/** Returns the new channel's id (> 0), or -1 before create or for params it can't read. */
	public synchronized int chlCreate(String params) {
		if (mHandle == 0) {
			return -1;
		}
		Chl chl = new Chl();
		try {
			JSONObject json = new JSONObject(params);
			JSONArray src = json.optJSONArray("src");
			JSONArray dst = json.optJSONArray("dst");
			chl.src = src == null || src.length() == 0 ? "" : src.getJSONObject(0).optString("url");
			chl.dst = dst == null || dst.length() == 0 ? "" : dst.getJSONObject(0).optString("url");
			JSONObject speaker = json.optJSONObject("speaker");
			chl.mutes.put("speaker", speaker == null ? 0 : speaker.optInt("mute"));
		} catch (JSONException e) {
			return -1;
		}
		mChls.put(++mLastChlId, chl);
		return mLastChlId;
	}

	public synchronized int chlDestroy(int chlId) {
		Chl chl = mChls.remove(chlId);
		if (chl != null && chl.dst.startsWith("file://")) {
			try {
				File file = new File(chl.dst.substring("file://".length()));
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(new JSONObject().put("src", chl.src).put("profile", profile(chl.src))
						.put("duration", System.currentTimeMillis() - chl.opened).toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			} catch (IOException | JSONException e) {
				return -1;
			}
		}
		return 0;
	}

	/** The profile token (p0 to p3) that a stream's url names (…/<profile>?…), "p1" when it names none. */
	static String profile(String url) {
		int query = url.indexOf('?');
		String path = query < 0 ? url : url.substring(0, query);
		String last = path.substring(path.lastIndexOf('/') + 1);
		return last.matches("p[0-3]") ? last : "p1";
	}

	/** Bytes a second that a profile brings. */
	static long rate(String profile) {
		return 262144 >> Integer.parseInt(profile.substring(1));
	}

	/**
	 * Returns the channel's answer to method, null before create or for a closed channel. "query"
	 * reports the stream's progress; "speaker.mute" and "mic.mute" keep their mute.
	 */
	public synchronized MediaEngineEvent ctrl(int chlId, String method, String params) {
		if (mHandle == 0) {
			return null;
		}
		MediaEngineEvent evt = new MediaEngineEvent();
		evt.type = method;
		evt.chl = new MediaEngineChannel();
		evt.chl.id = chlId;
		Chl chl = mChls.get(chlId);
		if (chlId != 0 && chl == null) {
			return null;
		}
		try {
			if ("query".equals(method)) {
				long elapsed = System.currentTimeMillis() - chl.opened;
				evt.data = new JSONObject().put("total_bytes", elapsed * rate(profile(chl.src)) / 1000).put("buffering", 0)
						.put("buffer_percent", 100).put("p2ping", 0).put("played_duration", elapsed).toString();
			} else if (method.endsWith(".mute") && chl != null) {
				chl.mutes.put(method.substring(0, method.indexOf('.')), new JSONObject(params).optInt("value"));
				evt.data = chl.mutes.toString();
			}
		} catch (JSONException e) {
			evt.status = -1;
		}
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
