package com.fenletro.cloud.bean.mcld;

/**
 * Empty subclass of mcld_ctx that holds only the inherited fields and nothing else.
 */
public class mcld_ctx_wifi_get extends mcld_ctx {
}
