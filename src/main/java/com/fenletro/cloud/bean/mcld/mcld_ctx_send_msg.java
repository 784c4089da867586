/*
 * Extends mcld_ctx with the message routing strings, the JSON body, the target and a retransmit
 * flag. It also holds per-call connect and socket timeouts that start at -1, beside two default
 * constants.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_send_msg extends mcld_ctx {
    public String scheme;
    public String host;
    public String msg_type;
    public String msg_json;
    public String to;
    public String qid;
    public String localDevIp;
    public boolean flag_retransmit;
    
    /**
     * The defaults evaluate to 10*1000 = 10000 and 60*1000 = 60000.
     */
    public static final int TIMEOUT_DEFAULT_CONNECT = 10*1000;
    public static final int TIMEOUT_DEFAULT_SOCKET  = 60*1000;
    
    public int timeout_connect = -1;
    public int timeout_socket  = -1;
}
