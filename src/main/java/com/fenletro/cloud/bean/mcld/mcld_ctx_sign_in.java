/*
 * Extends mcld_ctx with server, user, password, encryption flag and token for signing in.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_sign_in extends mcld_ctx {
    public String srv = "";
    public String user;
    public String passwd;
    public int is_encrypted;
    
    public String token;
    /**
     * Both mode flags start false, so each caller must opt in explicitly.
     */
    public boolean isLocal = false;
    public boolean isTry = false;
}
