/*
 * Empty subclass of mcld_ret that declares no fields or methods of its own.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_video_set extends mcld_ret{

}
