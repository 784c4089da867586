/*
 * Mutable bean for one image entry, carrying its image token, cloud storage token, length and
 * date. Every value, length included, is a String, so callers parse numbers or dates themselves.
 */
package com.fenletro.cloud.bean;

public class McldBoxEntity {

	private String mImageToken;//图片区分
	private String mToken;    // 云存储标志
	private String mLength;   // 图片的长度
	private String mDate;     // 图片的日期
	
	//抓拍图
	public String getmImageToken() {
		return mImageToken;
	}
	public void setmImageToken(String mImageToken) {
		this.mImageToken = mImageToken;
	}
	
	//云存储标志
	public String getmToken() {
		return mToken;
	}
	public void setmToken(String mToken) {
		this.mToken = mToken;
	}
	
	//图片长度
	public String getmLength() {
		return mLength;
	}
	public void setmLength(String mLength) {
		this.mLength = mLength;
	}
	
	//图片日期
	public String getmDate() {
		return mDate;
	}
	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
}
