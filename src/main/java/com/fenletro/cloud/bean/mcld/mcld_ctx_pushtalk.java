/*
 * Extends mcld_ctx with a protocol string and a raw untyped HashMap of fields.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.HashMap;

public class mcld_ctx_pushtalk extends mcld_ctx {
    public String protocol;
    public HashMap fields;
}
