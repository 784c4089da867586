/*
 * Serves one file for download over HTTP from the phone. The constructor writes page files into
 * dirPath: images from assets, CSS files, index.htm and http_conf.xml, whose download link
 * combines the phone's Wi-Fi IP, port 7080 and fileName. startShare gets a server handle from
 * http_create and starts MyShareThread, which calls http_wait in a loop while runServer is true.
 * stopShare destroys the handle and ends that loop. createHttpReturn and runServer are the state
 * these calls share.
 */
package com.fenletro.cloud.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenletro.cloud.McldApp;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

public class ShareFile2NetUtils {
	private MyShareThread serverThread;
	/**
	 * This is the loop flag for MyShareThread. It is set before the thread starts and cleared by
	 * stopShare.
	 */
	private boolean runServer = false;
	McldApp mApp;
	String dirPath;
	String fileName;
	String filePath;
	String drawableTagImg;
	String mPhoneIP;
	
	/**
	 * Holds the server handle from http_create, where 0 means no server. stopShare resets it to 0
	 * only when http_destroy returns 0, so a failed destroy leaves the old handle for the next
	 * stopShare to retry.
	 */
	private int createHttpReturn;
	
	/**
	 * The page files are written only here. fileName, the file size and the phone IP are therefore
	 * captured at construction, and a later Wi-Fi address change is not reflected in index.htm.
	 */
	public ShareFile2NetUtils(McldApp mApp,String dirPath,String fileName,String filePath,String drawableTagImg) {
		this.mApp = mApp;
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.filePath= filePath;
		this.drawableTagImg = drawableTagImg;
		createFile();
	}
	public ShareFile2NetUtils(McldApp mApp,String dirPath,String fileName,String filePath){
		// Uses vimtag_download.png as the tag image copied from assets.
		this(mApp,dirPath,fileName,filePath,"vimtag_download.png");
	}
	
	public boolean startShare(String sessionCode){
		// Tearing down any earlier server first keeps one handle and one loop thread per instance.
		stopShare();
		boolean isShareSuccess = false;
		createHttpReturn = mApp.mAgent.mMEncrypt.http_create(sessionCode);
		// Any nonzero handle counts as success. On 0, no thread starts and false is returned.
		if(createHttpReturn != 0){
			runServer = true;
			serverThread = new MyShareThread();
			serverThread.start();
			isShareSuccess = true;
		}
		return isShareSuccess;
	}
	
	public void stopShare(){
		// There is nothing to do when no server handle is held.
		if(createHttpReturn == 0)
			return;
		//如果销毁成功,将http_create返回值置0
		int destroyRet = mApp.mAgent.mMEncrypt.http_destroy(createHttpReturn);
		if(destroyRet == 0)
			createHttpReturn = 0;		
		if(serverThread!=null){
			// The loop tests runServer, not the interrupt flag. The thread exits once the current
			// http_wait returns and it sees runServer false.
			serverThread.interrupt();
		}
		serverThread = null;
		runServer= false;
	}
	
