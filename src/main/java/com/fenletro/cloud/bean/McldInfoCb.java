package com.fenletro.cloud.bean;

/**
 * One row of the device settings screen: its name and the action that a tap on it starts.
 */
public class McldInfoCb {
	/**
	 * A plain holder: the name is null and the action is 0 until they are set.
	 */
	private String mName;
	private int mAction;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public int getmAction() {
		return mAction;
	}

	public void setmAction(int mAction) {
		this.mAction = mAction;
	}
}
