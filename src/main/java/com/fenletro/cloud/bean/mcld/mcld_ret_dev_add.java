/*
 * Reply subclass that adds no members; only its type distinguishes it.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_dev_add extends mcld_ret {
}
