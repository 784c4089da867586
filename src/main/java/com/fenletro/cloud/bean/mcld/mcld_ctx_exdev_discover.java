/*
 * Extends mcld_ctx with flag, timeout, interval, dark and light integers.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdev_discover extends mcld_ctx {
    public int flag;
    public int timeout;
    public int interval;
    public int dark;
    public int light;
}
