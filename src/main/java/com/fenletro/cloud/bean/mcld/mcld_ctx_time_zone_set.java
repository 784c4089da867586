/*
 * Subclass of mcld_ctx that adds no fields, so it relies on the inherited context alone.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_time_zone_set extends mcld_ctx {
    
}
