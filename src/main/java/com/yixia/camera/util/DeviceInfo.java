/*
 * Static helpers that read the running Android build: API level checks, the release string,
 * model-name matching and the default display width. Model and release strings pass through
 * StringUtils, so a null build field becomes an empty string.
 */
package com.yixia.camera.util;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * 设备相关的类
 */
public class DeviceInfo {

	// android 3.0
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	// android 4.0
	public static boolean isIceCreamSandwichOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static String getOsVersion() {
		return StringUtils.nullToEmpty(Build.VERSION.RELEASE);
	}

	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}

	public static boolean isZteDevice() {
		// Matching here ignores case, unlike isModelContaining. getModel never returns null, so
		// toLowerCase is always reached.
		return getModel().toLowerCase().indexOf("zte") != -1;
	}

	public static boolean isModelContaining(String... candidates) {
		final String current = getModel();
		if (candidates == null || current == null) {
			return false;
		}
		for (String candidate : candidates) {
			if (current.indexOf(candidate) != -1) {
				return true;
			}
		}
		return false;
	}

	public static String getModel() {
		return StringUtils.trimOrEmpty(Build.MODEL);
	}
}
