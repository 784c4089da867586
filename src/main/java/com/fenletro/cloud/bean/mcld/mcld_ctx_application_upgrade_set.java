/*
 * Subclass of mcld_ctx that adds no fields, so only the inherited context is sent.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_application_upgrade_set extends mcld_ctx {

}
