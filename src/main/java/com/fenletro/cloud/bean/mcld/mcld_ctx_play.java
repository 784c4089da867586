/*
 * Extends mcld_ctx with the token and protocol strings for playing a stream.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_play extends mcld_ctx {
    public String token;
    public String protocol;
}
