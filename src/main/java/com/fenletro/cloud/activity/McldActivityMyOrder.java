/*
 * Hosts an order web page in a WebView and connects it to native WeChat and Alipay payments. The
 * page calls methods on the object registered as "JsCallAndroid". Those calls run off the UI
 * thread, so they post Messages to mHandler, which then changes the title, sends session
 * parameters back into the page, or hands the Alipay result to page JavaScript. Alipay runs on its
 * own worker thread and posts its result the same way. initView must run before init, because init
 * uses the views it finds.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityMyOrder extends McldActivity {

	/**
	 * Static, so it refers to the WebView of the most recently created instance.
	 */
	public static WebView mWebView;
	/**
	 * When true, the back button calls the page's mall.hide_div() instead of navigating, then
	 * clears the flag; this class only ever clears it.
	 */
	public static Boolean hideDiv = false;
	/**
	 * Set to true only after a WeChat pay request has been sent.
	 */
	public static Boolean isMyOrderPay = false;
	private String appID = "YOUR_WECHAT_APP_ID";
	private String partnerid = "YOUR_WECHAT_PARTNER_ID";
	private String packageValue = "Sign=WXPay";
	private String nativeParam;
	private String orderHost;
	private PayReq req;
	private IWXAPI iwxapi;
	private PayTask aliPay;
	/**
	 * Shared by the bridge methods and the pay thread, but each send first replaces it with a
	 * fresh Message from obtainMessage.
	 */
	private Message msg = new Message();
	private TextView mTextView;
	private Button mButtonBack, mRefreshButton;

	/**
	 * The what codes that mHandler switches on.
	 */
	private static final int WX_NOT_INSTALL_FLAG = 1;
	private static final int WX_VERSION_NOT_SUPPORT_FLAG = 2;
	private static final int ALI_PAY_FLAG = 3;
	private static final int SET_TITLE_FLAG = 4;
	private static final int RETURE_WEB_PARAM = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_my_order"));
		initView();
		init();
	}

	private void initView() {
		mWebView = (WebView) findViewById(MResource.getViewIdByName(this,
				"my_order_webview"));
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this,
				"btn_back"));
		mTextView = (TextView) findViewById(MResource.getViewIdByName(this,
				"textview_title"));
		mRefreshButton = (Button) findViewById(MResource.getViewIdByName(this,
				"btn_refresh"));
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Back first undoes a page overlay, then walks the WebView history, and only
				// closes the screen when no history is left.
				if (mWebView.canGoBack()) {
					if (hideDiv) {
						mWebView.loadUrl("javascript:mall.hide_div()");
						hideDiv = false;
					} else {
						mWebView.goBack();
					}
				} else {
					finish();
				}
			}
		});
		mRefreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mWebView.reload();
			}
		});
	}

	private void init() {
		mTextView.setText(MResource.getStringValueByName(this,
				"mcs_my_order"));
		String url = "http://203.0.113.10:10080/new_product/product/my_order.htm";
		// Only the host is kept; the port and path play no part in the check in
		// shouldOverrideUrlLoading.
		orderHost = Uri.parse(url).getHost();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		// Cached copies are used even when they are stale, so fresh content needs the refresh
		// button's reload.
		mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new webViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		// Debugging is switched off first and turned back on only when the app is built
		// debuggable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(false);
		}
		if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
				&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// Page scripts reach the inner class's @JavascriptInterface methods through
		// window.JsCallAndroid.
		mWebView.addJavascriptInterface(new JsInterfaceForPayAction(this),
				"JsCallAndroid");
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		// A single PayReq is reused; each WeChat call overwrites its fields.
		req = new PayReq();
		iwxapi = WXAPIFactory.createWXAPI(this, appID, true);
		iwxapi.registerApp(appID);
		aliPay = new PayTask(this);
		mWebView.loadUrl(url);
	}

	/**
	 * PayTask.pay blocks until Alipay returns, so it runs on a new thread and its result reaches
	 * the page through ALI_PAY_FLAG.
	 */
	public void payAction(final String param) {
		final Runnable payRunnable = new Runnable() {

			public void run() {
				String result = aliPay.pay(param.toString(), true);

				msg = mHandler.obtainMessage();
				msg.what = ALI_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, where touching the
	 * WebView and title is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WX_NOT_INSTALL_FLAG:
				showLongToast(MResource.getStringValueByName(
						McldActivityMyOrder.this.getApplication(),
						"mcs_please_install_wechat"));
				break;
			case WX_VERSION_NOT_SUPPORT_FLAG:
				showLongToast(MResource.getStringValueByName(
						McldActivityMyOrder.this.getApplication(),
						"mcs_wechat_not_support"));
				break;
			case ALI_PAY_FLAG:
				McldActivityAliPayResult aliPayResult = new McldActivityAliPayResult(
						(String) msg.obj);
				String resultStatus = aliPayResult.getResultStatus();
				// Only the resultStatus field of the Alipay result string goes back to the page,
				// wrapped in single quotes.
				mWebView.loadUrl("javascript:product.get_alipay_mark('"
						+ resultStatus + "')");
				break;
			case SET_TITLE_FLAG:
				String title = (String) msg.obj;
				mTextView.setText(title);
				break;
			case RETURE_WEB_PARAM:
				String loadWebpage = (String) msg.obj;
				// JSON is built by concatenation; for example, loadWebpage "list" gives
				// {"share_key":"…","sid":"…","loadweb":"list","lid":"…"}.
				nativeParam = "{\"share_key\":\"" + mApp.mAgent.mShareKey
						+ "\",\"sid\":\"" + mApp.mAgent.mSid
						+ "\",\"loadweb\":\"" + loadWebpage + "\",\"lid\":\""
						+ mApp.mAgent.mLid + "\"}";
				MLog.e("NativeParam-->", loadWebpage);
				mWebView.loadUrl("javascript:product.get_native_param('"

				+ nativeParam + "')");

				break;

			}
		}
	};

	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the order pages' own server is loaded here, where the pages get the payment bridge.
			if (!orderHost.equals(Uri.parse(url).getHost())) {
				// Returning true without loading cancels navigation to any other host.
				return true;
			}
			// Allowed URLs load in this same WebView, so the bridge stays attached.
			view.loadUrl(url);
			MLog.i("Loading-->url:", url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
	}

	private class JsInterfaceForPayAction {

		private Context context;

		public JsInterfaceForPayAction(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void getNativeParam(String jsParam) {
			MLog.e("aaaa-->", jsParam);
			// Keeps the text after the last '='; for example, "page=orders" gives "orders", and
			// with no '=' lastIndexOf returns -1, so the whole string is kept.
			String loadWebpage = jsParam.substring(jsParam.lastIndexOf("=") + 1);
			msg = mHandler.obtainMessage();
			msg.what = RETURE_WEB_PARAM;
			msg.obj = loadWebpage;
			mHandler.sendMessage(msg);
			return;
		}

		@JavascriptInterface
		public void setTitleText(String param) {
			MLog.e("SETTITLE-->", param.toString());
			// Uses the same after-last-'=' rule as getNativeParam to get the title text.
			String title = param.substring(param.lastIndexOf("=") + 1);
			msg = mHandler.obtainMessage();
			msg.what = SET_TITLE_FLAG;
			msg.obj = title;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getOrderParamForWeiXin(String param) {

			MLog.e("ParamfromJs-->", param.toString());

			try {
				// The installed check comes first; each failure posts a toast message and sends no
				// request.
				if (!iwxapi.isWXAppInstalled()) {
					msg = mHandler.obtainMessage(WX_NOT_INSTALL_FLAG);
					mHandler.sendMessage(msg);
				} else if (!iwxapi.isWXAppSupportAPI()) {
					msg = mHandler.obtainMessage(WX_VERSION_NOT_SUPPORT_FLAG);
					mHandler.sendMessage(msg);
				} else {
					// The built-in defaults go in first and are replaced by the JSON values where
					// they differ; optString gives "" for a missing key.
					req.appId = appID;
					req.partnerId = partnerid;
					req.packageValue = packageValue;
					JSONObject jsonObject;
					jsonObject = new JSONObject(param);
					if (!jsonObject.optString("appid").equals(appID)) {
						req.appId = jsonObject.optString("appid");
					}
					if (!jsonObject.optString("partnerid").equals(appID)) {
						req.partnerId = jsonObject.optString("partnerid");
					}
					if (!jsonObject.optString("package").equals(packageValue)) {
						req.packageValue = jsonObject.optString("package");
					}
					req.nonceStr = jsonObject.optString("noncestr");
					req.prepayId = jsonObject.optString("prepayid");
					req.timeStamp = jsonObject.optString("timestamp");
					req.sign = jsonObject.optString("sign");
					MLog.e("OrderParam-noncestr->", req.nonceStr);
					MLog.e("OrderParam-prepayid->", req.prepayId);
					MLog.e("OrderParam-timestamp->", req.timeStamp);
					MLog.e("OrderParam-sign->", req.sign);
					iwxapi.sendReq(req);
					isMyOrderPay = true;
				}

			} catch (JSONException e) {
				// If the JSON is malformed, no request is sent and isMyOrderPay stays unchanged.
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void getOrderParamForAliPay(String param) {

			MLog.e("ParamfromJs-->", param.toString());

			// The page's string is passed to PayTask.pay as the order info.
			payAction(param.toString());
		}

		@JavascriptInterface
		public void finishMyOrderInterface() {

			// Lets the page close this screen.
			finish();
		}

	}
}
