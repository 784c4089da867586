/*
 * Extends mcld_ctx with the id and name strings of the exdev to delete.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdev_del extends mcld_ctx {
    public String  id;
    public String  name;
}
