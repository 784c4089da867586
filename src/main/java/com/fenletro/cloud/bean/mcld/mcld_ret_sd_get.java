/*
 * Reply holding storage figures as ints, an enable flag and a status string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_sd_get extends mcld_ret
{
    public int availableSize; // 可用容量
    public int capacity; // SD卡容量
    public int enable;
    public String status;
    public int usage;
}
