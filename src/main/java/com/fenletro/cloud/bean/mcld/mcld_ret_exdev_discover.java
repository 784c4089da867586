/*
 * Reply subclass that adds no members; only its type sets it apart.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exdev_discover extends mcld_ret {
}
