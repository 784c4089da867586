/*
 * Loads jni_mcpu when the class initializes; its three flag constants are the distinct bits 1, 2
 * and 4.
 */
package com.fenletro.util;

public class MCpu {

	static {
		System.loadLibrary("jni_mcpu");
	}

	public static int ANDROID_CPU_ARM_FEATURE_ARMv7 = 0x1;
	public static int ANDROID_CPU_ARM_FEATURE_VFPv3 = 0x2;
	public static int ANDROID_CPU_ARM_FEATURE_NEON  = 0x4;
	public native int getFeature();
}
