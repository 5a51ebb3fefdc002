/*
 * String helpers that turn null or blank input into predictable values, plus a shared HH:mm
 * formatter.
 */
package com.yixia.camera.util;

import java.text.SimpleDateFormat;

/**
 * 与字符串相关的工具类
 */
public class StringUtils {

	/** 时间格式化对象 */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"HH:mm");
	
	/**
	 * 判断字符串是否为空
	 */
	public static boolean isEmpty(String text) {
		// The literal text "null", in any case, also counts as empty, so isNotEmpty("NULL") is
		// false.
		return  null == text || 0 == text.length() || text.equalsIgnoreCase("null");
	}
	
	/**
	 * 判断字符串是否不为空
	 */
	public static boolean isNotEmpty(String text) {
		return !StringUtils.isEmpty(text);
	}
	
	/**
	 * 判断指定的字符串，为空为空串，否则去除字符串两边的空格
	 */
	public static String trimOrEmpty(String text) {
		// Unlike nullToEmpty, this also strips surrounding whitespace.
		return null == text ? "" : text.trim();
	}
	
	/**
	 * 判断指定的字符串是否为null，为null则返回空串，否则原样返回
	 */
	public static String nullToEmpty(String text) {
		return null == text ? "" : text;
	}
	
	
}
