/*
 * Extends mcld_ctx with a token, a protocol, and a raw untyped HashMap of extra fields.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.HashMap;

public class mcld_ctx_playback extends mcld_ctx {
    public String token;
    public String protocol;
    public HashMap fields;
}
