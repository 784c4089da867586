package com.fenletro.cloud.bean.mcld;

/**
 * 获取设备的视频设置返回码
 */
public class mcld_ret_video_get extends mcld_ret {

}
