/*
 * Subclass of mcld_ctx with no members of its own; only its type sets it apart.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_upgrade_tip_set extends mcld_ctx
{
}
