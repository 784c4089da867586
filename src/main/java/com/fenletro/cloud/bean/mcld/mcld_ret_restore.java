/*
 * Empty reply subclass that holds only the inherited mcld_ret fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_restore extends mcld_ret {

}
