/*
 * Shows the FAQ page from McldCallGetServer.mVimtagFaqUrl in a WebView. It has a refresh button, a
 * back control that walks the page history before closing, and a progress bar driven by load
 * progress.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fenletro.cloud.McldCallGetServer;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityFaq extends McldActivity {
	private WebView webView;
	private Button mRefreshFaq;
	private Button mBack;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_faq"));
		findView();
		loadUrl();
	}
	
	private void findView() {
		progressBar = (ProgressBar) findViewById(MResource.getViewIdByName(this, "progressBar"));
		mRefreshFaq=(Button)findViewById(MResource.getViewIdByName(this, "btn_refresh"));
		mBack=(Button)findViewById(MResource.getViewIdByName(this, "btn_back"));
		webView = (WebView) findViewById(MResource.getViewIdByName(this, "webView"));
		mRefreshFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the current page, not the starting URL.
				webView.reload();  				
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView.canGoBack())
					webView.goBack();
				else
					finish();
			}
		});
	}
	
	 /**
	 * 加载url，确保url正确，并记录日志
	 */
	private void loadUrl(){
		String url=McldCallGetServer.mVimtagFaqUrl;
		if (!url.startsWith("http")) {
				url = "http://" + url;
		}
		MLog.i("Faq-->url:", url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl(url);
		// Cached copies are used when present; otherwise the page comes from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //设置 缓存模式
		webView.setWebViewClient(new webViewClient());	
		webView.setWebChromeClient(new webChromeClient());
		
	}
	
	/***
	 * 按返回键时返回上一级，再一次finish()
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history steps back and consumes the key; in any other case the activity
		// finishes and the method returns false.
		if((keyCode==KeyEvent.KEYCODE_BACK)&&webView.canGoBack()){
			webView.goBack();
			return true;
		}
		finish();
		return false;
	}
	
	/* 
	 * 退出界面清除缓存
	 */
	@Override
	public void onDestroy() {
		// Clears the WebView cache, including disk files, before the activity is torn down.
		webView.clearCache(true);
		super.onDestroy();
	}
	
	
	private class webViewClient extends WebViewClient{
		 /**
		  * Every link is loaded in this same WebView, and returning true stops any other handling
		  * of the URL.
		  */
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 view.loadUrl(url);
			 MLog.i("Loading-->url:", url);
			 return true;
		 }
	}
	
	private class webChromeClient extends WebChromeClient{
		 public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides at 100 and shows the percentage below that.
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE); // 隐藏ProgressBar
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
		 }
	}
}
