package com.fenletro.cloud.bean;

import com.fenletro.cloud.bean.mcld.mcld_cls_segs;

/**
 * One item of a record grid: the record, the day it belongs to (time, as yyyy-MM-dd or as the
 * caller formats it) and the id of that day's header.
 */
public class GridItem {
	private mcld_cls_segs record;
	private String time;
	/**
	 * Stays 0 until setHeaderId is called.
	 */
	private int headerId;

	public GridItem(mcld_cls_segs record, String time) {
		this.record = record;
		this.time = time;
	}

	public mcld_cls_segs getMcld_cls_segs() {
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
