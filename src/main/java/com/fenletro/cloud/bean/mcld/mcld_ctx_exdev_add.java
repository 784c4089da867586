/*
 * Extends mcld_ctx with an id string and interval, model and timeout integers.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdev_add extends mcld_ctx {
    public String  id;
    public int  interval;
    public int  model;
    public int  timeout;
}
