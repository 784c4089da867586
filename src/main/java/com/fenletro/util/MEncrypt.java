/*
 * Loads the jni_mencrypt native library and exposes its routines, most as direct native methods
 * that take explicit handles, arrays or keys. init creates a native instance from a definition
 * string and stores its int handle in mJniHandle. The msg_convert_type, msg_convert_json and
 * msg_send_multicast wrappers pass that handle to native overloads, so init has to run first or
 * they pass the default 0. mwfc_create and mwfc_destroy keep a second handle in mJniWfc the same
 * way. A Callback set through set_multicast_callback receives what on_msg_multicast is given.
 */
package com.fenletro.util;

public class MEncrypt {

	static {
		System.loadLibrary("jni_mencrypt");
	}

	/**
	 * Returns 0 whatever handle create produced; the handle is only kept in mJniHandle for the
	 * wrappers.
	 */
	public int init(String pdef) {
		mJniHandle = this.create(pdef);
		return 0;
	};

	public native int http_create(String config);
	public native int http_destroy(int handle);
	public native int http_wait(int handle, int index);

	public native String nid_encode(String key, long id, int index);
	public native String nid_encode_by_lid(String key, long lid, int index);

	public native byte[] mdes_enc(byte[] xmldata, byte[] psw);
	public native String mdes_enc_hex(byte[] xmldata, byte[] psw);
	public native byte[] mdes_dec(String xmldata, byte[] psw);
	public native byte[] mdes_dec_hex(String xmldata, byte[] psw);

	public native String basex_encode(byte[] data, int bits);
	public native byte[] basex_decode(String data, int bits);

	public native int sdcDecode(String data, int[] array);
	public native int sdcDecode(String data, byte[] array);
	public native int sdcDecode(String data, short[] array);
	public native int sdcDecode(String data, long[] array);
	public native int sdcEncode(int[] array, byte[] data);
	public native int sdcEncode(byte[] array, byte[] data);
	public native int sdcEncode(short[] array, byte[] data);
	public native int sdcEncode(long[] array, byte[] data);

	public native int mfsk_create(String key, String path, byte[] psw);

	public String msg_convert_type(String key, int stc_ver) {
		return msg_convert_type(mJniHandle, key, stc_ver);
	}

	public String msg_convert_json(String key, String msg, int stc_ver) {
		return msg_convert_json(mJniHandle, key, msg, stc_ver);
	}

	public String msg_send_multicast(String key, String msg) {
		msg_send_multicast(mJniHandle, key, msg);
		return null;
	}

	public int set_multicast_callback(Callback callback) {
		mCallback = callback;
		return 0;
	}

	/**
	 * With no callback registered the message is not delivered and 0 is returned; otherwise the
	 * callback's result is passed back.
	 */
	public int on_msg_multicast(int jni_mec, String key, String msg) {
		return mCallback == null ? 0 : mCallback.on_msg_multicast(key, msg);
	}

	public int mwfc_create(String conf) {
		mJniWfc = wfc_create(conf);
		return mJniWfc;
	}

	public void mwfc_destroy() {
		mJniWfc = wfc_destroy(mJniWfc);
		// Zeroing after destruction leaves mJniWfc at 0 whatever wfc_destroy returned, the same
		// value it holds before mwfc_create.
		mJniWfc = 0;
	}

	public interface Callback {
		int on_msg_multicast(String key, String msg);
	};

	public native int create(String pdef);

	private native int destroy(int handle);

	public native String msg_send_multicast(int handle, String key, String msg);

	private native String msg_convert_type(int handle, String key, int stc_ver);

	private native String msg_convert_json(int handle, String key, String msg,
			int stc_ver);

	//////////////////////////////////////////////////////////
	// DH密钥交换算法JNI实现
	//
	native public int dh_create(String pdef, String pinf);

	native public int dh_destroy(int handle);

	native public String dh_get_public_key(int handle);

	native public String dh_get_share_key(int handle, String pub_key);

	//////////////////////////////////////////////////////////

	native public byte[] md5_ex_encrypt(byte[] data);

	/**
	 * Set only by init; until then it holds Java's default 0.
	 */
	int mJniHandle;
	int mJniWfc = 0;
	Callback mCallback = null;

	native private int wfc_create(String conf);

	native private int wfc_destroy(int handle);
}
