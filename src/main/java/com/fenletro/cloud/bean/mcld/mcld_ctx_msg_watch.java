/*
 * Extends mcld_ctx with one type string naming what to watch.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_msg_watch extends mcld_ctx {
    public String type;
}
