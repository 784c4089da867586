/*
 * Hosts the mall web pages in a WebView and links them to native code. onCreateView inflates the
 * layout once, findView binds the toolbar buttons, and init sets up the WebView, registers the
 * JsCallAndroid bridge, prepares the WeChat and Alipay clients and loads the mall home page when a
 * network is up. Page script calls JsInterfaceForPayAction on a WebView background thread; those
 * methods only parse arguments or start payments, then hand results to mHandler as Message codes.
 * mHandler then updates the title and toolbar, shows toasts and calls back into page script on its
 * own thread.
 */
package com.fenletro.cloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenletro.cloud.McldCallGetServer;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityAliPayResult;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
	private View mBaseView;
	private Context mContext;
	private ProgressBar progressBar;
	/**
	 * Static, so each findView call replaces it; the listeners, handler and onHiddenChanged always
	 * use the most recent instance.
	 */
	public static WebView webView;
	private Button mBack;
	private Button mRefreshFaq;
	private TextView mTextView;
	private ImageView mShoppingCart;
	private String url;	
	
	
	/**
	 * Set true only after a WeChat payment request has been sent; nothing in this class resets it.
	 */
	public static Boolean isHomeFragmentPay=false;
	/**
	 * Set by the page through isHideDiv; the back button consumes it once, asking the page to
	 * close its overlay instead of navigating back.
	 */
	public static Boolean hideDiv=false;
	
	private PayReq req;
	private String nativeParam;
	private IWXAPI iwxapi;
	private PayTask aliPay;
	private String appID= "YOUR_WECHAT_APP_ID";
	private String partnerid = "YOUR_WECHAT_PARTNER_ID";
	private String packageValue = "Sign=WXPay";
	/**
	 * Message codes for mHandler; each value is distinct so the switch can tell them apart.
	 */
	private static final int SET_TITLE_FLAG = 4;
	private static final int ALI_PAY_FLAG = 3;
	private static final int WX_NOT_INSTALL_FLAG = 1;
	private static final int WX_VERSION_NOT_SUPPORT_FLAG = 2;
	private static final int RETURE_WEB_PARAM=5;
	/**
	 * Shared by the bridge methods and the pay thread, each of which replaces it with a Message
	 * from obtainMessage before sending, so this first instance is never sent.
	 */
	private Message msg = new Message();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity();
		// The view is inflated once and reused when the fragment's view is recreated.
		if (mBaseView == null) {
			mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext,"fragment_home"), null);
		}
		// Detaching from the old parent is needed because adding a view that still has a parent
		// throws IllegalStateException.
		ViewGroup parent = (ViewGroup) mBaseView.getParent();
		if (parent != null) {
			parent.removeView(mBaseView);
		}
		// findView must run first, since init reads the webView it assigns.
		findView();
        init();
		return mBaseView;
	}
	
	
	@Override
	public void onResume() {		
		super.onResume();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {		
		super.onHiddenChanged(hidden);		
	    if(!hidden){
	    	// Reloads the home page only when the fragment becomes visible and the stored flag is
	    	// true, then clears the flag so the reload happens once per change.
	    	if((Boolean)SharedPrefsUtils.getParam(getActivity(), "flag_cahnge_user")){
	    		webView.loadUrl(url);
	    		SharedPrefsUtils.setParam(getActivity(), "flag_cahnge_user", false);
	    	}
	    }
	}
	
	private void init(){
		url = McldCallGetServer.mVimtagProductUrl;
		url="http://203.0.113.10:10080/new_product/mall/index.htm";
		if (!url.startsWith("http")){
			url = "http://" + url;
		}
		
		MLog.i("home-->url:", url);
		
		//对WebView进行配置-----------------------------------------------------------------------------------------------------------------------------
		 WebSettings webSettings = webView.getSettings();
		 webSettings.setDomStorageEnabled(true);
		 webSettings.setJavaScriptEnabled(true);
		 
		 webSettings.setAllowFileAccess(true);
		 webSettings.setBuiltInZoomControls(false);// 设置显示缩放按钮    
		 webSettings.setAppCacheEnabled(true);//是否使用缓存
		 // A cached copy is used even when stale, and the network is used only for pages not in
		 // the cache.
		 webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存模式
			
		 webView.setWebViewClient(new webViewClient());
		 webView.setWebChromeClient(new webChromeClient());
		 
		//设置网页debug调试模式,注意启用WebContentsDebuggingEnabled是从KitKat(API 19)才开始的
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 // Turned off first and switched back on only for debuggable builds below, so release
			 // builds keep remote debugging disabled.
			 WebView.setWebContentsDebuggingEnabled(false);
		 }

         if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
        	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	       
        		 WebView.setWebContentsDebuggingEnabled(true);
		      }
         }
         
		// 进行WebView与JS的交互设置
		 webView.addJavascriptInterface(new JsInterfaceForPayAction(this.getActivity()),"JsCallAndroid");
		 webView.getSettings().setDomStorageEnabled(true);
		 webView.getSettings().setAppCacheEnabled(true);
		 webView.getSettings().setAllowFileAccess(true);
        
		 req = new PayReq();
		 // The same appID both creates and registers the WeChat client, which
		 // getOrderParamForWeiXin later uses.
		 iwxapi = WXAPIFactory.createWXAPI(this.getActivity(), appID, true);
		 iwxapi.registerApp(appID);
		 
		 aliPay = new PayTask(this.getActivity());
		
		 // When offline, nothing is loaded; the page stays empty until the refresh button or a
		 // flagged onHiddenChanged loads it.
		 if(isNetWorkAvailable()){
		     webView.loadUrl(url);
		 }else{
			 showLongToast(MResource.getStringValueByName(this.getActivity(),"mcs_available_network"));
		 }
	}
	

	private void findView(){
		progressBar = (ProgressBar)mBaseView.findViewById(MResource.getViewIdByName(mContext,"progressBar"));
		webView = (WebView)mBaseView.findViewById(MResource.getViewIdByName(mContext,"webView"));
		mRefreshFaq=(Button)mBaseView.findViewById(MResource.getViewIdByName(mContext,"btn_refresh"));
		mBack=(Button)mBaseView.findViewById(MResource.getViewIdByName(mContext,"btn_back"));
		mTextView=(TextView)mBaseView.findViewById(MResource.getViewIdByName(mContext,"textview_title"));
		mShoppingCart=(ImageView)mBaseView.findViewById(MResource.getViewIdByName(mContext,"shopping_cart"));
		mRefreshFaq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				webView.reload();
								
			}
		});
		mShoppingCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				webView.loadUrl("http://203.0.113.10:10080/new_product/mall/cart.htm");  
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// With no history, the button does nothing. With hideDiv set, it runs the page's
				// mall.hide_div() and clears the flag rather than going back.
				if(webView.canGoBack()){
					if(hideDiv==true){
						webView.loadUrl("javascript:mall.hide_div()");	
						hideDiv=false;
					}else{
						webView.goBack();					
					}
				}								
			}
		});
	}
	
	/**
	 * 检测是否有可以的网络
	 */
    private boolean isNetWorkAvailable(){
    	ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // No active network gives null, which counts as unavailable.
	    if(mNetworkInfo!=null){
		return mNetworkInfo.isAvailable();
	    }
	    return false;
	}

	private class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {									
			// Only the mall's own server is loaded here, where the pages get the payment bridge.
			if (!Uri.parse(HomeFragment.this.url).getHost().equals(Uri.parse(url).getHost())) {
				return true;
			}
			view.loadUrl(url); 
			MLog.i("Loading-->url:", url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		}	
	}
	

	
	private class webChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {		
			super.onProgressChanged(view, newProgress);
			
			// The bar is hidden at 100 and otherwise shown with the current percentage.
			if (newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			
		}
		
	}	
	   
	
	/**
	 * 进行WebView与JS的交互
	 */
	private class JsInterfaceForPayAction{
		private Context context;
		
		public JsInterfaceForPayAction(Context context){
	         this.context=context;	         
		}
		
		@JavascriptInterface
		public void setTitleText(String param){
			MLog.e("SETTITLE-->", param.toString());
			// Takes the text after the last '=', e.g. "title=Cart" gives "Cart"; with no '=',
			// lastIndexOf returns -1 and the whole string is used.
			int leftStrIndex=param.lastIndexOf("=");//截取到字符串的最后一个=号
			String ss=param.substring(leftStrIndex+1);//截取到标题名称
			msg=mHandler.obtainMessage(SET_TITLE_FLAG);
			msg.obj=ss;
			mHandler.sendMessage(msg);	
		}	
		
		@JavascriptInterface
		public void getNativeParam(String param){
			MLog.e("hhhhhhhh");
			int leftStrIndex=param.lastIndexOf("=");
			// Same extraction as setTitleText; the result is the page the native side should load,
			// handled under RETURE_WEB_PARAM.
			String loadWebpage=param.substring(leftStrIndex+1);//截取到字符串的最后一个=号
			msg=mHandler.obtainMessage(RETURE_WEB_PARAM);
			msg.obj=loadWebpage;
			mHandler.sendMessage(msg);	
		}
		
		@JavascriptInterface
		public void isHideDiv(String param){
			MLog.e("setBackFlag-->", param.toString());
			// The flag is set before the title is posted, so the back button sees it once the page
			// has called this.
			hideDiv=true;
			int leftStrIndex=param.lastIndexOf("=");//截取到字符串的最后一个=号
			String ss=param.substring(leftStrIndex+1);//截取到标题名称
			msg=mHandler.obtainMessage(SET_TITLE_FLAG);
			msg.obj=ss;
			mHandler.sendMessage(msg);	
		}
		
		@JavascriptInterface      //JS传过来的json数据
		public void getOrderParamForWeiXin(String param){
			MLog.e("ParamfromJs-->", param.toString());
			
			try {
				// Installation is checked before API support. Either failure only posts a toast
				// code, and no request is sent.
				if(!iwxapi.isWXAppInstalled()){
					msg=mHandler.obtainMessage(WX_NOT_INSTALL_FLAG);
					mHandler.sendMessage(msg);
				}else if(!iwxapi.isWXAppSupportAPI()){
					msg=mHandler.obtainMessage(WX_VERSION_NOT_SUPPORT_FLAG);
					mHandler.sendMessage(msg);
				}else{                    
					// Starts from the class defaults, which the JSON values below replace when
					// they differ.
					req.appId = appID;
					req.partnerId = partnerid;
					req.packageValue = packageValue;
					
					// Malformed JSON throws before sendReq and is caught below, so no request goes
					// out and isHomeFragmentPay stays unchanged.
					JSONObject jsonObject=new JSONObject(param);					
					if(!jsonObject.optString("appid").equals(appID)){
						req.appId=jsonObject.optString("appid");
					}
					if(!jsonObject.optString("partnerid").equals(appID)){
						req.partnerId=jsonObject.optString("partnerid");
					}
					if(!jsonObject.optString("package").equals(packageValue)){
						req.packageValue=jsonObject.optString("package");
					}
					// optString returns an empty string for a missing key, so absent fields are
					// sent as empty.
					req.nonceStr=jsonObject.optString("noncestr");
					req.prepayId=jsonObject.optString("prepayid");
					req.timeStamp=jsonObject.optString("timestamp");
					req.sign=jsonObject.optString("sign");
					MLog.e("OrderParam-noncestr->", req.nonceStr);
					MLog.e("OrderParam-prepayid->", req.prepayId);
					MLog.e("OrderParam-timestamp->", req.timeStamp);
					MLog.e("OrderParam-sign->", req.sign);
					iwxapi.sendReq(req);
					isHomeFragmentPay=true;
				}
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface      //JS传过来的json数据
		public void getOrderParamForAliPay(String param){
			MLog.e("ParamfromJs-->", param.toString());
			
			payAction(param.toString());
		}	
	}
	
	
	
	private Handler mHandler = new Handler(){
		// Runs on the Looper of the thread that created the fragment, so the bridge and pay
		// threads can safely request view changes here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			 case WX_NOT_INSTALL_FLAG:
				showLongToast(MResource.getStringValueByName(getActivity(),"mcs_please_install_wechat"));
				break;
			 case WX_VERSION_NOT_SUPPORT_FLAG:
                showLongToast(MResource.getStringValueByName(getActivity(),"mcs_wechat_not_support"));
				break;	
			 case ALI_PAY_FLAG:	
				// The raw Alipay result string is parsed, and only its status code is passed to
				// the page's product.get_alipay_mark.
				McldActivityAliPayResult payResult = new McldActivityAliPayResult((String) msg.obj);
				//支付宝 返回码 
				String resultStatus = payResult.getResultStatus();
				webView.loadUrl("javascript:product.get_alipay_mark('"+resultStatus+"')");

				break;
			 case SET_TITLE_FLAG:
				mTextView.setText((String)msg.obj);		
				// The cart icon is shown only on URLs containing mall/mall.htm. The home page
				// hides back and shows refresh and the bottom bar; every other page does the
				// opposite.
				String current=webView.getUrl().toString();
				if(current.contains("mall/mall.htm")){
					mShoppingCart.setVisibility(View.VISIBLE);
				}else{
					mShoppingCart.setVisibility(View.GONE);
				}
				
				if(webView.getUrl().contains("mall/index.htm")){
					mBack.setVisibility(View.GONE);
					mRefreshFaq.setVisibility(View.VISIBLE);
					FragmentManageActivity.buttomBarGroup.setVisibility(View.VISIBLE);
				}else{
					mBack.setVisibility(View.VISIBLE);
					mRefreshFaq.setVisibility(View.GONE);
					FragmentManageActivity.buttomBarGroup.setVisibility(View.GONE);
				}
				
				MLog.e("current-->", current);
			 	break;
			 case RETURE_WEB_PARAM:
				 String param=(String)msg.obj;
				 //判断是否登录
				 if(mApp.isLogin){
					// The session values are sent only when the current page has the home url's
					// scheme, host and port; on other pages the request is ignored.
					if(!isProductPage(webView.getUrl())){
						break;
					}
					try {
						JSONObject nativeJson=new JSONObject();
						nativeJson.put("share_key", mApp.mAgent.mShareKey);
						nativeJson.put("sid", mApp.mAgent.mSid);
						nativeJson.put("loadweb", param);
						nativeJson.put("lid", mApp.mAgent.mLid);
						nativeParam=nativeJson.toString();
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
					// The JSON text is escaped by toJsStringLiteral before being inserted into the
					// script call.
					webView.loadUrl("javascript:product.get_native_param("+toJsStringLiteral(nativeParam)+")");
				  }else{//跳转到登录页面进行登录
					  // When not logged in, the sign-in screen receives the requested page as
					  // "loadWebpage".
					  Intent intent=new Intent(getActivity(),McldActivitySignIn.class);
					  intent.putExtra("loadWebpage", param);
					  startActivity(intent);
				  }
				 break;
				
				default:
					break;				
			}
		}		
	};
	
	private boolean isProductPage(String pageUrl){
		if(pageUrl==null || url==null){
			return false;
		}
		Uri page=Uri.parse(pageUrl);
		Uri home=Uri.parse(url);
		return home.getHost()!=null
				&& home.getHost().equalsIgnoreCase(page.getHost())
				&& home.getPort()==page.getPort()
				&& home.getScheme()!=null
				&& home.getScheme().equalsIgnoreCase(page.getScheme());
	}

	private static String toJsStringLiteral(String value){
		// JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
		// control characters, e.g. a'b"c becomes "a'b\"c". U+2028 and U+2029 are escaped because
		// older JavaScript treats them as line breaks inside strings. '%' is escaped so that
		// percent sequences are not decoded when the javascript: URL runs.
		return JSONObject.quote(value)
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

    /**
     * 支付宝支付，直接将参数传给支付宝sdk
     */
	public void payAction(final String param){
		Runnable payRunnable = new Runnable() {  
            @Override  
            public void run() {  
                // PayTask.pay blocks until the Alipay flow finishes, which is why it runs on a
                // separate thread and posts its result under ALI_PAY_FLAG.
                String result = aliPay.pay(param.toString(), true);
                msg=mHandler.obtainMessage();
				msg.what=ALI_PAY_FLAG;
				msg.obj=result;
				mHandler.sendMessage(msg);
            }  
        };  
        Thread payThread = new Thread(payRunnable);  
        payThread.start();  
	}
	
	    @Override
		public void onDestroy() {
			// Passing true clears the disk cache as well as the memory cache, so the
			// LOAD_CACHE_ELSE_NETWORK copies are gone on the next start.
			webView.clearCache(true);
			super.onDestroy();
		}
     
}
