package com.fenletro.cloud.bean.mcld;

/**
 * 固件升级信息返回码
 *
 */
public class mcld_ret_update_info_get extends mcld_ret{
    /**
     * 设备升级版本
     */
    public String version;

    /**
     * 设备升级信息
     */
    public String text;

    /**
     * 设备升级包url
     */
    public String url;


    /**
     * 设备升级包文件大小
     */
    public int fileSize;

}
