/*
 * Empty type that extends mcld_ctx and declares no members of its own.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_upgrade_tip_set extends mcld_ctx {
}
