/*
 * Hosts a bundled HTML feedback page in a WebView and connects it to native code in both
 * directions. The page calls the JavaScript bridge registered under the name
 * McldActivityUserFeedback. getUrlJson and submitResult post message codes to mHandler, which
 * either injects the language, page id and ticket server into the page or shows a success or
 * failure toast. accessPhoto opens the gallery, and onActivityResult turns the chosen picture into
 * a file path and then a base64 PNG. That image goes back to the page through
 * index.feedback_image_get_from_android. Bridge calls arrive on a WebView thread, so UI work is
 * passed to the handler, which was created on the main thread, instead of being done in the bridge
 * methods.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.McldCallGetServer;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.ByteArrayOutputStream;

public class McldActivityUserFeedback extends McldActivity implements View.OnClickListener {

	private ImageButton mButtonClose;
	private Button mButtonBack;
	private WebView feedbackWebview;
	private TextView mTitle;
	private String language = "";
	/**
	 * Holds the text after "&loadweb=" from the page URL; the handler injects parameters only when
	 * it equals "class_user_feedback".
	 */
	private String mLoadweb = "";

	private String paramFeedback = "";
	/**
	 * Chosen on each code-1 message: McldCallGetServer.u_ticket when it is non-empty, otherwise
	 * the built-in default address.
	 */
	private String mTicketServerUrl = "";

	/**
	 * Replaced by a fresh message from obtainMessage before each send, so a message object is
	 * never sent twice.
	 */
	private Message msg = new Message();
	/**
	 * Request code for the gallery pick; onActivityResult acts only on a result carrying this
	 * code.
	 */
	private static final int GET_PIC_FROM_GALLERY = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_user_feedback"));
		getLanguage();
		// findView must run before initView, because initView dereferences the views it looks up.
		findView();
		initView();
	}

	/**
	 * Message codes: 1 injects parameters into the page, 2 shows the submit-success toast, 3 shows
	 * the submit-failure toast; any other code is only logged.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MLog.e("MSG-->" + msg.what);
			if (msg.what == 1) {
				if (mLoadweb.equals("class_user_feedback")) {
					MLog.e("ParamFeedback");
					if (McldCallGetServer.u_ticket == null || McldCallGetServer.u_ticket.equals("")
							|| McldCallGetServer.u_ticket.length() == 0) {
						mTicketServerUrl = "http://ticket.feedback.example:10080/ctck";
					} else {
						mTicketServerUrl = McldCallGetServer.u_ticket;
					}

					// Builds a JavaScript object literal with unquoted keys, for example
					// {language:"en",loadweb:"class_user_feedback",feedback_srv:"…/ctck"}. The
					// whole literal is escaped again below, so its double quotes become \" inside
					// the single-quoted call argument.
					paramFeedback = "{language:\"" + escapeJsString(language) + "\",loadweb:\""
							+ escapeJsString(mLoadweb) + "\",feedback_srv:\"" + escapeJsString(mTicketServerUrl) + "\"}";
					MLog.e("ParamFeedback-->" + paramFeedback);
					feedbackWebview.loadUrl("javascript:index.get_native_param('" + escapeJsString(paramFeedback) + "')");
				}
			} else if (msg.what == 2) {
				showLongToast(MResource.getStringValueByName(getApplicationContext(), "mcs_feedback_submit_success"));
			} else if (msg.what == 3) {
				showLongToast(MResource.getStringValueByName(getApplicationContext(), "mcs_feedback_submit_fail"));
			}
		}
	};

	public void onClick(View v) {
		if (v == mButtonBack) {
			finish();
		} else if (v == mButtonClose) {
			finish();
		}
	}

	private void getLanguage() {
		language = getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Backslashes are doubled first, so the backslashes added by the later replacements are not
	 * doubled again; for example it's becomes it\'s, and null becomes "".
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r");
	}

	/**
	 * View IDs are resolved by name through MResource, so these lookups depend on the layout using
	 * exactly these names.
	 */
	private void findView() {
		feedbackWebview = (WebView) findViewById(MResource.getViewIdByName(this, "feedback_webview"));
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonClose = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
		mTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
	}

	private void initView() {
		mTitle.setText(MResource.getStringIdByName(this, "mcs_feedback"));
		mButtonClose.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		feedbackWebview.getSettings().setJavaScriptEnabled(true);
		feedbackWebview.setVerticalScrollbarOverlay(false);
		feedbackWebview.setVerticalScrollBarEnabled(false);
		feedbackWebview.setHorizontalScrollbarOverlay(false);
		feedbackWebview.setHorizontalScrollBarEnabled(false);
		feedbackWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		feedbackWebview.setWebChromeClient(new WebChromeClient());
		// Returning true consumes every long press, which keeps the WebView's default long-press
		// handling (such as text selection) from starting.
		feedbackWebview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		feedbackWebview.setWebViewClient(new MyWebViewClient());
		// The page's scripts reach the bridge methods through a global object with this name.
		feedbackWebview.addJavascriptInterface(new JsInterfaceOfFeedback(this), "McldActivityUserFeedback");
		feedbackWebview.loadUrl("file:///android_asset/add_device_html/user_feedback.html");

		// setAllowUniversalAccessFromFileURLs only exists from API 16, hence the version guard.
		if (Build.VERSION.SDK_INT >= 16) {
			feedbackWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		ApplicationInfo appInfo = getApplicationInfo();
		// Remote WebView debugging is switched on only for debuggable builds and only on API 19 or
		// later, where the call exists.
		if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			if (Build.VERSION.SDK_INT >= 19) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			MLog.e("PAGE-FINISH", "html page finish");
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Cancelling the handler refuses the load of any resource whose certificate fails, so
			// that load does not go ahead.
			handler.cancel();
			MLog.e("Get-SSLError", "html get ssl error");
		}
	}

	private class JsInterfaceOfFeedback {
		private Context context;

		public JsInterfaceOfFeedback(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void accessPhoto() {
			MLog.e("Feedback-Access-Photo");
			// The picker returns with GET_PIC_FROM_GALLERY, and onActivityResult handles the
			// result.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, GET_PIC_FROM_GALLERY);
		}

		@JavascriptInterface
		public void outputLog(final String logText) {
			MLog.e("LOG-from-js-->" + logText);
		}

		@JavascriptInterface
		public void getUrlJson(final String urlJson) {
			// For example, "page.html?a=1&loadweb=class_user_feedback" gives
			// "class_user_feedback", since adding 9 skips the nine characters of "&loadweb=".
			// Everything up to the end of the string is kept. If the marker is absent, indexOf
			// returns -1 and the substring starts at index 8.
			mLoadweb = urlJson.substring((urlJson.indexOf("&loadweb=") + 9));
			MLog.e("GETURLJson");
			msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void submitResult(String result) {
			// Only the exact strings "success" and "fail" post a message; any other result is
			// ignored silently.
			if (result.equals("success")) {
				MLog.e("Submit success");
				msg = mHandler.obtainMessage();
				msg.what = 2;
				MLog.e("Msg->" + msg.what);
				mHandler.sendMessage(msg);
			} else if (result.equals("fail")) {
				MLog.e("Submit fail");
				msg = mHandler.obtainMessage();
				msg.what = 3;
				MLog.e("Msg->" + msg.what);
				mHandler.sendMessage(msg);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or any other request code is only logged.
		if (resultCode == RESULT_OK && requestCode == GET_PIC_FROM_GALLERY) {

			Uri photoUri = data.getData();
			MLog.e("GALLERY_URI-->" + photoUri);

			String picPath = translateUriToPath(photoUri);
			// When the path cannot be resolved (null), or the file cannot be decoded, nothing is
			// sent to the page.
			if (picPath != null) {
				String base64EncodeString = base64Encode(picPath);
				if (base64EncodeString == null) {
					return;
				}
				base64EncodeString = "data:application/octet-stream;base64," + base64EncodeString;
				// escape the path for use inside a single-quoted JS string
				String jsPath = picPath.replace("\\", "\\\\").replace("'", "\\'");
				// The base64 text needs no escaping, because NO_WRAP output contains only letters,
				// digits, '+', '/' and '='.
				feedbackWebview.loadUrl("javascript:index.feedback_image_get_from_android('" + jsPath + "','"
						+ base64EncodeString + "')");
			}
		} else {
			MLog.e("ERROR IN GET PHOTO");
		}
	}

	/**
	 * Queries the MediaStore DATA column for the picked URI. The query runs on the calling thread,
	 * because loadInBackground is invoked directly. A null cursor shows a toast and returns null.
	 */
	private String translateUriToPath(Uri photoUri) {
		String picPath = null;
		String image_url = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(McldActivityUserFeedback.this, photoUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		if (cursor == null) {
			showLongToast("This picture is not available,Please choose another one");
		} else {
			// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
			// column; the path is read from the first row only.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			image_url = cursor.getString(column_index);
			MLog.e("Image Path-->" + image_url);
			picPath = image_url;
		}
		return picPath;
	}

	/**
	 * Decodes the file at half width and half height, so a 4000x3000 photo becomes 2000x1500.
	 * RGB_565 uses 2 bytes per pixel, about 6 MB here. The bitmap is then re-encoded as PNG, which
	 * is lossless, so the quality value 5 is ignored. It returns null when decoding fails.
	 */
	private String base64Encode(String PicPath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(PicPath, opt);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 5, baos);
		byte[] byte_arr = baos.toByteArray();
		byte[] encode = Base64.encode(byte_arr, Base64.NO_WRAP);
		String encodeString = new String(encode);
		MLog.e("BYTE-SIZE-->" + byte_arr.length);
		MLog.e("bitmap width-->" + bitmap.getWidth());
		MLog.e("bitmap height-->" + bitmap.getHeight());
		MLog.e("EncodeString-->" + encodeString);

		return encodeString;
	}

}
