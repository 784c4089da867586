/*
 * Works out which signal server address the app should use and reports it as an mcld_ret_send_msg
 * to the handler that came with the request. The constructor first checks whether the phone is on
 * a camera's own Wi-Fi access point, then whether a stored address can be reused; otherwise it
 * starts querySch. querySch is a state machine over mServerQueryState and mServer_index: cached
 * gateways, then primary entries (or a developer portal address), then pings to public sites, then
 * the secondary entry. Gateway replies arrive in mHandlerCmipcgwGetAck, which persists the signal
 * address, the gateway list and feature flags, or calls querySch again on a timeout; ping results
 * arrive in mPingHandler.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McldCallGetServer {

	public static final String PRIME = "791658605174853458830696113306796803";
	public static final String ROOT = "5";
	public static final Integer MCC_SERVER_TYPE_CACHE = 1;
	public static final Integer MCC_SERVER_TYPE_PRI = 2;
	public static final Integer MCC_SERVER_TYPE_PING = 3;
	public static final Integer MCC_SERVER_TYPE_SEC = 4;
	private static final int GET_SERVER_ERROR = 0 ;
	private static final int GET_SERVER_SUCCESS = 1 ;
	/**
	 * One static single-thread executor, so pings from every instance run one at a time, in
	 * submission order.
	 */
	private static final ExecutorService pingThreadPool  = Executors.newSingleThreadExecutor();
    public  static String mVimtagProductUrl= null ;
    public static String mVimtagFaqUrl=null;
    
	/**
	 * Always holds one of the MCC_SERVER_TYPE_* constant objects; querySch compares it against
	 * mEntryServer rows with ==, so assign the constants themselves, not equal Integer values.
	 */
	public Integer mServerQueryState = MCC_SERVER_TYPE_CACHE;
	/**
	 * When set, a successful gateway reply is not reported as the server result; supportPdAndFaq
	 * sends the trial user and pass in a Bundle instead.
	 */
	public boolean isTryIt = false ;
    /**
     * Static, so values parsed from the last gateway reply are shared by every instance and by
     * other code reading them.
     */
    public static String u_log=null;
    public static String u_ticket = null;
    public static int f_ticket = 0;
    public static int f_log = 0;
    public static int f_ota = 0;
    public static int f_profile = 0;
    public static int f_exdev = 0;
    public static int f_web = 0;
	/**
	 * Result of urlParse: mScheme is the text before "://", mHost is the whole URL up to its last
	 * "/" (scheme included), and mComp is the final path segment, set only for URLs on port 7080
	 * or 7443.
	 */
	private class UrlParseResult {
		String mScheme;
		String mHost;
		String mComp;
	}

	/**
	 * Rows of {url, type}; querySch tries rows of the current type in table order, starting at
	 * mServer_index. The type column holds the constant objects, which the == comparison in
	 * querySch depends on.
	 */
	private Object[][] mEntryServer = new Object[][] {
			{ "http://203.0.113.1:7080/cmipcgw",MCC_SERVER_TYPE_PRI},
			{ "http://203.0.113.2:7080/cmipcgw",MCC_SERVER_TYPE_PRI},
			{ "http://203.0.113.3:7080/cmipcgw",MCC_SERVER_TYPE_PRI},
			{ "http://203.0.113.4:7080/cmipcgw",MCC_SERVER_TYPE_PRI},
			{ "http://s0.gateway.example:7080/cmipcgw", MCC_SERVER_TYPE_SEC },
			{ "http://www.google.com", MCC_SERVER_TYPE_PING },
			{ "http://www.microsoft.com", MCC_SERVER_TYPE_PING },
			{ "http://www.apple.com", MCC_SERVER_TYPE_PING },
			{ "http://www.yahoo.com", MCC_SERVER_TYPE_PING }, };

	/**
	 * Position in the current candidate list; each send stores the position after the one sent, so
	 * the next querySch call tries the next candidate.
	 */
	private int mServer_index = 0;

	private String mCurrentServerUrl = null;
	private String mCurrentServerTo = null;

	private String[] mCacheUrlArray;
	private String[] mCacheToArray;

	private mcld_agent mAgent = null;
	private String mUser = null;
	private Handler mHandler = null;
	private Context mContext = null;
	/**
	 * Set when a stored address has already been reported; the query then only refreshes stored
	 * values and does not report success or non-timeout errors again.
	 */
	private boolean mForReserve = false;

	private String mServer;
	private String mAppId = null;
	
	public McldCallGetServer(mcld_ctx_send_msg msg) {
		mAgent = (mcld_agent) msg.refer;
		mHandler = msg.handler;
		mContext = mAgent.mApp;
		mUser = (String) SharedPrefsUtils.getParam(mContext, "user");
		mAppId = mAgent.mApp.getPackageName();
		
		if (mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_WIFI)) {
			ConnectivityManager iConnManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo iNetworkInfo = iConnManager.getActiveNetworkInfo();
			if (iNetworkInfo != null && iNetworkInfo.isConnected()
					&& iNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager iWifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo iWifiInfo = iWifiManager.getConnectionInfo();
				String iWifiName = iWifiInfo.getSSID();
				// Android may return the SSID wrapped in double quotes; they are stripped before
				// the prefix check.
				if (iWifiName != null && iWifiName.startsWith("\"")) {
					iWifiName = iWifiName.substring(1, iWifiName.length() - 1);
				}
				String iWifiIp = intToIp(iWifiInfo.getIpAddress());
				// connected directly to a camera's own access point
				if (iWifiName != null && iWifiIp != null
						&& iWifiIp.startsWith("192.168")
						&& (iWifiName.startsWith("ipc")
								|| iWifiName.startsWith("IPC"))) {
					// A fixed address is stored and reported, and the constructor returns without
					// any gateway query.
					mServer = "192.168.188.254";
					SharedPrefsUtils.setParam(mContext, "server", mServer);
					sendRet(mServer, GET_SERVER_SUCCESS);
					return;
				}
			}
		}

		mServer = (String) SharedPrefsUtils.getParam(mContext, "server");
		// The stored address is reported with no query when it is non-empty and differs from a
		// non-empty signal_server_cache.
		if (mServer!=null&&!mServer.equals("") && !mServer.equals(SharedPrefsUtils.getParam(mContext, "signal_server_cache")) && !SharedPrefsUtils.getParam(mContext, "signal_server_cache").equals("")) {
			sendRet(mServer, GET_SERVER_SUCCESS);
		}else{
			// Otherwise a non-empty stored address is reported at once, and the query below still
			// runs to refresh the stored values.
			if (mServer != null && !mServer.equals("")) {
				sendRet(mServer, GET_SERVER_SUCCESS);
				mForReserve = true;
			}
		
			String cache_url = (String) SharedPrefsUtils.getParam(
					mAgent.mApp, "new_mipcgw_server_url");
			String cache_to = (String) SharedPrefsUtils.getParam(
					mAgent.mApp, "new_mipcgw_server_to");
			if (cache_url != null && cache_url.length() > 0) {
				// The URL and "to" arrays are built from the two comma-joined strings written by
				// getServer and are indexed in parallel.
				mCacheUrlArray = AgentUtils.getSubStringArray(cache_url, ",");
				mCacheToArray = AgentUtils.getSubStringArray(cache_to, ",");
			}
			// Runs after the field initializers, so mHandlerCmipcgwGetAck already exists when the
			// first request is sent.
			querySch();
		}
	}

	/**
	 * Reads the int lowest byte first; for example 0x0102A8C0 gives 192.168.2.1.
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + (ip >> 24 & 0xFF);
	}
	/**
	 * Returns the first dotted group of four 1–3 digit numbers, without range-checking each part,
	 * or null when the string is empty or has no such group.
	 */
	public static String getIpStrFromServer(String ser) {
		String s = null;
		if (ser.length() > 0) {
			String regString = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";// 表示正则表达式的一个字符串
			Pattern p = Pattern.compile(regString);
			// 下面的matcher方法实例化类Matcher
			Matcher m = p.matcher(ser);
			if (m.find()) {
				MLog.e("Ip=" + m.group(1));
				s = m.group(1);
			}
		}
		return s;
	}

	/**
	 * Returns the digest as lowercase hex, two characters per byte, so 32 characters, or null for
	 * null or empty input. Characters outside ISO-8859-1 are encoded as '?' before hashing.
	 */
	public static String md5Crypt(String pass) {
		String s = null;
		if (pass != null && pass.length() != 0) {
			try {
				MessageDigest md = MessageDigest.getInstance("md5");
				try {

					byte bt[] = md.digest(pass.getBytes("ISO-8859-1"));
					// 把字节数组bt转换成字符串
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < bt.length; i++) {
						int val = bt[i] & 0xff;
						// Pads single-digit values, so a byte of 0x0a becomes "0a" and not "a".
						if (val < 0x10)
							buffer.append("0");
						buffer.append(Integer.toHexString(val));
					}
					s = buffer.toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	// Tries cached gateways, then the primary entries, then pings public sites
	// before falling back to the secondary entry.
	public void querySch() {
		if (mServerQueryState == MCC_SERVER_TYPE_CACHE) {
			if (mCacheUrlArray != null
					&& mServer_index < mCacheUrlArray.length) {
				// Records the candidate being tried; only the CACHE and PRI states update these
				// two fields.
				mCurrentServerUrl = mCacheUrlArray[mServer_index];
				mCurrentServerTo = mCacheToArray[mServer_index];

				String url = mCacheUrlArray[mServer_index];
				UrlParseResult iUrlParseResult = urlParse(url);
				String scheme = iUrlParseResult.mScheme;
				String host = iUrlParseResult.mHost;
				String to = mCacheToArray[mServer_index];

				// Advanced before the send, so a timeout reply that calls querySch moves on to the
				// next cached gateway.
				mServer_index++;
				sendMsg(scheme, host, to, "{client:{mode:user, id: '" + mUser
						+ "'}}", mHandlerCmipcgwGetAck);
			} else {
				// When the cache is empty or used up, switches to the primary entries from index 0
				// and recurses once.
				mServerQueryState = MCC_SERVER_TYPE_PRI;
				mServer_index = 0;
				querySch();
			}

		} else if (mServerQueryState == MCC_SERVER_TYPE_PRI) {
			// A developer portal address in preferences replaces the whole primary table with a
			// single request, and mServer_index is left unchanged.
			if (String.valueOf(SharedPrefsUtils.getParam(mContext, "develop_option_portal_address")).isEmpty() || SharedPrefsUtils.getParam(mContext, "develop_option_portal_address")== null) {
			for (Integer i = mServer_index; i < mEntryServer.length; i++) {
				if (mEntryServer[i][1] == mServerQueryState) {
					UrlParseResult iUrlParseResult = urlParse((String) mEntryServer[i][0]);
					String scheme = iUrlParseResult.mScheme;
					String host = iUrlParseResult.mHost;
					String to = iUrlParseResult.mComp;
					mCurrentServerUrl = iUrlParseResult.mHost;
					mCurrentServerTo = iUrlParseResult.mComp;
					
					mServer_index = i + 1;
					sendMsg(scheme, host, to, "{client:{mode:user, id: '"
							+ mUser + "',param:[{name:'appid',value:'"+mAppId+"'}]}}",
							mHandlerCmipcgwGetAck);
					return;
				}
			}
			}else if(!String.valueOf(SharedPrefsUtils.getParam(mContext, "develop_option_portal_address")).isEmpty()&&SharedPrefsUtils.getParam(mContext, "develop_option_portal_address") != null){
				UrlParseResult iUrlParseResult = urlParse((String) SharedPrefsUtils.getParam(mContext, "develop_option_portal_address"));
				String scheme = iUrlParseResult.mScheme;
				String host = iUrlParseResult.mHost;
				String to = iUrlParseResult.mComp;
				mCurrentServerUrl = iUrlParseResult.mHost;
				mCurrentServerTo = iUrlParseResult.mComp;
				
				sendMsg(scheme, host, to, "{client:{mode:user, id: '"
						+ mUser + "',param:[{name:'appid',value:'"+mAppId+"'}]}}",
						mHandlerCmipcgwGetAck);
				return;
			}
			// Reached when no primary row is left at or after mServer_index; the ping stage begins
			// from index 0.
			mServerQueryState = MCC_SERVER_TYPE_PING;
			mServer_index = 0;
			querySch();
		} else if (mServerQueryState == MCC_SERVER_TYPE_SEC) {
			// The table has one SEC row, so a second call in this state finds none and reports
			// err.timeout.
			for (Integer i = mServer_index; i < mEntryServer.length; i++) {
				if (mEntryServer[i][1] == mServerQueryState) {
					UrlParseResult iUrlParseResult = urlParse((String) mEntryServer[i][0]);
					String scheme = iUrlParseResult.mScheme;
					String host = iUrlParseResult.mHost;
					String to = iUrlParseResult.mComp;
					mServer_index = i + 1;
					sendMsg(scheme, host, to, "{client:{mode:user, id: '"
							+ mUser + "'}}", mHandlerCmipcgwGetAck);
					return;
				}
			}
			mServer_index = 0;
			sendRet("err.timeout", GET_SERVER_ERROR);
		} else if (mServerQueryState == MCC_SERVER_TYPE_PING) {
			for (Integer i = mServer_index; i < mEntryServer.length; i++) {
				if (mEntryServer[i][1] == mServerQueryState) {
					String mPingURL = (String) mEntryServer[i][0];
					mServer_index = i + 1;
					// The ping result comes back in mPingHandler with mServer_index as the message
					// code.
					pingWebSite(mPingURL, mPingHandler, mServer_index);
					return;
				}
			}
			mServer_index = 0;
			sendRet("err.network", GET_SERVER_ERROR);
		}
	}
	/**
	 * Reads name/value pairs under server.param into the static flag fields, and also persists
	 * f_log, f_ticket and f_ota to preferences. Returns "true" only when the param array exists
	 * and every name is a known key; any other name, t_a and t_p included, or a missing array
	 * gives "false".
	 */
	private String supportPdAndFaq(JSONObject jsonObject){
		// trial account credentials delivered in the server params
		String T_A = null ;
		String T_P = null ;
		String return_Str = "true" ;
		JSONArray paramObj = jsonObject.optJSONObject("server").optJSONArray("param");
        if(paramObj != null){
        	for(int i = 0;i<paramObj.length();i++){
        		try {
        			JSONObject object = paramObj.getJSONObject(i);
        			if("home_url".equals(object.optString("name"))){
        				mVimtagProductUrl = object.optString("value");
        			    MLog.e("home_url-->", mVimtagProductUrl);
        			}else if("faq_url".equals(object.optString("name"))){
        				mVimtagFaqUrl = object.optString("value");
        				MLog.e("faq_url-->", mVimtagFaqUrl);
        			}else if("f_profile".equals(object.optString("name"))){
        				f_profile = object.optInt("value");
        				MLog.e("f_profile-->", String.valueOf(f_profile));
        			}else if("f_exdev".equals(object.optString("name"))){
        				f_exdev = object.optInt("value");
        				MLog.e("f_exdev-->", String.valueOf(f_exdev));
        			}else if("f_web".equals(object.optString("name"))){
        				f_web = object.optInt("value");
        				MLog.e("f_web-->", String.valueOf(f_web));
        			}else if("f_log".equals(object.optString("name"))){
        				f_log = object.optInt("value");
        				SharedPrefsUtils.setParam(mContext, "flag_log", f_log);
        				MLog.e("f_log-->", String.valueOf(f_log));
        			} else if("f_ticket".equals(object.optString("name"))){
        				f_ticket = object.optInt("value");
        				SharedPrefsUtils.setParam(mContext, "flag_ticket", f_ticket);
        				MLog.e("f_ticket-->", String.valueOf(f_ticket));
        			}else if("u_log".equals(object.optString("name"))){
        				u_log = object.optString("value");
        				MLog.e("u_log-->", String.valueOf(u_log));
        			}else if("u_ticket".equals(object.optString("name"))){
        				u_ticket = object.optString("value");
        				MLog.e("u_ticket-->", String.valueOf(u_ticket));
        			}else if("f_ota".equals(object.optString("name"))){
        				f_ota = object.optInt("value");
        				SharedPrefsUtils.setParam(mContext, "flag_ota", f_ota);
        				MLog.e("f_ota-->", String.valueOf(f_ota));
        			}else {
        				return_Str = "false" ;
        				if("t_a".equals(object.optString("name"))) {
        					T_A = object.optString("value");
        				    MLog.e("t_a-->", T_A);
        				}else if("t_p".equals(object.optString("name"))) {
        					T_P = object.optString("value");
        					MLog.e("t_p-->", T_P);
        				}
			        }
			   } catch (JSONException e) {
				  e.printStackTrace();
			   }
			
        	}
        }else{
        	return_Str = "false" ;
        }
            // The message carries only the Bundle; obj stays null and what keeps its default of 0.
            if(isTryIt) {
    	        Bundle bundle = new Bundle();
    	        bundle.putString("user", T_A);
    	        bundle.putString("pass", T_P);
    	        Message message = mHandler.obtainMessage();
    	        message.setData(bundle);
    	        mHandler.sendMessage(message);
            }
		return return_Str ;
	}
	private String getServer(JSONObject jsonObject) {
		JSONObject server = jsonObject.optJSONObject("server");

		JSONArray signal = server.optJSONArray("signal");

		JSONArray mipcgw = server.optJSONArray("mipcgw");
		String resultHttps = null;
		String resultHttp = null;

		if (mipcgw != null && mipcgw.length() > 0) {
			StringBuffer totalUrl = new StringBuffer();
			StringBuffer totalTo = new StringBuffer();

			for (int i = 0; i < mipcgw.length(); i++) {
				String serverString = mipcgw.optString(i);
				if (serverString.length() > 0) {
					int index = serverString.lastIndexOf("/");

					String url = getServerFromUrl(serverString.substring(0,
							index));
					String to = serverString.substring(index + 1,
							serverString.length());

					// Each value gets a trailing comma, so the stored strings end with ",".
					totalUrl.append(url + ",");
					totalTo.append(to + ",");
				}
			}
			SharedPrefsUtils.setParam(
					mContext, "new_mipcgw_server_url",
					totalUrl.toString());
			SharedPrefsUtils.setParam(
					mContext, "new_mipcgw_server_to",
					totalTo.toString());
			MLog.e(totalUrl.toString()+"___"+totalTo.toString());
		}

		for (int i = 0; i < signal.length(); i++) {
			String str = signal.optString(i);
			// When several entries share a scheme, the last one wins. https entries containing
			// "ccm" lose their last path segment; other https entries are kept whole.
			if (str.startsWith("https:")) {
				if (str.contains("ccm")) {
					resultHttps = getServerFromUrl(str);
				} else {
					resultHttps = str;
				}
			} else if (str.startsWith("http:")) {
				resultHttp = getServerFromUrl(str);
			}
		}
		if (resultHttps != null && !resultHttps.equals("")) {
			if (resultHttp != null && !resultHttp.equals("")) {
				// The http address is saved only when an https one exists as well; if only http is
				// present, it is returned instead.
				SharedPrefsUtils.setParam(mContext, "http_url", resultHttp);
			}
			return resultHttps;
		} else {
			if (resultHttp != null && !resultHttp.equals("")) {
				return resultHttp;
			} else {
				return null;
			}
		}
	}

	private UrlParseResult urlParse(String pUrl) {
		UrlParseResult iUrlParseResult = new UrlParseResult();

		Integer iSchemeOffset = new Integer(0);
		Integer iHostOffset = new Integer(0);
		Integer iEnd = new Integer(0);

		if (pUrl.contains("://")) {
			iUrlParseResult.mScheme = pUrl.substring(0, new Integer(pUrl
					.indexOf("://")));
		}

		if (pUrl.contains("7080/") || pUrl.contains("7443/")) {
			iHostOffset = pUrl.lastIndexOf("/") + 1;

			iUrlParseResult.mHost = pUrl.substring(0, iHostOffset - 1);
			iUrlParseResult.mComp = pUrl.substring(iHostOffset);
		} else {
			iUrlParseResult.mHost = pUrl.substring(iHostOffset);
		}

		return iUrlParseResult;
	}

	/**
	 * Both timeouts are in milliseconds: the time allowed to connect, then the time allowed to
	 * wait for data on the socket.
	 */
	public HttpClient obtainClient(int connectTimeout, int soTimeout) {
		HttpClient httpClient = new DefaultHttpClient();
		org.apache.http.params.HttpConnectionParams.setConnectionTimeout(
				httpClient.getParams(), connectTimeout);
		org.apache.http.params.HttpConnectionParams.setSoTimeout(
				httpClient.getParams(), soTimeout);

		return httpClient;
	}

	public void pingWebSite(final String address, final Handler ackHandler,
			final int what) {
		pingThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				MLog.i("URI--->", address);
				HttpGet httpGet = new HttpGet(address);
				HttpClient httpClient = obtainClient(10 * 1000, 5 * 1000);
				ClientConnectionManager connectionManager = httpClient
						.getConnectionManager();
				// Every outcome sends a message, so the ping chain always continues. Only HTTP 200
				// counts as "ok"; any other status or an exception is reported as "timeout".
				Message msg = ackHandler.obtainMessage();
				try {
					HttpResponse response = httpClient.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == 200) {
						msg.what = what;
						msg.obj = "ok";
						MLog.i("<---ping ok. ", address);
						ackHandler.sendMessage(msg);
					} else {
						msg.what = what;
						msg.obj = "timeout";
						ackHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					MLog.e("Exception when ", address);
					e.printStackTrace();

					msg.what = what;
					msg.obj = "timeout";
					ackHandler.sendMessage(msg);
				} finally {
					// Shutting down the per-call client's connection manager releases its
					// connections whether or not the request succeeded.
					connectionManager.shutdown();
				}
			}
		});
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this object, and replies run on that thread.
	 */
	Handler mHandlerCmipcgwGetAck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			// A null result means success, and obj holds the parsed gateway reply.
			if (ret_send_msg != null && ret_send_msg.result == null) {
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
					mServer = getServer(jsonObject);

					String pd_faq = supportPdAndFaq(jsonObject);
					SharedPrefsUtils.setParam(mContext, "pd_faq",pd_faq);
					
					// A non-empty developer signal address overrides the address parsed from the
					// reply for both server and signal_server_cache.
					if ((!SharedPrefsUtils.getParam(mContext, "develop_option_signal_address").equals("")) && (SharedPrefsUtils.getParam(mContext, "develop_option_signal_address").toString().length() != 0)) {
					SharedPrefsUtils.setParam(mContext, "server", SharedPrefsUtils.getParam(mContext, "develop_option_signal_address"));
					SharedPrefsUtils.setParam(mContext, "signal_server_cache", SharedPrefsUtils.getParam(mContext, "develop_option_signal_address"));
					} else if ((mServer != null) && (!mServer.equals(""))) {
					SharedPrefsUtils.setParam(mContext, "server", mServer);
					SharedPrefsUtils.setParam(mContext, "signal_server_cache",mServer);
					}
					// Success is reported only when neither trial mode nor the reserve path has
					// already produced the answer.
					if (! isTryIt&&! mForReserve){
					sendRet(mServer, GET_SERVER_SUCCESS);
					}
				}

					
			} else {
				// err.timeout moves on to the next candidate in the current querySch state; any
				// other error ends the search.
				if (ret_send_msg != null
						&& ret_send_msg.result.equals("err.timeout")) {
					querySch();
					
				} else {
					if(!mForReserve)
					sendRet(ret_send_msg != null ? ret_send_msg.result
							: "err.timeout", GET_SERVER_ERROR);
				}
			}

		}
	};

	Handler mPingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any public site answering with 200 switches to the secondary entry. A failure tries
			// the next ping row, and reaching the end of the rows reports err.network.
			if ("ok".equals(msg.obj.toString())) {
				mServerQueryState = MCC_SERVER_TYPE_SEC;
				mServer_index = 0;
				querySch();
			} else {
				querySch();
			}
		}
	};

	/**
	 * Success puts the address in obj and leaves result null; failure puts the code in result.
	 * Receivers tell the two apart by whether result is null, as mHandlerCmipcgwGetAck does for
	 * agent replies.
	 */
	private void sendRet(String result, int okOrNot) {
		mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();
		if (okOrNot == GET_SERVER_SUCCESS) {
			ret_send_msg.obj = result;
		} else {
			ret_send_msg.result = result;
		}

		Message retMessage = mHandler.obtainMessage();
		retMessage.obj = ret_send_msg;
		mHandler.sendMessage(retMessage);
	}

	/**
	 * Builds a cmipcgw_get_req for the agent; its reply is delivered to the given handler.
	 */
	private void sendMsg(String scheme, String host, String to, String msgJson,
			Handler handler) {
		mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
		ctx_send_msg.msg_type = "cmipcgw_get_req";
		ctx_send_msg.msg_json = msgJson;
		ctx_send_msg.handler = handler;

		ctx_send_msg.scheme = scheme;
		ctx_send_msg.host = host;
		ctx_send_msg.to = to;

		mAgent.send_msg(ctx_send_msg);
	}

	private String getServerFromUrl(String url) {
		int server_len = url.lastIndexOf("/");

		String server = url.substring(0, server_len);
		return server;
	}
}
