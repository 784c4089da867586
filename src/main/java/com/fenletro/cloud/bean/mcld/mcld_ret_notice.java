/*
 * Reply holding an array of mcld_notice entries, a start string and an int total.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_notice extends mcld_ret {
    public mcld_notice[] notices;
    public String start;
    public int total;
}
