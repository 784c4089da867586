/*
 * Keeps local and box video records on the phone: McldLocalVideo objects are serialized into info
 * directories, their thumbnails are saved as bitmaps, and deletefile removes a local video's
 * files. When a picture method gets no bitmap, it asks mApp.mAgent.pic_get for the image, and a
 * Handler saves the reply. Box replies go through one shared handler that reads the localVideo
 * field, while local replies get a handler per call that captures picAddress. File names are built
 * from videoAddress and picAddress, and deletefile rebuilds the names that saveVideo uses.
 */
package com.fenletro.cloud.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class LocalVideoUtils {
	public McldApp mApp = null;
	public FileUtils fileUtils;
	/**
	 * Every picture method sets this field before doing any file work. A box reply that lands
	 * after a later savePicture or savePictureToLocal call therefore saves under that later
	 * video's picAddress.
	 */
	public McldLocalVideo localVideo;

	/**
	 * Construction also creates mAgentBoxPicGetHandler with the no-argument Handler constructor.
	 * It binds to the constructing thread's Looper, so this must run on a thread that has one.
	 */
	public LocalVideoUtils(FileUtils fileUtils, McldApp app) {
		this.fileUtils = fileUtils;
		this.mApp = app;
	}
	
	/**
	 * 保存本地视频信息到手机中
	 * @param localVideo
	 */
	public void saveVideo(McldLocalVideo localVideo) {
		// mkdir creates only the last path level and its result is ignored. If the parent is
		// missing, the open below fails and the error is only printed.
		String filepath = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdir();
		}
		try {
			// The record name is videoAddress followed directly by picAddress, with no separator
			// or extension: "v1" and "p1" give "v1p1". deletefile rebuilds this exact name to
			// remove the record.
			FileOutputStream fs = new FileOutputStream(filepath + File.separator + localVideo.videoAddress + localVideo.picAddress);
			ObjectOutputStream os;
			os = new ObjectOutputStream(fs);
			os.writeObject(localVideo);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存盒子视频信息到手机
	 * @param localVideo
	 */
	public void saveBoxVideo(McldLocalVideo localVideo) {
		// Uses the same record format and naming as saveVideo, but in the box info directory,
		// which deletefile does not touch.
		String filepath = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdir();
		}
		try {
			FileOutputStream fs = new FileOutputStream(filepath + File.separator + localVideo.videoAddress + localVideo.picAddress);
			ObjectOutputStream os;
			os = new ObjectOutputStream(fs);
			os.writeObject(localVideo);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存盒子视频图片到手机中
	 * @param bit
	 */
	public void saveBoxVideoPicture(McldLocalVideo video, Bitmap bit) {
		// A null video makes the call a no-op. A null bitmap switches to fetching the picture from
		// the agent by serial number and picAddress.
		if (video != null) {
			// The box reply handler reads picAddress from this field when the reply arrives, so the
			// video from the most recent call decides the saved name.
			this.localVideo = video;
			String filepath = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
			File file = new File(filepath);
			if (!file.exists()) {
				file.mkdir();
			}
			if (bit != null) {
				try {
					fileUtils.saveBitmap(mApp.LOCAL_BOX_VIDEO, video.picAddress, bit);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = video.serialNumber;
				ctx_pic_get.token = video.picAddress;
				ctx_pic_get.handler = mAgentBoxPicGetHandler;
				// The picture is not saved here; it is handed as a Message to the shared box
				// handler set above.
				mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
			}
		}
	}
	
	/**
	 * 保存本地视频图片到手机中
	 * @param bit
	 */
	public void savePicture(McldLocalVideo video, Bitmap bit) {
		if (video != null) {
			this.localVideo = video;
			String filepath = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
			File file = new File(filepath);
			if (!file.exists()) {
				file.mkdir();
			}
			if (bit != null) {
				try {
					fileUtils.saveBitmap(mApp.LOCAL_VIDEO, video.picAddress, bit);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = video.serialNumber;
				ctx_pic_get.token = video.picAddress;
				// A fresh handler per request captures this picAddress, so overlapping requests
				// each save under their own name rather than reading the shared field.
				ctx_pic_get.handler = newPicGetHandler(video.picAddress);
				mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
			}
		}
	}
	
	/**
	 * 保存本地视频图片到手机中，无图片时以固定 token 从设备获取
	 * @param video
	 * @param bit
	 */
	public void savePictureToLocal(McldLocalVideo video, Bitmap bit) {
		if (video != null) {
			this.localVideo = video;
			String filepath = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
			File file = new File(filepath);
			if (!file.exists()) {
				file.mkdir();
			}
			if (bit != null) {
				try {
					fileUtils.saveBitmap(mApp.LOCAL_VIDEO, video.picAddress, bit);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = video.serialNumber;
				// Unlike savePicture, the request uses this fixed token rather than picAddress,
				// but the reply is still saved under this video's picAddress.
				ctx_pic_get.token = "p2_xxxxxxxxxx";
				ctx_pic_get.handler = newPicGetHandler(video.picAddress);
				mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
			}
		}
	}
	
	/**
	 * Saves a fetched picture under the picAddress of the video that asked for it. A no-argument
	 * Handler binds to the calling thread's Looper, so call this on a thread that has one, such as
	 * the main thread.
	 */
	private Handler newPicGetHandler(final String picAddress) {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				if (ret_pic_get != null && ret_pic_get.result == null && ret_pic_get.img != null) {
					try {
						fileUtils.saveBitmap(mApp.LOCAL_VIDEO, picAddress, (Bitmap) ret_pic_get.img);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 删除视频下载时保留的文件
	 * @param video
	 */
	public void deletefile(McldLocalVideo video) {
		// Removes three files for one local video, skipping any that is absent and ignoring each
		// delete result. In the local video directory these are the .mp4 named
		// videoAddress+picAddress and the picAddress.png thumbnail. The third is the serialized
		// record in the info directory.
		String filepath = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
		String filename = filepath + File.separator + video.videoAddress + video.picAddress + ".mp4";
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
		filename = filepath + File.separator + video.picAddress + ".png";
		file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
		filepath = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
		filename = filepath + File.separator + video.videoAddress + video.picAddress;
		file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
	}
	

	/**
	 * This shared reply handler for saveBoxVideoPicture is created with the object. It saves into
	 * the box video directory under localVideo's picAddress as read at reply time, and only when
	 * result is null and an image is present.
	 */
	Handler mAgentBoxPicGetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			if (ret_pic_get != null) {
				if (ret_pic_get.result == null) {
					if (ret_pic_get.img != null) {
						try {
							fileUtils.saveBitmap(mApp.LOCAL_BOX_VIDEO,
									localVideo.picAddress,
									(Bitmap) ret_pic_get.img);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	};
}
