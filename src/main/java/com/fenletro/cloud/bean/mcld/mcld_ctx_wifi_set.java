/*
 * Subclass of mcld_ctx that adds a single string field, smart_wifi.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_wifi_set extends mcld_ctx {
	public String smart_wifi;
}
