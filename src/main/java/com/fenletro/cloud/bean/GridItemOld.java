package com.fenletro.cloud.bean;

import com.fenletro.cloud.bean.mcld.mcld_msg;

/**
 * One item of a record grid: the record, the day it belongs to (time, as yyyy-MM-dd or as the
 * caller formats it) and the id of that day's header.
 */
public class GridItemOld {
	private mcld_msg record;
	private String time;
	/**
	 * Stays 0 until setHeaderId is called.
	 */
	private int headerId;

	public GridItemOld(mcld_msg record, String time) {
		this.record = record;
		this.time = time;
	}

	public mcld_msg getMcld_msg() {
		return record;
	}

	public String getTime() {
		return time;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}
}
