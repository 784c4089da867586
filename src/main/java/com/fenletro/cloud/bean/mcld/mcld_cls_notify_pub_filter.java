/*
 * Holds three boolean switches, alert, record and snapshot, each false until assigned.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_notify_pub_filter {
    public boolean alert;//移动侦测
    
    public boolean record;

    public boolean snapshot;
}