	/**
	 * Images and CSS files are written only when missing, so edits to the CSS strings do not reach
	 * a directory that already holds them. index.htm and http_conf.xml are deleted and rewritten
	 * on every call because they embed fileName, size, IP and dirPath.
	 */
	private void createFile(){
		putImageFromAssetsToLocal("button_ico.png", dirPath);
		putImageFromAssetsToLocal("download.png", dirPath);
		putImageFromAssetsToLocal(drawableTagImg, dirPath);
		// These names are appended to dirPath without a separator, so dirPath must end with one.
		// The asset images add File.separator themselves.
		File mobileCss = new File(dirPath + "mobile.css");
		File pcCss = new File(dirPath + "pc.css");
		File vimtagMobileCss = new File(dirPath + "vimtag_mobile.css");
		File vimatgPcCss = new File(dirPath + "vimtag_pc.css");
		File htmFile = new File(dirPath + "index.htm");
		File httpConf = new File(dirPath + "http_conf.xml");
		String mobileCssContent = "*{\n"
				+ "\tmargin: 0;\n"
				+ "\tpadding:0;\n"
				+ "}\n"
				+ "#main{\n"
				+ "\twidth:95%;\n"
				+ "\tmargin: 0 auto;\n"
				+ "\tmargin-top:40%;\n"
				+ "}\n"
				+ "#download_img{\n"
				+ "\twidth:6.5em;\n"
				+ "\tfloat:left;\n"
				+ "}\n"
				+ "#download_img img{\n"
				+ "\twidth:100%;\n"
				+ "}\n"
				+ "#download_info{\n"
				+ "\tfont-size: 1em;\n"
				+ "\tcolor:#666;\n"
				+ "\tline-height: 1.7em;\n"
				+ "}\n"
				+ "#info_id{\n"
				+ "\tfont-size: 1.5em;\n"
				+ "\tcolor:#000;\n"
				+ "}\n"
				+ "#download_button{\n"
				+ "\twidth:100%;\n"
				+ "\tbackground: #939393;\n"
				+ "\tborder-radius: 5px;\n"
				+ "\tfont-size: 1.5em;\n"
				+ "\tline-height: 2em;\n"
				+ "\tcolor:#fff;\n"
				+ "\tmargin-top:1em;\n"
				+ "\ttext-align: center;\n"
				+ "}";
		
		String pcCssContent = "*{\n"
				+ "\tmargin: 0;\n"
				+ "\tpadding:0;\n"
				+ "}\n"
				+ "#main{\n"
				+ "\twidth:1000px;\n"
				+ "\tmargin: 0 auto;\n"
				+ "\tmargin-top:20%;\n"
				+ "\tborder: 1px solid #EFEFEF;\n"
				+ "  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "}\n"
				+ ".div_border {\n"
                + "  border: 1px solid #EFEFEF;\n"
                + "  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n"
                + "  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n"
                + "  box-shadow: #CFCDCD 4px 4px 10px;\n"
            + "}\n"
				+ "#download_img{\n"
				+ "\twidth:110px;\n"
				+ "\tfloat:left;\n"
				+ "\tmargin-top: 10px;\n"
				+ "}\n"
				+ "#download_img img{\n"
				+ "\twidth:100%;\n"
				+ "}\n"
				+ "#download_info{\n"
				+ "\tfont-size: 18px;\n"
				+ "\tcolor:#666;\n"
				+ "\tline-height: 30px;\n"
				+ "\tmargin-top: 10px;\n"
				+ "\tmargin-bottom: 10px;\n"
				+ "}\n"
				+ "#info_time{\n"
				+ "\tfloat:right;\n"
				+ "\tmargin-right:110px;\n"
				+ "}\n"
				+ "#info_id{\n"
				+ "\tfont-size: 30px;\n"
				+ "\tcolor:#000;\n"
				+ "}\n"
				+ "#info_date{\n"
				+ "\n"
				+ "}\n"
				+ "#info_size{\n"
				+ "\tmargin-top:20px;\n"
				+ "}\n"
				+ "#download_button{\n"
				+ "\twidth:150px;\n"
				+ "\tline-height: 40px;\n"
				+ "\tfont-size: 20px;\n"
				+ "\tcolor:#fff;\n"
				+ "\ttext-align: center;\n"
				+ "\tbackground: #939393;\n"
				+ "\tborder-radius: 5px;\n"
				+ "\tcursor:pointer;\n"
				+ "\tfloat:right;\n"
				+ "\tmargin-right:10px;\n"
				+ "\tmargin-top:-110px;\n"
				+ "\tzoom:1;\n"
				+ "}\n"
				+ "#buttom_ico{\n"
				+ "\twidth:8%;\n"
				+ "\tmargin-top:2px;\n"
				+ "}";
		
		String vimtagMobileCssContent = "*{\n"
				+ "\tmargin: 0;\n"
				+ "\tpadding:0;\n"
				+ "}\n"
				+ "#main{\n"
				+ "\twidth:95%;\n"
				+ "\tmargin: 0 auto;\n"
				+ "\tmargin-top:40%;\n"
				+ "}\n"
				+ "#download_img{\n"
				+ "\twidth:6.5em;\n"
				+ "\tfloat:left;\n"
				+ "}\n"
				+ "#download_img img{\n"
				+ "\twidth:100%;\n"
				+ "}\n"
				+ "#download_info{\n"
				+ "\tfont-size: 1em;\n"
				+ "\tcolor:#666;\n"
				+ "\tline-height: 1.7em;\n"
				+ "}\n"
				+ "#info_id{\n"
				+ "\tfont-size: 1.5em;\n"
				+ "\tcolor:#000;\n"
				+ "}\n"
				+ "#download_button{\n"
				+ "\twidth:100%;\n"
				+ "\tbackground: #00A6BA;\n"
				+ "\tborder-radius: 5px;\n"
				+ "\tfont-size: 1.5em;\n"
				+ "\tline-height: 2em;\n"
				+ "\tcolor:#fff;\n"
				+ "\tmargin-top:1em;\n"
				+ "\ttext-align: center;\n"
				+ "}";
		
