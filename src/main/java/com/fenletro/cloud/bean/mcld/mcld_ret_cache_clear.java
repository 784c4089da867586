/*
 * Empty reply subclass that carries only the inherited mcld_ret fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_cache_clear extends mcld_ret {}
