/*
 * Extends mcld_ctx with id, name and recordtime; the boxed isrecord starts false.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdev_set extends mcld_ctx {
    public String  id;
    public String  name;
    public int  recordtime;
    public Boolean isrecord = false;
}
