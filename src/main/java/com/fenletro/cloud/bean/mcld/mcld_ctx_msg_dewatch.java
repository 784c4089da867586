/*
 * Extends mcld_ctx with one type string naming what to stop watching.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_msg_dewatch extends mcld_ctx {
    public String type;
}
