/*
 * Holds one process-wide boolean flag, false until setEnabled changes it.
 */
package com.yixia.camera.util;

/**
 * 通过此类管理一个开关
 */
public class GlobalSwitch {

	private static boolean enabled = false;
	
	public static void setEnabled(boolean enabled) {
		GlobalSwitch.enabled = enabled;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
}
