package com.fenletro.cloud.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Catches a crash of any thread: logs it through MLog, writes its stack as the one report in
 * <external storage>/<CFBundleDisplayName>_Crash/ (where Troubleshooting looks for it), marks it in
 * the preferences (flag_crash), then hands it to the handler that was there before.
 */
public class MCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final MCrashHandler INSTANCE = new MCrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static MCrashHandler getInstance() {
		return INSTANCE;
	}

	public void setCustomCrashHanler(Context context) {
		mContext = context;
		// A second call keeps the first saved handler instead of saving this one, which would make
		// it call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String report = thread.getName() + ": " + Log.getStackTraceString(ex);
		MLog.e("crash", report);
		File folder = new File(Environment.getExternalStorageDirectory(),
				MResource.getStringValueByName(mContext, "CFBundleDisplayName") + "_Crash");
		folder.mkdirs();
		try {
			// The file is overwritten, so only the latest crash is kept.
			FileWriter out = new FileWriter(new File(folder, "crash.log"));
			out.write(report);
			out.close();
		} catch (IOException e) {
			MLog.e("crash", "no report written: " + e);
		}
		// The flag is set even when the report could not be written.
		SharedPrefsUtils.setParam(mContext, SharedPrefsUtils.PARAM_KEY_FLAG_CRASH, true);
		if (mDefaultHandler != null) {
			// The handler that was there before still gets the crash.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
