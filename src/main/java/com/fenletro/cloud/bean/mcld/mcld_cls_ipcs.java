package com.fenletro.cloud.bean.mcld;

/**
 * One IP camera entry; online is an int flag where 1 means online.
 */
public class mcld_cls_ipcs {
    public String sn; //字符串	              IP摄像头SN
    public int online;  //整型           1在线，0不在线
}
