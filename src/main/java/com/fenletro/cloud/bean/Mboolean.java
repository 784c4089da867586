/*
 * Three-state flag; nomal is the default before a choice is stored.
 */
package com.fenletro.cloud.bean;

public enum Mboolean {
	nomal, yes, no
}
