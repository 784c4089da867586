/*
 * Reply subclass that adds no members to mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_application_upgrade_set extends mcld_ret {
}
