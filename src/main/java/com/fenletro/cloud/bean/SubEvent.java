/*
 * Message object made of a string tag, normally one of the EVENT_TAG constants, plus an optional
 * payload of any type. A receiver can match getMsg against the constants and must cast getObject
 * to whatever type that tag carries. Nothing can be changed after construction, because no setters
 * exist.
 */
package com.fenletro.cloud.bean;

public class SubEvent {

	/**
	 * Event tag; stays null when the no-argument constructor is used.
	 */
	private String mMsg;
	/**
	 * Payload; stays null unless the two-argument constructor is used, and its type depends on the
	 * tag.
	 */
	private Object object;

	/**
	 * 设备列表刷新完成
	 */
	public static final String EVENT_TAG_onRefreshDevList = "onRefreshDevList";
	public static final String EVENT_TAG_onRefreshView = "onRefreshView";
	public static final String EVENT_TAG_refreshIpcAdapterForLocal = "refreshIpcAdapterForLocal";
	public static final String EVENT_TAG_cloud_dev = "cloud_dev";
	public static final String EVENT_TAG_removeDevicetoList = "removeDevicetoList";
	public static final String EVENT_TAG_startPickService = "startPickService";
	public static final String EVENT_TAG_stopPickService = "stopPickService";
	public static final String EVENT_TAG_exit_handle = "exit_handle";
	public static final String EVENT_TAG_exit_handle_dev = "exit_handle_dev";
	public static final String EVENT_TAG_create_mmq = "create_mmq";
	public static final String EVENT_TAG_ReSetWiteTime_service = "ReSetWiteTime_service";
	public static final String EVENT_TAG_RegisterReceiver_DevList = "RegisterReceiver_DevList";

	public static final String EVENT_TAG_checkTryItAccount = "checkTryItAccount";
	public static final String EVENT_TAG_exitLoginRecycle = "exitLoginRecycle";
	public static final String EVENT_TAG_isShowDeviceTitleAddButton = "isShowDeviceTitleAddButton";
	public static final String EVENT_TAG_isShowDeviceTitleHelpButton = "isShowDeviceTitleHelpButton";
	public static final String EVENT_TAG_isShowProduct = "isShowProduct";

	public static final String EVENT_TAG_ExdevAddmmq = "ExdevAddmmq";
	public static final String EVENT_TAG_ExdevAddResult = "ExdevAddResult";
	public static final String EVENT_TAG_ExdevAddReturn = "ExdevAddReturn";
	public static final String EVENT_TAG_ExdevAddCancle = "ExdevAddCancle";

	public SubEvent() {

	}

	public SubEvent(String msg) {
		mMsg = msg;
	}

	/**
	 * Chains to the one-argument constructor to set the tag, then stores the payload.
	 */
	public SubEvent(String msg, Object object) {
		this(msg);
		this.object = object;
	}

	public String getMsg() {
		return mMsg;
	}

	public Object getObject() {
		return object;
	}
}
