package com.fenletro.cloud.bean.mcld;

/**
 * Holds what to do when an alarm fires; each field's allowed values follow the comment beside it.
 */
public class mcld_cls_alarm_action {
    public String name;            //string SD            录像到sd位置
    public int enable; 		   //int[0,1]	是否启用录像到sd
    public int pre_record_time; 	   //int [10,20,30]	提前录像时间
    public int snapshot_enable;	   //int[0,1]	是否启用抓图
    public int snapshot_interval;  //int	抓图张数
    public int io_out_enable; 	   //int[0,1]	IO输出
    public int io_alert_time; 	   //int[5,10,20,30]IO输出时间
    public int record_enable;      //是否录像(1录像，0不录像)
    public String token; 		   //string	立即录像到sd卡
    public String[] devs;          //设备序列号列表
}
