/*
 * Fetches update information from the server through the app agent, turns the release-note text
 * into numbered lines, and compares the server version string with the installed versionName. When
 * they differ it shows a dialog whose main button first starts a background download of the APK to
 * external storage. The download runs in downloadTask, which polls its DownloadThread workers once
 * a second and posts the byte total to UpdateTxt. At 100% UpdateTxt records the download in shared
 * prefs, closes the dialog and launches the package installer. The main thread and the download
 * thread share the fields threads, isfinish, fileSize, bar and myDialog, so the order is
 * getUpdateInfo, the handler, showDialog, downFile, downloadTask, then UpdateTxt.
 */
package com.fenletro.cloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateInfoService {
	private Context mContext;
	/**
	 * Static, and reassigned by every constructor call from the given context's application
	 * object.
	 */
	private static McldApp mApp = null;

	public UpdateInfoService(Context mContext) {
		UpdateInfoService.mApp = (McldApp) mContext.getApplicationContext();
		this.mContext = mContext;
	}

	private String url;
	private String version;
	private String text;
	private int fileSize;
	private ProgressBar bar;
	private Button update, cancle, load,button_close; // download - cancle /
														// install - continue -
														// cancle
	private int startPosition = 0;
	private TextView txtversion;
	private TextView textview;
	/**
	 * Ends the polling loop in downloadTask; the cancel branch of the main button sets it true so
	 * polling stops.
	 */
	private Boolean isfinish = false;// 是否完成下载
	private Dialog myDialog;
	/**
	 * state 1 download 2 install 3 cancle 4 continue
	 */
	private int UPDATE = 1;
	private int INSTALL = 2;
	private int CANCLE = 3;
	private int CONTINUE = 4;
	/**
	 * The main button moves state from UPDATE to CANCLE on the first click and from CANCLE to
	 * CONTINUE on the second; its handler has no branch for CONTINUE.
	 */
	private int state = UPDATE;
	private ListView updatetxt;
	private int curPosition = 0;
	/**
	 * Filled by mAgentUpdateHandler and read by showDialog to build the release-note list.
	 */
	private List<String> strings = new ArrayList<String>();

	private Thread thread;
	private DownloadThread[] threads;

	/**
	 * Receives the agent's reply in msg.obj; a null result is treated as success, and any non-null
	 * result leaves everything untouched.
	 */
	Handler mAgentUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_update_info_get ret = (mcld_ret_update_info_get) msg.obj;
			MLog.e("ccvs", "result is " + ret.result);
			if (ret.result == null) {
				text = ret.text;
				if (text.length() > 0) {
					// Drops the first character before scanning for quotes.
					text = text.substring(1, text.length());
					int curPositon = 0;
					int size = 0;
					int nu = 1;
					// collect every quoted segment as a numbered line
					for (int i = 0; i < text.length(); i++) {
						// Quotes pair off in order: for the remaining text "fix a","fix b"] the
						// quote at 0 records size 0, the quote at 6 adds "1. fix a", and the
						// counter resets so the next pair adds "2. fix b".
						if (text.charAt(i) == '"') {
							curPositon++;
							if (curPositon == 1) {
								size = i;
							}
							if (curPositon == 2) {
								String txt = nu + ". "
										+ text.substring(size + 1, i);
								strings.add(txt);
								MLog.e("update",
										"text is "
												+ text.substring(size + 1, i));
								curPositon = 0;
								nu++;
							}
						}
					}

					// Removes the last collected line, so in the example above only "1. fix a" is
					// kept.
					if (!strings.isEmpty()) strings.remove(strings.size() - 1);
				}

				version = ret.version;
				String localversion = getVersion();
				url = ret.url;
				fileSize = ret.fileSize;
				MLog.e("ccvs", "version is " + version);
				MLog.e("ccvs", "localversion is " + localversion);
				MLog.e("ccvs", "text is " + text);
				MLog.e("ccvs", "size is " + fileSize);
				// Any difference between the strings shows the dialog, including a server version
				// lower than the installed one.
				if (!version.equals(localversion)) {
					showDialog();

				}

			}

		}

	};

	private void sendMsg(Handler handler) {
		mcld_ctx_update_info_get update_info_get = new mcld_ctx_update_info_get();
		update_info_get.type = "android_vimtag";
		update_info_get.version = getVersion();
		update_info_get.lan = mContext.getResources().getConfiguration().locale.getLanguage();
		MLog.e("update", "lan is " + update_info_get.lan);
		MLog.e("update", "version is " + getVersion());
		update_info_get.handler = handler;
		mApp.mAgent.getUpdateInfo(update_info_get);
	}

	/**
	 * Sends a request only while mApp.isshow is true; showDialog clears that flag, so later calls
	 * do nothing until it is set true again.
	 */
	public void getUpdateInfo() {
		if (mApp.isshow) {
			sendMsg(mAgentUpdateHandler);
		}

	}

	/**
	 * Gets the cumulative downloaded byte count under "size"; downloadTask has set the bar's max
	 * to the content length. For example, 512000 of 1024000 shows "50%".
	 */
	Handler UpdateTxt = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			MLog.e("ccvs", "txt is " + msg.getData().getInt("size"));
			bar.setProgress(msg.getData().getInt("size"));
			float temp = (float) bar.getProgress() / (float) bar.getMax();
			int progress = (int) (temp * 100);
			textview.setText(progress + "%");

			// Since the bar clamps progress to its max, the whole percent reaches 100 only when
			// the count reaches the max; 1023999 of 1024000 still truncates to 99.
			if ((int) (temp * 100) == 100) {
				SharedPrefsUtils.setParam(mContext, "download", true);
				myDialog.dismiss();
				update();
			}
		}

	};

	/**
	 * 显示dialog
	 */
	private void showDialog() {

		LayoutInflater factory = LayoutInflater.from(mContext);
		// Layouts and view ids are looked up by resource name through MResource, not through
		// generated ids.
		final View viewDialog = factory.inflate(
				MResource.getLayoutIdByName(mContext, "dialog_update"), null);
		final LinearLayout progress = (LinearLayout) viewDialog
				.findViewById(MResource.getViewIdByName(mContext,
						"progress_dialog"));
		textview = (TextView) viewDialog.findViewById(MResource.getViewIdByName(mContext,"dwn_progress"));
		updatetxt = (ListView) viewDialog.findViewById(MResource.getViewIdByName(mContext,"update_msg"));
		bar = (ProgressBar) viewDialog.findViewById(MResource.getViewIdByName(mContext,"progressBar"));
		update = (Button) viewDialog.findViewById(MResource.getViewIdByName(mContext,"download_btn"));
		button_close = (Button) viewDialog.findViewById(MResource.getViewIdByName(mContext,"cancle_btn"));
		txtversion = (TextView) viewDialog.findViewById(MResource.getViewIdByName(mContext,"version"));
		txtversion.setText(version);

		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < strings.size(); i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("msg", strings.get(i));
			listems.add(listem);
		}
		SimpleAdapter ada = new SimpleAdapter(
				mContext,
				listems,
				MResource.getLayoutIdByName(mContext, "dialog_update_item"),
				new String[] { "msg" },
				new int[] { MResource.getViewIdByName(mContext, "item") });
		updatetxt.setAdapter(ada);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First click shows the progress area, disables the button and starts the
				// download; a click in the CANCLE state interrupts the workers and sets isfinish
				// so the polling loop exits.
				if (state == UPDATE) {
					progress.setVisibility(View.VISIBLE);
					update.setEnabled(false);
					update.setBackgroundColor(MResource.getColorIdByNamecolor(mContext, "gray_font"));
					state = CANCLE;
					downFile(url);
				} else if (state == INSTALL) {
					update();

				} else if (state == CANCLE) {
					state = CONTINUE;
					isfinish = true;
					for (int i = 0; i < threads.length; i++) {
						threads[i].interrupt();
					}
					myDialog.dismiss();
				}
			}
		});
		
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// threads stays null until downloadTask runs, and its entries are filled one by
				// one, so both cases are skipped.
				if(threads != null && threads.length > 0){
    				for(int i=0; i<threads.length; i++){
    					if(threads[i] == null) continue;
    					threads[i].setsCompleted(true);
    					threads[i].interrupt();
    				}
    			}
				myDialog.dismiss();
			}
		});

		myDialog = new Dialog(mContext,
				MResource.getStyleIdByName(mContext, "dialog"));
		myDialog.setContentView(viewDialog);
		// Not cancelable, so the back key does not close it; the key listener consumes key code 84
		// only.
		myDialog.setCancelable(false);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == 84) {
					return true;
				}
				return false;
			}
		});
		myDialog.show();
		mApp.isshow = false;
	}

	/**
	 * 简单的找出错原因
	 * 
	 * @param ret_send_msg
	 * @return 简单的出错原因
	 */
	private String getError(mcld_ret_send_msg ret_send_msg) {
		// Returns the agent's own result text when present; otherwise the "result" field of the
		// JSON reply is mapped through AgentUtils.err_adjust, and the method returns null when
		// that field is empty.
		String errorString = null;
		if (ret_send_msg.result != null) {
			MLog.e("ret_send_msg return " + ret_send_msg.result);
			errorString = ret_send_msg.result;
		} else {
			String result = ((JSONObject) ret_send_msg.obj).optString("result");
			if (result.length() > 0) {
				errorString = AgentUtils.err_adjust(result);
			}
		}
		return errorString;
	}


	/**
	 * 下载文件
	 * 
	 * @param url
	 */
	void downFile(final String url) {
		// Resets the bar, then builds the APK path from the server version; update() rebuilds the
		// same path to find the file.
		bar.setProgress(0);
		String path = Environment.getExternalStorageDirectory()
				+ "/Vimtag_Download/";
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		} else {
			file.mkdir();

		}
		String fileName = "vimtag" + "." + version + ".apk";
		// A single worker, so blockSize below equals the whole file size.
		int threadNum = 1;
		String filepath = path + fileName;
		downloadTask task = new downloadTask(url, threadNum, filepath);
		task.start();
	}

	void update() {
		// Opens the downloaded file with the APK MIME type so the system installer handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/Vimtag_Download/", "vimtag" + "." + version
						+ ".apk")), "application/vnd.android.package-archive");
	   
		mContext.startActivity(intent);
	}

	private String getVersion() {
		// Returns the installed versionName, or null if the package lookup throws.
		String str = null;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			str = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	class downloadTask extends Thread {
		private String downloadUrl;
		private int threadNum;
		private String filePath;
		private int blockSize;

		public downloadTask(String downloadUrl, int threadNum, String fileptah) {
			this.downloadUrl = downloadUrl;
			this.threadNum = threadNum;
			this.filePath = fileptah;
		}

		@Override
		public void run() {
			// threads is created here, on the download thread, which is why the click handlers
			// must check it for null.
			threads = new DownloadThread[threadNum];
			try {
				URL url = new URL(downloadUrl);
				URLConnection conn = url.openConnection();
				// Overwrites the server-reported size with the content length; when that is
				// unknown (-1) or zero, no worker is started.
				fileSize = conn.getContentLength();
				MLog.e("ccvs", "filesize is " + fileSize);
				if (fileSize > 0) {
					bar.setMax(fileSize);
					// Ceiling division: 1000 bytes over 3 workers gives 334 per block, while 1000
					// over 1 gives 1000.
					blockSize = (fileSize % threadNum) == 0 ? fileSize
							/ threadNum : fileSize / threadNum + 1;
					File file = new File(filePath);
					for (int i = 0; i < threads.length; i++) {
						threads[i] = new DownloadThread(url, file, blockSize,
								i + 1);
						threads[i].setName("Thread:" + i);
						threads[i].start();
					}
					// Each pass assumes it is finished, clears isfinish if any worker reports
					// incomplete, and posts the summed length to UpdateTxt before sleeping one
					// second.
					while (!isfinish) {
						isfinish = true;
						int downloadedAllSize = 0;
						for (int i = 0; i < threads.length; i++) {
							downloadedAllSize += threads[i].getDownloadLength();
							if (!threads[i].isCompleted()) {
								isfinish = false;
							}

						}
						Message msg = new Message();
						msg.getData().putInt("size", downloadedAllSize);
						UpdateTxt.sendMessage(msg);
						Thread.sleep(1000);
					}
				}
			} catch (MalformedURLException e) {
				 e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();

			}
		}
	}

}
