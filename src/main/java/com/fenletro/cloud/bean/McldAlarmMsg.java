/*
 * A plain holder of one alarm message's fields, with getters and setters and no logic. Every field
 * starts as null or 0 until set. Being Serializable, it can be put in an Intent. hashMap is
 * declared as HashMap, which is itself Serializable, so the whole object serializes as long as its
 * fields hold serializable values.
 */
package com.fenletro.cloud.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One alarm message as PickService takes it from an mcld_msg, handed between screens as a
 * Serializable extra and kept in McldApp.messageMap.
 */
public class McldAlarmMsg implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from computing one from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private int msg_id;
	private String sn;
	private String code;
	private String date;
	private String type;
	private String user;
	private HashMap<String, String> hashMap;

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public HashMap<String, String> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
	}
}
