/*
 * Declares an empty class with no fields, methods or superclass of its own.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_notify_gen_filter {
}
