/*
 * Reply subclass that adds no members; its type alone identifies it.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_reboot extends mcld_ret{
  
}
