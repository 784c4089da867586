/*
 * Shows an error-diagnosis screen whose submit button gathers local log files and sends them to a
 * log service through the app agent. onCreate inflates the layout, then findView binds the views
 * and init wires the listeners, so findView must run before init. On submit, uploadLog looks for a
 * crash log folder holding exactly one file. Only then does it read that file and the
 * request/response log, flatten both into single strings, escape them and send one message whose
 * reply handler shows a success toast.
 */
package com.fenletro.cloud.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class McldActivityTroubleShooting extends McldActivity implements View.OnClickListener {

	private Button mSubmit;
	private ImageButton mClose;
	private Button mButtonBack;
	private TextView mTitle;

	/**
	 * Root of external storage; both log paths below are built from it plus a folder named after
	 * the CFBundleDisplayName string resource.
	 */
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory()
			.toString();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_trouble_shooting"));
		findView();
		init();
	}

	/*
	 * Find a View by its ID
	 */
	public void findView() {
		mTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		mClose = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
		mSubmit = (Button) findViewById(MResource.getViewIdByName(this, "button_submit"));
	}

	/*
	 * Initialization
	 */
	public void init() {
		mButtonBack.setOnClickListener(this);
		mTitle.setText(MResource.getStringValueByName(this, "mcs_erro_diagnosis"));
		// The close button is hidden, and only the back and submit buttons get this activity as
		// their click listener.
		mClose.setVisibility(View.GONE);
		mSubmit.setOnClickListener(this);
	}

	/*
	 * Convert string to base64 format
	 */
	public String tranToBase64String(String originalString) {
		// Encodes the string's bytes in the platform default charset; Base64.DEFAULT wraps the
		// output with line breaks every 76 characters.
		return android.util.Base64.encodeToString(originalString.getBytes(), Base64.DEFAULT);
	}

	/*
	 * Handle click events of the activity
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in findView; clicks from any
		// other view do nothing.
		if (v == mSubmit) {
			uploadLog();
		}else if(v == mButtonBack){
			finish();
		}
	}

	/*
	 * Collect the crash log and the request/response log and upload them,
	 * only when a crash log is present
	 */
	private void uploadLog() {
		
		String CrashStack = "";
		String outputLog = "";

		// Get package information
		PackageManager mPackageManager = this.getPackageManager();
		PackageInfo mPackageInfo = null;
		try {
			// GET_ACTIVITIES only adds activity details; the package name and versionName used in
			// the message come from the basic package info.
			mPackageInfo = mPackageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String crashLogPath = SDCARD_ROOT + File.separator
				+ MResource.getStringValueByName(this, "CFBundleDisplayName") + "_Crash"
				+ File.separator;

		// Null unless the crash folder exists and holds exactly one entry, so with no crash file,
		// or with two crash files, nothing is uploaded at all.
		File crashLog = getFileFromPath(crashLogPath);
		if (crashLog != null) {
			InputStream in = null;
			try {
				in = new FileInputStream(crashLog);
				// On a read error CrashStack keeps its empty default and the message is still
				// sent.
				CrashStack = getStringFromInputStream(in);
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Get output log
			String requestAndResponseLogPath = SDCARD_ROOT + File.separator
					+ MResource.getStringValueByName(this, "CFBundleDisplayName") + "_Log"
					+ File.separator + "Log.log";

			// The request/response log is optional: if Log.log is missing, outputLog stays empty
			// and the upload still goes ahead.
			File requestAndResponseLog = new File(requestAndResponseLogPath);
			InputStream in1 = null;
			try {
				in1 = new FileInputStream(requestAndResponseLog);
				outputLog = getStringFromInputStream(in1);
				in1.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//upload log info
			String host = "log.example";
			// The body is a relaxed JSON form with unquoted keys and single-quoted values, listing
			// manufacturer, model, SDK level, package, version name and the two logs; to and
			// msg_type are fixed values.
			mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
			ctx_send_msg.host =host;
			ctx_send_msg.to = "ccm";
			ctx_send_msg.msg_type = "ccms_log_req";
			// The values are spliced in inside single quotes; the two logs are escaped first. Both
			// logs arrive with their line breaks already removed by getStringFromInputStream.
			ctx_send_msg.msg_json = "{p:[{n:'mfc',v:'"+android.os.Build.MANUFACTURER+"'},{n:'model',v:'"+android.os.Build.MODEL+"'},{n:'os',v:'"+android.os.Build.VERSION.SDK_INT+"'},"
								  + "{n:'package',v:'"+mPackageInfo.packageName+"'},{n:'app_ver',v:'"+mPackageInfo.versionName+"'},{n:'crash_stack',v:'"+escapeJsonValue(CrashStack)+"'},"
								  + "{n:'app_output_Mlog',v:'"+escapeJsonValue(outputLog)+"'}]}";
			ctx_send_msg.handler = ackUploadLogHandler;
			mApp.mAgent.send_msg(ctx_send_msg);
			MLog.e("LOG SUBMIT JSON1-->"+ctx_send_msg.msg_json);
		}
	}

	/*
	 * Escape a value placed inside a single-quoted JSON string
	 */
	private static String escapeJsonValue(String value) {
		// Backslashes must be doubled first, or the backslashes added for quotes would be doubled
		// too: a'b\c becomes a'b\\c and then a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	/*
	 * upload log callback
	 */
	private Handler ackUploadLogHandler = new Handler() {

		// The reply is not inspected: any message posted to this handler shows the success toast.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showLongToast(MResource.getStringValueByName(getApplicationContext(),"mcs_feedback_submit_success"));
		}
	};

	/*
	 * Read InputStream to String
	 */
	private String getStringFromInputStream(InputStream inputStream) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			// Lines are appended with no separator, so a file holding "at A" and "at B" on two
			// lines yields "at Aat B". An IOException mid-read returns whatever was read so far.
			br = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
		} finally {
			if (br != null) {
				try {
					// Closing the reader also closes the stream the caller passed in.
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	/**
	 * get the only file from the folder
	 */
	private File getFileFromPath(String folderPath) {
		File file = null;
		File folder = new File(folderPath);
		// isDirectory is false for a missing path, so a missing folder returns null; listFiles may
		// return null on an I/O error, which is also treated as no file.
		if (folder.isDirectory()) {
			File[] childFile = folder.listFiles();
			if (childFile != null && childFile.length == 1) {
				file = childFile[0];
			}
		}
		return file;
	}
}
