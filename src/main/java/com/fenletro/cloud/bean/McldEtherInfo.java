package com.fenletro.cloud.bean;

/**
 * One row of the network settings list: a key, its value, the row's type (how the adapter shows
 * it) and what a tap on it does.
 */
public class McldEtherInfo {
	/**
	 * A plain holder: the strings are null and the ints are 0 until they are set.
	 */
	private String key;
	private String value;
	private int type;
	private int isclick;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsclick() {
		return isclick;
	}

	public void setIsclick(int isclick) {
		this.isclick = isclick;
	}
}
