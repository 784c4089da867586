/*
 * Reply subclass that holds a single mcld_cls_notify_pub_filter value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_notification_get extends mcld_ret {
	public mcld_cls_notify_pub_filter cls_notify_pub_filter;
}
