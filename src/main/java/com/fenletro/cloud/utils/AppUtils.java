package com.fenletro.cloud.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * Small checks about the app and the device.
 */
public class AppUtils {

	/** Where the caller of the caller stands in the source, as " at File.java:123". */
	public static String GetFileLine() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// trace[0] is this method, so trace[1] is the place that called it.
		StackTraceElement caller = trace.length > 1 ? trace[1] : trace[0];
		return " at " + caller.getFileName() + ":" + caller.getLineNumber();
	}

	/** Whether the device has a connected network. */
	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager and no active network both count as not connected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether a service of the given class name is running. */
	public static boolean containsService(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE leaves no running service out of the list.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (service.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether text is a dotted IPv4 address, each part 0 to 255. */
	public static boolean isIP(String text) {
		if (text == null || !text.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		for (String part : text.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
