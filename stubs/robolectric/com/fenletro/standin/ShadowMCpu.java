/*
 * Stand-in for the native library jni_mcpu behind MCpu, which can't be had here: a Robolectric
 * shadow that reads the CPU's features from the JVM's architecture.
 */
package com.fenletro.standin;

import com.fenletro.util.MCpu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MCpu.class)
public class ShadowMCpu {

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** ARMv8 (aarch64) has ARMv7's features, VFPv3 and NEON; other processors have none. */
	@Implementation
	public int getFeature() {
		String arch = System.getProperty("os.arch", "");
		return arch.contains("aarch64") || arch.contains("arm64")
				? MCpu.ANDROID_CPU_ARM_FEATURE_ARMv7 | MCpu.ANDROID_CPU_ARM_FEATURE_VFPv3 | MCpu.ANDROID_CPU_ARM_FEATURE_NEON
				: 0;
	}
}
