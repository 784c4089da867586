package com.fenletro.cloud.bean.mcld;

/**
 * 获取设备时间设置返回码
 *
 */
public class mcld_ret_time_get extends mcld_ret {

    /**
     * 当前年
     */
    public int year;

    /**
     * 当前月
     */
    public int mon;

    /**
     * 当前日期
     */
    public int day;

    /**
     * 当前小时
     */
    public int hour;

    /**
     * 当前时间的分钟
     */
    public int min;

    /**
     * 当前时间的秒
     */
    public int sec;

    /**
     * 是否自动获取时间
     * 0:手动更改时间
     * 1:自动获取时间
     */
    public int auto_sync;

    /**
     * 若自动获取时间,则服务器地址,仅局域网访问有效
     */
    public String ntp_addr;

    /**
     * 设备固件支持自动设置
     * 过滤设备时要以此条件为过滤条件，否则获得auto_sync值
     * 为1的设备会无法显示时间
     * 0：表示不支持自动设置时间，不能手动选取时区
     * 1: 支持自动设置时间
     */
    public String type;
    /**
     * 设备时区
     */
    public String timezone;
}
