/*
 * Fetches a device snapshot for a request context and delivers it to the context's handler as an
 * mcld_ret_pic_get. The constructor first tries a memory LRU cache and then a PNG file in a
 * storage folder; on a miss it calls getImgFromUri. That method builds an encrypted-message URL,
 * runs the download on one of two static three-thread pools chosen by flag, then saves and caches
 * the bitmap. A Handler created on the constructing thread forwards the result unless the context
 * was cancelled. Flag 0 decodes the HTTP body as an image, while flag 1 reads a wrapped JSON
 * answer and converts its frame string through Mec.
 */
package com.fenletro.cloud;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.media.Mec;
import com.fenletro.util.MLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class McldCallGetPic {

	/**
	 * Incremented each time a URL is built, and sent as the hfrom_handle query parameter, so
	 * successive requests from one instance carry 1, 2, 3 and so on.
	 */
	private int mFromHandler;
	/**
	 * Used only by decodeImg; inSampleSize 2 decodes converted frames at half width and half
	 * height.
	 */
	private BitmapFactory.Options options;
	/**
	 * Only set here, so every downloaded bitmap is also written to disk.
	 */
	private boolean saveOrNot = true;
	private mcld_agent mAgent;
	private mcld_ctx_pic_get mCtx;
	private mcld_ret_pic_get ret_pic_get;
	Mec mec = new Mec();
	/**
	 * Each instance owns its own LruCache, so memory hits come only from the same instance; the
	 * PNG files are what persist between instances.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private String mFileName;
	private final String mStoragePath;
	/**
	 * Static and shared by all instances; clearThreadPool nulls them and getImgFromUri recreates
	 * them lazily.
	 */
	private static ExecutorService mThreadPool;
	private static ExecutorService mThreadPoolFor264;
	private String mFolderName;

	public McldCallGetPic(mcld_agent agent, mcld_ctx_pic_get ctx,
			String folderName) {
		mAgent = agent;

		mCtx = ctx;
		mFileName = ctx.token;
		mFolderName = folderName;
		ret_pic_get = new mcld_ret_pic_get();
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is an eighth of the heap limit in bytes, measured by sizeOf; a 256 MB limit
		// gives about 32 MB of bitmaps.
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {

				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// Must come after mFolderName is assigned, because getCachePath appends it to the base
		// directory.
		mStoragePath = getCachePath();

		if (ctx.token == null) {
			MLog.e("McldCallGetPic: token null");
		} else {
			// A token containing this marker skips the cache: the file is named by serial number
			// and flag is forced to 0, so the image is always downloaded.
			if (ctx.token.contains("xxxxxxxxxx")) {

				mFileName = ctx.sn;
				mCtx.flag = 0;
				getImgFromUri();

			} else {

				// flag 2 only looks up the cache by serial number and never downloads
				Bitmap bitmap = getImgFromCache(
						mCtx.flag == 2 ? ctx.sn
								: mFileName);
				// A miss with flag 2 still replies, with a null image; a miss with a flag other
				// than 0 or 1 reaches getImgFromUri, which submits no task for those flags.
				if (bitmap == null && mCtx.flag != 2) {
					getImgFromUri();
				} else {
					// This reply is sent synchronously from the constructor, so mCtx.handler must
					// already be set.
					Message retMessage = mCtx.handler.obtainMessage();
					ret_pic_get.img = bitmap;
					ret_pic_get.sn = mCtx.sn;
					ret_pic_get.token = mFileName;
					ret_pic_get.type = mCtx.type;
					retMessage.obj = ret_pic_get;
					retMessage.sendToTarget();
				}
			}
			options = new BitmapFactory.Options();

			options.inSampleSize = 2;
		}

	}

	/**
	 * shutdownNow interrupts running downloads and drops queued ones, for every instance at once.
	 */
	public static void clearThreadPool() {
		MLog.e("clearThreadPool--->McldCallGetPic");
		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
		if (mThreadPoolFor264 != null) {
			mThreadPoolFor264.shutdownNow();
			mThreadPoolFor264 = null;
		}
	}

	/**
	 * Only the entries directly inside the folder are deleted; File.delete fails on a non-empty
	 * subdirectory, and memory caches are left untouched.
	 */
	public void clearPicCache() {
		File f = new File(mStoragePath);

		MLog.e("mStoragePath=" + mStoragePath);
		if(f.exists() && f.isDirectory()) {
            String[] tempList = f.list();  
            File temp = null;  
            if(tempList != null) {
                for(int i = 0;i < tempList.length;i++){  
                    // Both branches produce the same child path; the check only changes how it is
                    // joined.
                    if(mStoragePath.endsWith(File.separator)){  
                        temp = new File(f,tempList[i]);  
                    }else{  
                        temp = new File(f + File.separator + tempList[i]);  
                    }  
                 
                    temp.delete();  
                }  
            }
        }  
	}
	/**
	 * Falls back to the app's private cache directory when external storage is not mounted.
	 */
	private String getCachePath() {

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return Environment.getExternalStorageDirectory().getPath()
					+ File.separator + mFolderName;
		} else {
			return mAgent.mApp.getCacheDir().getPath() + File.separator
					+ mFolderName;
		}

	}

	private void getImgFromUri() {

		// The Handler binds to the looper of the calling thread, so handleMessage runs there and
		// that thread must have a Looper.
		@SuppressLint("HandlerLeak")
		final Handler handlerGetImageAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// A cancelled request gets no reply at all, not even a null image.
				if (!mCtx.isCancelled) {
					Message retMessage = mCtx.handler.obtainMessage();
					if (msg.obj != null) {
						ret_pic_get.img = (Bitmap) msg.obj;
					} else {
						// A null bitmap from the worker triggers one more cache lookup before the
						// reply is sent.
						ret_pic_get.img = getImgFromCache(mFileName);
					}

					ret_pic_get.sn = mCtx.sn;
					ret_pic_get.token = mFileName;
					ret_pic_get.type = mCtx.type;
					retMessage.obj = ret_pic_get;
					retMessage.sendToTarget();
				}
			}
		};

		// Double-checked creation using ExecutorService.class as a shared lock, so concurrent
		// constructors create at most one pool each.
		if (mThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mThreadPool == null) {
					mThreadPool = Executors.newFixedThreadPool(3);
				}

			}
		}
		if (mThreadPoolFor264 == null) {
			synchronized (ExecutorService.class) {
				if (mThreadPoolFor264 == null) {
					mThreadPoolFor264 = Executors.newFixedThreadPool(3);
				}

			}
		}
		// Image downloads and H.264 conversions run on separate pools, so each kind gets up to
		// three threads.
		if (mCtx.flag == 0) {
			
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = getImageFromUri(getImageURI(
							mCtx.localDevIp, mCtx.sn,
							mCtx.token, mCtx.flag));
					MLog.e("runnable jpg run");
					if (bitmap != null) {
						if (saveOrNot) {

							saveBitmap(mFileName, bitmap);

						}
						// The message is sent even when the bitmap is null, so the handler can
						// fall back to the cache.
						mMemoryCache.put(mFileName, bitmap);
						MLog.i("save " + mFileName + " OK");
					}
					Message msg = handlerGetImageAck.obtainMessage();

					msg.obj = bitmap;
					msg.sendToTarget();
				}

			});
		} else if (mCtx.flag == 1) {
			mThreadPoolFor264.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitMap = getH264FromUri(getImageURI(
							mCtx.localDevIp, mCtx.sn,
							mCtx.token, mCtx.flag));

					MLog.e("runnable 264 run");
					if (bitMap != null) {
						if (saveOrNot) {

							saveBitmap(mFileName, bitMap);

						}
						mMemoryCache.put(mFileName, bitMap);
						MLog.i("save " + mFileName + " OK");
					}

					Message msg = handlerGetImageAck.obtainMessage();

					msg.obj = bitMap;
					msg.sendToTarget();
				}
			});
		}

	}

	/**
	 * mkdir creates only the last directory level. The PNG quality argument of 100 has no effect,
	 * since PNG is lossless.
	 */
	private void saveBitmap(String fileName, Bitmap bitmap) {
		File file = null;
		File path = new File(mStoragePath);
		if (!path.exists()) {
			path.mkdir();
		}
		file = getCacheFile(fileName);
		if (file == null) {
			return;
		}
		if (file.exists())
			file.delete();

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Memory is checked first, then disk. A disk hit is not put back into memory, and an empty
	 * file counts as a miss.
	 */
	private Bitmap getImgFromCache(String fileName) {
		Bitmap bitmap = null;
		bitmap = mMemoryCache.get(fileName);

		if (bitmap == null) {

			File file = getCacheFile(fileName);
			if (file != null && file.exists()) {
				if (file.length() > 0) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);

						bitmap = BitmapFactory.decodeStream(fis);
					} catch (Exception e) {
						e.printStackTrace();

					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}
				}
			}

		}

		return bitmap;

	}

	/**
	 * Rejects names that resolve outside the folder: "../x" returns null. The trailing separator
	 * keeps a sibling such as ".../pics2" from matching the base ".../pics".
	 */
	private File getCacheFile(String fileName) {
		File dir = new File(mStoragePath);
		File file = new File(dir, fileName + ".PNG");
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		MLog.e("invalid cache file name: " + fileName);
		return null;
	}

	private Bitmap getH264FromUri(URI uri ) {
		HttpGet httpget = new HttpGet(uri);
		Bitmap bitmap = null;
		byte[] data = null;
		try {
			int port = uri.getPort();
			String scheme = uri.getScheme();
			HttpResponse httpAck = MyHttpClient
					.getHttpClient(scheme, port, 0).execute(httpget);
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = null;
			if (httpAck.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					reader = new BufferedReader(new InputStreamReader(httpAck
							.getEntity().getContent()));
					String s = reader.readLine();
					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}
				} catch (IllegalStateException e) {
					MLog.e("IllegalStateException");
					e.printStackTrace();
				} catch (IOException e) {
					MLog.e("IOException");
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							MLog.e("IOException");
							e.printStackTrace();
						}
					}

				}
				String ret = builder.toString(); // ret的值是请求返回的数据

				MLog.e("getImageRequest<---" + uri + "; getImageRespose<---",
						ret.length() > 300 ? ret.substring(0, 300) : ret);

				// Expects an answer such as cb({"data":{...}}): text is taken between the first
				// '(' and the last ')' when braces sit just inside them. With no '(' i is -1, so
				// the text must start with '{'.
				int i = ret.indexOf('(');
				int j = ret.lastIndexOf(')');
				if (j > i + 2 && ret.charAt(i + 1) == '{'
						&& ret.charAt(j - 1) == '}') {

						String ret_json = ret.substring(i + 1, j);
	
						JSONObject jRetData = new JSONObject(ret_json);
						JSONObject jObjectData = jRetData.optJSONObject("data");
						// optString gives an empty string when "frame" is absent. A missing "data"
						// object leads to an exception that the outer catch turns into a null
						// result.
						String retData = jObjectData.optString("frame");
						if (retData != null && retData.length() != 0) {
							// Mec writes the converted image into this fixed-size buffer, which
							// decodeImg then decodes.
							data = new byte[400 * 1024];
							mec.h264ToJpg(retData, data);
							bitmap = decodeImg(data);
						} else {
							MLog.e("get H264FormUri fail");
						}


				}
			} else {
				httpget.abort();
			}

		} catch (Exception e) {
			MLog.e("get image failed");
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns null when the bytes are not a decodable image or decoding throws.
	 */
	public Bitmap decodeImg(byte[] bVal) {
		InputStream is = null;
		Bitmap weakBitmap = null;
		try {
			is = new ByteArrayInputStream(bVal);
			SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(
					BitmapFactory.decodeStream(is, null, options));
			weakBitmap = bitmapRef.get();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return weakBitmap;
	}

	private Bitmap getImageFromUri(URI uri) {
		HttpGet httpget = new HttpGet(uri);
		Bitmap bitmap = null;
		Boolean isSSL = true;

		try {
			int port = uri.getPort();
			String scheme = uri.getScheme();
			HttpResponse httpAck = MyHttpClient
					.getHttpClient(scheme, port, 0).execute(httpget);

			if (httpAck.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpAck.getEntity();
				InputStream input = entity.getContent();
				// decodeStream returns null for a body that is not an image, and the caller still
				// reports that null.
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			} else {
				// An unread answer would keep its connection from the pool.
				httpget.abort();
			}

		} catch (Exception e) {
			MLog.e("get image failed");
			e.printStackTrace();
		}
		return bitmap;

	}

	private URI getImageURI(String localDevServer,
			String serialNumber, String imageToken, int flag) {
		String iDstMsgType;
		String iDstMsgJson;
		String iMsgJson;
		int iDstVersion = mAgent.mMcldCallSendMsg.mSpv;
		String host;

		// The host is the explicit local address when given; otherwise the agent's server in
		// local-device mode, else the saved "server" preference.
		if (localDevServer == null || localDevServer.length() == 0
				|| localDevServer.equals("")) {

			if (mAgent.mIsLocalDev && mAgent.mSrv != null
					&& !mAgent.mSrv.equals("")) {
				host = mAgent.mSrv;
			} else {
				host = (String) SharedPrefsUtils.getParam(mAgent.mApp, "server");
			}
		} else {
			host = localDevServer;
		}

		MLog.e("GetImageSn--Host", serialNumber + "--" + host);

		String to = "ccm";
		// The message uses single-quoted keys and embeds the flag as a string.
		iMsgJson = "{sess:{nid:'" + mAgent.getNidBaseSid() + "',sn:'" + serialNumber + "'},token:'" + imageToken + "',flag:'" + flag + "'}";
	
		// Both the type name and the body are converted for the protocol version; if either comes
		// back null or empty, no URI is built.
		iDstMsgType = mAgent.mMEncrypt.msg_convert_type(
				"ccm_pic_get", iDstVersion);

		iDstMsgJson = mAgent.mMEncrypt.msg_convert_json("ccm_pic_get", iMsgJson,
				 iDstVersion);

		if (iDstMsgType == null || iDstMsgJson == null
				|| iDstMsgType.length() == 0 || iDstMsgJson.length() == 0) {
			MLog.e("msg_convert_json fail");
			return null;
		}
		mFromHandler++;
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		// hfrom_handle goes first, then jsonToUrl appends the converted message fields as further
		// query parameters.
		qparams.add(new BasicNameValuePair("hfrom_handle", "" + mFromHandler));

		try {
			mAgent.mMcldCallSendMsg.jsonToUrl(qparams, new JSONObject(iDstMsgJson), "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		URI uri = null;
		try {
			if (host.startsWith("https://")) {
				String hostCut = host.substring(8, host.length());
				uri = URIUtils.createURI("https", hostCut, -1, "/" + to + "/"
						+ iDstMsgType + ".js",
						URLEncodedUtils.format(qparams, HTTP.UTF_8), null);
			} else if (host.startsWith("http://")) {
				String hostCut = host.substring(7, host.length());
				uri = URIUtils
						.createURI("http", hostCut, -1, "/" + to + "/"
								+ iDstMsgType + ".js", URLEncodedUtils.format(
								qparams, HTTP.UTF_8), null);
			} else {

				// A host with no scheme prefix is requested over plain http.
				uri = URIUtils.createURI("http", host, -1, "/" + to + "/"
						+ iDstMsgType + ".js",
						URLEncodedUtils.format(qparams, HTTP.UTF_8), null);
			}
		} catch (URISyntaxException e) {

			e.printStackTrace();
		}
		MLog.e("getImage_Request--->" + uri);

		return uri;
	}

}
