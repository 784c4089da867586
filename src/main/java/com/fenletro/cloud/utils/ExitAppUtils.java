/*
 * Keeps a process-wide list of open activities through a lazily created singleton, so the app can
 * return to its main or sign-in screen, or shut down entirely. Callers register and unregister
 * activities with addActivity and delActivity. showHome_closeOther and exit then walk that list to
 * finish activities. exit also posts a stopPickService event on the default EventBus, then
 * finishes everything and ends the process. There is no locking around access to the list.
 */
package com.fenletro.cloud.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.util.MLog;

import java.util.LinkedList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class ExitAppUtils {// 单例模式
	private List<Activity> mActivityList = new LinkedList<Activity>();
	private static ExitAppUtils mInstance = null;

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		if (mInstance == null) {
			synchronized (ExitAppUtils.class) {
				if (mInstance == null) {
					mInstance = new ExitAppUtils();
				}
			}
		}
		return mInstance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Duplicates are not checked, so adding the same activity twice lists it twice.
		mActivityList.add(activity);
		String path = activity.getClass().toString();
		MLog.i("ExitAppUtils--->AddActivity", path);
	}

	// 从容器中移除Activity
	public void delActivity(Activity activity) {
		// remove drops only the first occurrence. An activity that was never added is ignored but
		// still logged.
		if (mActivityList.contains(activity)) {
			mActivityList.remove(activity);
		}
		String path = activity.getClass().toString();
		MLog.e("ExitAppUtils--->RemoveActivity", path);
	}

	/**
	 * activity走入首页
	 */
	public void showHome_closeOther() {
		if (mActivityList == null) {
			mActivityList = new LinkedList<Activity>();
		} else {
			// Main and sign-in screens are relaunched onto themselves with
			// FLAG_ACTIVITY_CLEAR_TOP, which brings the existing instance forward and clears
			// activities above it. Every other activity is finished. Nothing is removed from the
			// list here.
			for (Activity activity : mActivityList) {
				if (activity.getClass() == FragmentManageActivity.class
						|| activity.getClass() == McldActivitySignIn.class) {
					activity.startActivity(new Intent(activity, activity.getClass())
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					activity.finish();
					String path = activity.getClass().toString();
					MLog.e("ExitAppUtils--->FinishActivity", path);
				}
			}
		}
	}

	/**
	 * 判断是否activity走入首页出现错误,给出兼容处理
	 */
	public boolean isHomeActivityError() {
		// Returns true when no activity is registered, or when the only one left is the main or
		// sign-in screen.
		if (mActivityList.size() <= 0) {
			return true;
		} else {
			if (mActivityList.size() == 1 && (mActivityList.get(0).getClass() == FragmentManageActivity.class
					|| mActivityList.get(0).getClass() == McldActivitySignIn.class)) {
				return true;
			}
		}
		return false;
	}

	// 遍历所有Activity并finish
	public void exit() {
		if (mActivityList == null) {
			mActivityList = new LinkedList<Activity>();
		} else {
			// The event is posted before any activity is finished.
			EventBus.getDefault().post(new SubEvent(), "stopPickService");
			for (Activity activity : mActivityList) {
				activity.finish();
				String path = activity.getClass().toString();
				MLog.e("ExitAppUtils--->FinishActivity", path);
			}
			// The list is emptied before System.exit(0) ends the process.
			mActivityList.clear();
			MLog.e("ExitAppUtils--->Remove All Activity", "exit function");
			System.exit(0);
		}
	}

	
}
