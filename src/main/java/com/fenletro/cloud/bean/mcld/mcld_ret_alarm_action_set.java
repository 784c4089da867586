/*
 * Reply subclass with no members beyond the inherited mcld_ret fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_alarm_action_set extends mcld_ret {
}
