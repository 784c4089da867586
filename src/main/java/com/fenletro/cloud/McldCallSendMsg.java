/*
 * Sends one message over HTTP on a five-thread pool and reports the outcome to the message's own
 * Handler. sendMsg picks the host, fills the destination and timeouts, converts type and body
 * through the agent's encryptor, flattens the body into parameters with jsonToUrl and builds a GET
 * URL or, for long bodies, a POST. The worker reads the reply, strips its parentheses, converts
 * the inner data back and delivers it through sendRet. cancelRequest marks pending contexts
 * cancelled, which silences any later reply.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McldCallSendMsg {

	/**
	 * Pending contexts, added before any validation; the worker removes one after reading a reply
	 * while it is uncancelled, and cancelRequest clears them all.
	 */
	private List<mcld_ctx_send_msg> mRequestList;
	/**
	 * Incremented just before each request is built and sent as hfrom_handle, so the first request
	 * sends 2.
	 */
	public Integer mFromHandle = 1;

	/**
	 * Version passed to the encryptor for the outgoing type and body; replies are converted back
	 * with 1.
	 */
	public int mSpv;
	public String mHostDefault = "203.0.113.10:7080";
	public String mToDefault = "ccm";
	mcld_agent mAgent = null;

	/**
	 * Up to five requests run at once; mFuture keeps only the latest submission, which is all
	 * cancelRequest can interrupt.
	 */
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
	private Future<?> mFuture;

	public McldCallSendMsg(mcld_agent ctloffice_agent) {
		mAgent = ctloffice_agent;
		mRequestList = Collections.synchronizedList(new ArrayList<mcld_ctx_send_msg>());
	}

	/**
	 * With a ret object, its code is kept only for the two listed codes and otherwise replaced by
	 * its sub field; without ret, the top-level result is used. Example: {ret:{code:'x',sub:'y'}}
	 * gives 'y'.
	 */
	public static String getErrorString(JSONObject resultJsonObject) {
		String err = null;
		if (resultJsonObject.has("ret")) {
			JSONObject jsonObj = resultJsonObject.optJSONObject("ret");
			err = jsonObj.optString("code");
			if (!("subdev.exceed.user".equalsIgnoreCase(err)) && !("accounts.pass.invalid".equalsIgnoreCase(err))) {
				err = jsonObj.optString("sub");
			}
		} else {
			err = resultJsonObject.optString("result");
		}
		return err;
	}

	public static boolean handleIdError(String errResult) {
		return "accounts.sid.invalid".equalsIgnoreCase(errResult) || "invalid sid".equalsIgnoreCase(errResult) ||
				"accounts.nid.invalid".equalsIgnoreCase(errResult) || "invalid nid".equalsIgnoreCase(errResult) ||
				"accounts.lid.invalid".equalsIgnoreCase(errResult) || "invalid lid".equalsIgnoreCase(errResult) ||
				"ccms.session.invalid".equalsIgnoreCase(errResult) || "InvalidSession".equalsIgnoreCase(errResult);
	}

	private String getAppPkName(){
		String pkName = "";
		try{
			pkName = mAgent.mApp.getPackageName();
		}catch(Exception e){
		}
		return pkName;
	}

	public void sendMsg(final mcld_ctx_send_msg ctx) {
		// Needs non-null msg_type and handler on ctx; the context is registered before any check,
		// and each failure before the network call is reported through sendRetErr.
		mRequestList.add(ctx);

		// Other packages send cpns_get_req to the signed-in server, as every other message.
		if(ctx.msg_type.equals("cpns_get_req") && getAppPkName().equalsIgnoreCase("com.fenletro.app.mipca")){
			ctx.host = "http://cpns.first-vendor.example";
			ctx.to = "cpns";
		}else if(ctx.msg_type.equals("cpns_get_req") && getAppPkName().equalsIgnoreCase("com.vimtag.vimtaga")){
			ctx.host = "http://cpns.second-vendor.example";
			ctx.to = "cpns";
		}
		else if (mAgent.mIsLocalDev && mAgent.mSrv != null && !mAgent.mSrv.equals("")) {
			ctx.host = mAgent.mSrv;
			MLog.e("ctx.host is local:" + ctx.host);
		}else if (ctx.host != null && !ctx.host.equals("")) {

		} else {
			ctx.host = (String) SharedPrefsUtils.getParam(mAgent.mApp, "server");
			MLog.e("ctx.host is cloud:" + ctx.host);
		}

		if (ctx.to == null) {
			ctx.to = mToDefault;
		}

		// Zero or negative means unset: defaults are 10 s to connect and 60 s on the socket, in
		// milliseconds.
		if (ctx.timeout_connect <= 0) {
			ctx.timeout_connect = 10000;
		}

		if (ctx.timeout_socket <= 0) {
			ctx.timeout_socket = 60000;
		}

		// mmq_pick always waits up to 330 s on the socket, replacing even a caller-supplied value.
		if ("mmq_pick".equals(ctx.msg_type)) {
			ctx.timeout_socket = 330000;
		}

		String scheme = "http";

		final URI uri;
		List<NameValuePair> postParams = null;

		try {
			// A null or empty conversion aborts with err.system before the handle counter
			// advances.
			String new_msg_type = mAgent.mMEncrypt.msg_convert_type(ctx.msg_type, mSpv);
			String msg_json = mAgent.mMEncrypt.msg_convert_json(ctx.msg_type, ctx.msg_json, mSpv);

			if (new_msg_type == null || msg_json == null || new_msg_type.length() == 0 || msg_json.length() == 0) {
				MLog.e("Fail to msg_convert_json");
				sendRetErr(ctx, "err.system");
				return;
			}

			mFromHandle++;

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("hfrom_handle", mFromHandle + ""));
			if (ctx.qid != null) {
                params.add(new BasicNameValuePair("hqid", ctx.qid));
            }

			JSONObject msgJson = new JSONObject(msg_json);

			jsonToUrl(params, msgJson, "");

            // long messages are sent as POST parameters instead of a query string
            isPost = false;
            if (msg_json.length() >= 3 * 1024) {
                isPost = true;
                postParams = params;
            }

			String local_host;
			if (ctx.host.startsWith("https://")) {
				scheme = "https";
				local_host = ctx.host.substring("https://".length(), ctx.host.length());
			}else if(ctx.host.startsWith("http://")){
				scheme = "http";
				local_host = ctx.host.substring("http://".length(), ctx.host.length());
			}

			else {
				local_host = ctx.host;
			}

			// Port -1 leaves any port written inside local_host as part of the authority; with to
			// ccm and type t the path is /ccm/t.js.
			uri = URIUtils.createURI(scheme, local_host, -1, "/" + ctx.to + "/" + new_msg_type + ".js", isPost ? null : URLEncodedUtils.format(params, "UTF-8"), null);

			MLog.e("Request--->", (isPost ? "post params->" + URLEncodedUtils.format(params, "UTF-8") + " " : "get") + " url->" + uri.toString());

		} catch (JSONException e) {
			MLog.e(e.getMessage());
			e.printStackTrace();
			sendRetErr(ctx, e.getMessage());
			return;
		} catch (URISyntaxException e) {
			MLog.e(e.getReason());
			e.printStackTrace();
			sendRetErr(ctx, e.getMessage());
			return;
		}

		ConnectivityManager connManager = (ConnectivityManager) mAgent.mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isAvailable()) {

			final String scheme1 = scheme;
			final List<NameValuePair> postParams1 = postParams;

			mFuture = mExecutorService.submit(new Runnable() {

				@Override
				public void run() {

					HttpUriRequest request = null;

					if (postParams1 != null) {
						request = new HttpPost(uri);
					} else {
						request = new HttpGet(uri);
					}

					HttpResponse response = null;
					int port = uri.getPort();
					String scheme = uri.getScheme();

					// The client factory needs a concrete port: 443 for https and 80 otherwise
					// when the URI has none.
					if (port < 0) {
						port = "https".equals(scheme) ? 443 : 80;
					}
					try {
						if (postParams1 != null) {
							((HttpPost) request).setEntity(new UrlEncodedFormEntity(postParams1, "UTF-8"));
						}
						// Any IOException, including a timeout, is reported as err.timeout, a
						// NullPointerException as err.network, anything else by its message.
						response = MyHttpClient.getHttpClient(scheme, port, ctx.timeout_socket).execute(request);
					} catch (IOException e) {
						MLog.i("IOException<---" + e.getMessage());
						e.printStackTrace();
						sendRetErr(ctx, "err.timeout");
						return;
					} catch (NullPointerException e) {
						MLog.i("NULLException<---" + e.getMessage());
						e.printStackTrace();
						sendRetErr(ctx, "err.network");
						return;
					} catch (Exception e) {
						MLog.i("Exception<---" + e.getMessage());
						e.printStackTrace();
						sendRetErr(ctx, e.getMessage());
						return;
					}

					// Checked after the blocking call so a task interrupted by cancelRequest
					// reports nothing.
					if (Thread.currentThread().isInterrupted()) {
						MLog.i("Thread interrupted");
						return;
					}
					BufferedReader bufferedReader = null;
					StringBuilder builder = new StringBuilder();
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						String line = bufferedReader.readLine();
						while (line != null) {
							builder.append(line);
							line = bufferedReader.readLine();
						}
					} catch (IllegalStateException e1) {
						MLog.e("IllegalStateException");
						e1.printStackTrace();
						sendRetErr(ctx, e1.getMessage());
					} catch (IOException e2) {
						MLog.e("IOException");
						e2.printStackTrace();
						sendRetErr(ctx, e2.getMessage());
					} finally {
						try {
							bufferedReader.close();
						} catch (IOException e3) {
							MLog.e("IOException");
							e3.printStackTrace();
						}
					}

					// A cancelled context gets no reply; an uncancelled one leaves the pending
					// list here whatever the parse outcome.
					if (!ctx.isCancelled) {
						mRequestList.remove(ctx);
						String data = builder.toString();
						MLog.e("respose<---", "this request-> " + scheme1 + "://" + uri.getHost() + ":" + port + uri.getPath() + "\n this respose-> " + data);
						// the JSON body is wrapped in parentheses
						int start = data.indexOf('(');
						int end = data.lastIndexOf(')');
						// Needs '(' directly followed by '{' and ')' directly preceded by '}'.
						// Example: cb({"a":1}) gives start 2 and end 10, passes, and yields
						// {"a":1}.
						if (end <= start + 2 || data.charAt(start + 1) != '{' || data.charAt(end - 1) != '}') {
							MLog.e("invalid response");
							sendRetErr(ctx, "invalid response");
							return;
						}

						String result = data.substring(start + 1, end);

						Message message = ctx.handler.obtainMessage();

						try {
							JSONObject re_json = new JSONObject(result);

							// The wrapper must hold a type and a data object; the data is
							// converted back with version 1 for that type, and the converted text
							// becomes the reply object.
							String type = re_json.optString("type");
							JSONObject data_obj = re_json.optJSONObject("data");

							if (type != null && data_obj != null) {
							} else {
								MLog.e("fail when optJSONObject");
								sendRetErr(ctx, "err.system");
								return;
							}
							data = mAgent.mMEncrypt.msg_convert_json(type, data_obj.toString(), 1);
							if (data == null || data.length() == 0) {
								MLog.e("fail when msg_convert_json");
								sendRetErr(ctx, "err.system");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendRetErr(ctx, e.getMessage());
							return;
						}
						JSONObject dataJSONObject;
						try {
							dataJSONObject = new JSONObject(data);
						} catch (JSONException e) {
							e.printStackTrace();
							sendRetErr(ctx, e.getMessage());
							return;
						}
						if (!Thread.currentThread().isInterrupted()) {
							// Success is delivered with a null result and the parsed JSONObject as
							// obj, the shape the callers' getError reads.
							sendRet(ctx, null, dataJSONObject);
						}
					}
				}
			});
		} else {
			sendRetErr(ctx, "err.network");
		}
	}

	/**
	 * Interrupts only the latest submitted task; every pending context is flagged cancelled and
	 * removed while holding the list's lock, as iterating a synchronizedList requires.
	 */
	public void cancelRequest(){
		mFuture.cancel(true);
		synchronized (mRequestList) {
			Iterator<mcld_ctx_send_msg> iter = mRequestList.iterator();
			while (iter.hasNext()) {
				mcld_ctx_send_msg ctx = iter.next();
				ctx.isCancelled = true;
				iter.remove();
			}
		}
		MLog.i(String.valueOf(mRequestList.size()));
	}

	private void sendRet(mcld_ctx_send_msg ctx, String result, Object obj) {
		// Null or cancelled contexts get nothing; otherwise the reply carries the caller's refer
		// value.
		if (ctx == null || ctx.isCancelled) {
			return;
		}
		mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();
		ret_send_msg.refer = ctx.refer;
		ret_send_msg.result = result;
		ret_send_msg.obj = obj;
		Message msg_temp = ctx.handler.obtainMessage();
		msg_temp.obj = ret_send_msg;
		msg_temp.sendToTarget();
	}

	private void sendRetErr(mcld_ctx_send_msg ctx, String result) {
		sendRet(ctx, result, null);
	}

	boolean isPost = false;

	// flattens a JSON value into query parameters named by their path
	@SuppressWarnings("rawtypes")
	public void jsonToUrl(List<NameValuePair> params, Object val, String name) {
		String n_name;
		if (val instanceof JSONArray) {
			JSONArray lvArray = (JSONArray) val;

			// Arrays first add a name__x_countz_ count; element 0 reuses the array's name and each
			// later element i gets _i, or d plus i at top level. Example: {list:[5,{k:1}]} gives
			// dlist__x_countz_=2, dlist=5, dlist_1=1, dlist_1_k=1.
			params.add(new BasicNameValuePair(name + "__x_countz_", "" + lvArray.length()));
			for (int i = 0; i < lvArray.length(); i++) {

				n_name = name + ((i != 0) ? ((name.length() == 0) ? "d" : "_") + i : "");
				if (lvArray.opt(i) instanceof JSONObject) {
					params.add(new BasicNameValuePair(n_name, "1"));
					jsonToUrl(params, lvArray.opt(i), n_name);
				} else {
					params.add(new BasicNameValuePair(n_name, lvArray.opt(i).toString()));
				}
			}

		} else {
			// Any val that is not a JSONArray must be a JSONObject, or this cast throws.
			JSONObject lvJSONObject = (JSONObject) val;
			Iterator iter = lvJSONObject.keys();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Object val2 = lvJSONObject.opt(key);

				// Top-level keys get a d prefix and nested keys join with _; a nested object also
				// adds its own name with value 1. Example: {a:{b:2}} gives da=1 and da_b=2.
				n_name = name + ((name.length() > 0) ? "_" : "d") + key;
				if (val2 instanceof JSONArray) {
					jsonToUrl(params, val2, n_name);
				} else if (val2 instanceof JSONObject) {
					params.add(new BasicNameValuePair(n_name, "1"));
					jsonToUrl(params, val2, n_name);
				} else {
					params.add(new BasicNameValuePair(n_name, val2.toString()));
				}
			}
		}
	}
}