		String vimatgPcCssContent = "*{\n"
				+ "\tmargin: 0;\n"
				+ "\tpadding:0;\n"
				+ "}\n"
				+ "#main{\n"
				+ "\twidth:1000px;\n"
				+ "\tmargin: 0 auto;\n"
				+ "\tmargin-top:20%;\n"
				+ "\tborder: 1px solid #EFEFEF;\n"
				+ "  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "}\n"
				+ ".div_border {\n"
                + "  border: 1px solid #EFEFEF;\n"
                + "  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n"
                + "  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n"
                + "  box-shadow: #CFCDCD 4px 4px 10px;\n"
            + "}\n"
				+ "#download_img{\n"
				+ "\twidth:110px;\n"
				+ "\tfloat:left;\n"
				+ "\tmargin-top: 10px;\n"
				+ "}\n"
				+ "#download_img img{\n"
				+ "\twidth:100%;\n"
				+ "}\n"
				+ "#download_info{\n"
				+ "\tfont-size: 18px;\n"
				+ "\tcolor:#666;\n"
				+ "\tline-height: 30px;\n"
				+ "\tmargin-top: 10px;\n"
				+ "\tmargin-bottom: 10px;\n"
				+ "}\n"
				+ "#info_time{\n"
				+ "\tfloat:right;\n"
				+ "\tmargin-right:110px;\n"
				+ "}\n"
				+ "#info_id{\n"
				+ "\tfont-size: 30px;\n"
				+ "\tcolor:#000;\n"
				+ "}\n"
				+ "#info_date{\n"
				+ "\n"
				+ "}\n"
				+ "#info_size{\n"
				+ "\tmargin-top:20px;\n"
				+ "}\n"
				+ "#download_button{\n"
				+ "\twidth:150px;\n"
				+ "\tline-height: 40px;\n"
				+ "\tfont-size: 20px;\n"
				+ "\tcolor:#fff;\n"
				+ "\ttext-align: center;\n"
				+ "\tbackground: #00A6BA;\n"
				+ "\tborder-radius: 5px;\n"
				+ "\tcursor:pointer;\n"
				+ "\tfloat:right;\n"
				+ "\tmargin-right:10px;\n"
				+ "\tmargin-top:-110px;\n"
				+ "\tzoom:1;\n"
				+ "}\n"
				+ "#buttom_ico{\n"
				+ "\twidth:8%;\n"
				+ "\tmargin-top:2px;\n"
				+ "}";
		
		// A missing file leaves the size text empty instead of failing.
		File file = new File(filePath);
		String fileSizeFinal  = "";
		if(file.exists()){
			long fileSizeLong = file.length();
			fileSizeFinal = getLengthWithUnit(fileSizeLong);
		}
		mPhoneIP = getPhoneIp();
		// The page script removes pc.css for iPhone, iPad or Android user agents and mobile.css
		// otherwise. The visible button clicks a hidden anchor whose download attribute names the
		// file. Labels come from string resources, joined to their values by a fullwidth colon.
		String htmContent = "<!doctype html>"
				+ "<html lang=\"en\">"
				+ "<head>"
				+ "<meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0\" />"
				+ "<title>download</title>"
				+ "<link id=\"mobile_css\" rel=\"stylesheet\" href=\"mobile.css\">"
				+ "<link id=\"pc_css\" rel=\"stylesheet\" href=\"pc.css\">"
				+ "\t<script type=\"text/javascript\" >"
				+ "var data={"
				+ "\"info_id\":\"" + MResource.getStringValueByName(mApp, "mcs_id") + "\uff1a"+ fileName +"\","
				+ "\"info_size\":\"" + MResource.getStringValueByName(mApp, "mcs_size") + "\uff1a"+ fileSizeFinal+"\","
				+ "\"download_text\":\""+ MResource.getStringValueByName(mApp, "mcs_download") + "\","
				+ "\"download_url\":\"http://" + mPhoneIP + ":7080/" + fileName + "\","
				+ "\"download_name\":\""+ fileName +"\" "
				+ "};"
				+ "function start()"
				+ "{"
				+ "var m_userAgent = navigator.userAgent;"
				+ "document.getElementById(\"main\").innerHTML="
				+ "\"<div id='download_info'>\""
				+ "+\"\t<div id='info_id'>\"+data[\"info_id\"]+\"</div>\""
				+ "+\"\t<div id='info_size'>\"+data[\"info_size\"]+\"</div>\""
				+ "+\"\t<div id='info_time'>\"+data[\"info_time\"]+\"</div>\""
				+ "+\"\t<div id='info_date'>\"+data[\"info_date\"]+\"</div>\""
				+ "+\"</div>\"+\"<div id='download_button'>\""
				+ "+\"    <img id='buttom_ico' src='button_ico.png'>\""
				+ "+\"    <span id='download_text'>\"+data[\"download_text\"]+\"</span>\""
				+ "+\"  </div>\""
				+ "+\"<a id='download_a' href='\"+data[\"download_url\"]+\"' download='\"+data[\"download_name\"]+\"' style='visibility: hidden;'></a>\";if ("
				+ "m_userAgent.indexOf('iPhone') > -1 || "
				+ "m_userAgent.indexOf('iPad') > -1 || "
				+ "m_userAgent.indexOf('Android') > -1){"
				+ "document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"pc_css\"));"
				+ "}else{"
				+ "document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"mobile_css\"));"
				+ "}"
				+ "document.getElementById(\"download_button\").onclick = function(){"
				+ "document.getElementById(\"download_a\").click();"
				+ "}"
				+ "}"
				+ "</script>"
				+ "</head>"
				+ "<body onload=\"start()\">"
				+ "<div id=\"main\">"
				+ "</div>"
				+ "</body>"
				+ "</html>";
		// The server listens on all interfaces at port 7080, the same port as the download URL. It
		// maps the root path to dirPath, so the URL's /fileName path falls under dirPath.
		String httpConfContent = "<http_conf>"
				+ "<addr>"
				+ "<ip>0.0.0.0</ip>"
				+ "<port>7080</port>"
				+ "</addr>"
				+ "<vhosts>"
				+ "<mapping>"
				+ "<vpath>/</vpath>"
				+ "<local_path>" + dirPath + "</local_path>"
				+ "<cid></cid>"
				+ "<msg_type></msg_type>"
				+ "</mapping>"
				+ "</vhosts>"
				+ "</http_conf>";
		createCssFile(mobileCss, mobileCssContent);
		createCssFile(pcCss, pcCssContent);
		createCssFile(vimtagMobileCss, vimtagMobileCssContent);
		createCssFile(vimatgPcCss, vimatgPcCssContent);
		createTxtFile(htmFile, htmContent);
		createTxtFile(httpConf, httpConfContent);
	}
	
	/**
	 * Copies an asset image by decoding it and re-encoding it as PNG, leaving any existing file
	 * alone. createFile ignores the boolean result.
	 */
	private boolean putImageFromAssetsToLocal(String fileName,String path) {
		File file = new File(path + File.separator + fileName);
		boolean exists;
		try {
			exists = file.exists();
		} catch (Exception e) {
			return false;
		}
		if (!exists) {
			AssetManager assetManager = mApp.getAssets();
			try {
				InputStream is = assetManager.open(fileName);
				Bitmap image = BitmapFactory.decodeStream(is);
				FileOutputStream out = new FileOutputStream(path + File.separator + fileName);
				// PNG is lossless, so the quality value 100 does not change the output.
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				is.close();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Writes content only when the file does not exist yet, so a file that is present keeps its
	 * old contents.
	 */
	private boolean createCssFile(File mobile,String content){
		boolean exists;
		try {
			exists = mobile.exists();
		} catch (Exception e) {
			return false;
		}
		if (!exists) {
			try {
				mobile.createNewFile();
				// Mode rwd writes file content through to storage synchronously. For the
				// just-created file the seek goes to length 0.
				RandomAccessFile htmFileRaf = new RandomAccessFile(mobile, "rwd");
				htmFileRaf.seek(mobile.length());
				htmFileRaf.write(content.getBytes());
				htmFileRaf.close();
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Deleting first means the new content fully replaces the old. Returns true only when the
	 * write completes.
	 */
	private boolean createTxtFile(File htmFile,String htmContent){
		boolean flag = false;
		try {
			if (htmFile.exists()) {
				htmFile.delete();
			}
			htmFile.createNewFile();
		} catch (IOException e) {
			return flag;
		}
		try {
			RandomAccessFile htmFileRaf = new RandomAccessFile(htmFile, "rwd");
			htmFileRaf.seek(htmFile.length());
			htmFileRaf.write(htmContent.getBytes());
			htmFileRaf.close();
			flag = true;
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		return flag;
	}
	
	/**
	 * Repeats http_wait on the shared handle and logs each pass, until stopShare clears runServer.
	 */
	class MyShareThread extends Thread{

		@Override
		public void run() {
			super.run();
			while(runServer){
				MLog.i("shareThread", "runing");
				mApp.mAgent.mMEncrypt.http_wait(createHttpReturn,10);
			}			
		}
	}
	
	/**
	 * Picks the unit by powers of 1024 and formats with two decimals. Because "#.00" prints no
	 * leading zero, 1536 bytes gives "1.50K" and 0 bytes gives ".00B".
	 */
	private String getLengthWithUnit(long fileSize) {// 根据文件的长度来调整文件的显示

		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString;
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}

		return fileSizeString;
	}
	public String getmPhoneIP(){
		if(mPhoneIP ==null || mPhoneIP.isEmpty()){
			mPhoneIP = getPhoneIp();
		}
		return mPhoneIP;
	}
	
	private String getPhoneIp() {
		int ip = 0;
		WifiManager wifiManager = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ip = wifiInfo.getIpAddress();
		}
		return int2ip(ip);
	}

	/**
	 * WifiInfo keeps the first octet in the lowest byte, so bytes are taken from low to high:
	 * 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF after the arithmetic shift drops the sign
	 * bits.
	 */
	private String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
}
