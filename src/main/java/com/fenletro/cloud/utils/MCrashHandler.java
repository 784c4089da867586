package com.fenletro.cloud.utils;

import android.content.Context;
import android.util.Log;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MLog;

/**
 * Catches a crash of any thread: logs it through MLog, marks it in the preferences
 * (flag_crash), then hands it to the handler that was there before.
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
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MLog.e("crash", thread.getName() + ": " + Log.getStackTraceString(ex));
		SharedPrefsUtils.setParam(mContext, SharedPrefsUtils.PARAM_KEY_FLAG_CRASH, true);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
