/*
 * Empty subclass of mcld_ctx; callers tell it apart from other contexts by its type.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_video_set extends mcld_ctx {
}
