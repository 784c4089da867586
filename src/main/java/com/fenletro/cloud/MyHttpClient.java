/*
 * Keeps one process-wide Apache HttpClient and rebuilds it only when the requested scheme or port
 * changes. getHttpClient does its comparing and replacing under a lock on HttpClient.class. It
 * either builds a new client through createHttpClient, which uses a pooled thread-safe connection
 * manager, or changes only the socket timeout in the shared params object. HttpClientShutDown
 * discards the current client, and closeHttpClient only drops idle pooled connections.
 */
package com.fenletro.cloud;

import com.fenletro.util.MLog;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MyHttpClient {

	private MyHttpClient() {
	}

	private static final String CHARSET = "UTF-8";
	/**
	 * These statics describe the current client, and getHttpClient compares new requests against
	 * them.
	 */
	private volatile static HttpClient mHttpClient = null;

	private volatile static String mScheme = "";

	private volatile static int mPort = 0;

	private volatile static int conTimeout = 10000;// 10s

	private volatile static int soTimeout = 60000;// 60s

	public static HttpClient getHttpClient(String scheme, int port,
			int socketTimeout) {

		synchronized (HttpClient.class) {

			if (mHttpClient != null) {

				// A port of zero or below stands for 80, so the call ("http", 0, …) matches a
				// client built for port 80 and keeps it.
				if (mPort != (port <= 0 ? 80 : port) || !mScheme.equals(scheme)) {
					mHttpClient.getConnectionManager().shutdown();
					mHttpClient = null;
				}
			}
			oldTime = soTimeout;
			soTimeout = socketTimeout;
			mScheme = scheme;
			mPort = port <= 0 ? 80 : port;
			MLog.e("mPort_old", String.valueOf(port));
			MLog.e("mPort_new", String.valueOf(mPort));
			// When the client is reused, only a changed socket timeout is applied, and a value of
			// zero or below becomes 60000 ms. The change is written into the params object that
			// the existing client was built with.
			if (mHttpClient == null || params == null) {
				mHttpClient = createHttpClient();
			} else if (oldTime != soTimeout) {
				if (soTimeout <= 0) {
					soTimeout = 60 * 1000;
				}
				MLog.e("socketTimeout", String.valueOf(soTimeout));
				HttpConnectionParams.setSoTimeout(params, soTimeout);
			}

			return mHttpClient;
		}
	}

	/**
	 * Holds the socket timeout from the previous call, to detect a change.
	 */
	private static int oldTime;

	private static HttpParams params;

	/**
	 * The previous params object is reused if present, so every setting below overwrites it. On a
	 * key or SSL exception this returns null, and getHttpClient stores and returns that null.
	 */
	private static HttpClient createHttpClient() {

		HttpClient httpClient = null;
		try {
			SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
			if (params == null) {
				params = new BasicHttpParams();
			}
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			HttpProtocolParams.setUseExpectContinue(params, true);

			HttpConnectionParams.setTcpNoDelay(params, true);

			/* 设置连接管理器的超时 */
			ConnManagerParams.setTimeout(params, 1000);// timeout

			/* 设置每个路由最大是5个连接 */
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(5));
			/* 设置连接池的最大连接数 */
			ConnManagerParams.setMaxTotalConnections(params, 5);

			if (soTimeout <= 0) {
				soTimeout = 60 * 1000;
			}
			MLog.e("socketTimeout", String.valueOf(soTimeout));
			/* 设置连接超时 */
			HttpConnectionParams.setConnectionTimeout(params, conTimeout);// 连接服务超时
			/* 设置S O C K E T超时 */
			HttpConnectionParams.setSoTimeout(params, soTimeout);// 读取数据超时

			HttpConnectionParams.setStaleCheckingEnabled(params, true);

			SchemeRegistry schReg = new SchemeRegistry();
			// Both schemes are registered with mPort as their default port, whatever scheme was
			// requested. The scheme argument only decides whether the client is rebuilt.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), mPort));
			schReg.register(new Scheme("https", sf, mPort));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			mHttpClient = new DefaultHttpClient(conMgr, params);
			httpClient = mHttpClient;

		} catch (KeyStoreException e) {
			MLog.e("KeyStoreException<---");
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			MLog.e("NoSuchAlgorithmException<---");
			e.printStackTrace();
		} catch (KeyManagementException e) {
			MLog.e("KeyManagementException<---");
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			MLog.e("UnrecoverableKeyException<---");
			e.printStackTrace();
		}

		return httpClient;
	}

	/**
	 * After this call, the next getHttpClient builds a fresh client on the same params object.
	 */
	public static void HttpClientShutDown() {
		if (null != mHttpClient) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}

	/**
	 * Closes pooled connections idle longer than the given time. The client stays usable.
	 */
	public static void closeHttpClient(long idletime, TimeUnit idletimeunit) {
		if (null != mHttpClient) {
			mHttpClient.getConnectionManager().closeIdleConnections(idletime,
					idletimeunit);
		}
	}

}
