/*
 * Empty subclass of mcld_ctx that holds just the inherited fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_video_get extends mcld_ctx
{
}
