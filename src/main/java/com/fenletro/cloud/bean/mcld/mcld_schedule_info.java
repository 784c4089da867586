package com.fenletro.cloud.bean.mcld;

/**
 * 类描述：布防信息
 */
public class mcld_schedule_info {
    
    /**
     * 布防开关
     * 0：关
     * 1：开
     */
    public int enable;
    
    /**
     * 每秒的全部布防内容, 转换成2进制一个bit代表一秒
     */
    public int bit;
    
    /**
     * 12内容 转换成2进制从低位开始 每8位代表一小时
     */
    public String schedule;

    
    /**
     * 预留参数
     */
    public int degree;
    
}
