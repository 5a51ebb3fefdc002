/*
 * Keeps a single list of BaseActivity instances in the order they were added, so the last entry
 * counts as the top. Callers add activities themselves. finishActivity finishes one activity and
 * drops it from the list. finishAll finishes and clears every entry, but only when more than one
 * is held.
 */
package com.lanmerex.wosbblibrary.utils;

import com.lanmerex.wosbblibrary.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 利用List集合维护一个Activity堆栈式容器管理
 */
public class ActivityStack {

	private List<BaseActivity> activities = new ArrayList<>();
	private static ActivityStack instance;

	private ActivityStack() {}

	/** 获取activity栈管理器实例 */
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/** 添加Activity */
	public void addActivity(BaseActivity activity) {
		activities.add(activity);
	}

	/** 获取栈顶Activity实例 */
	public BaseActivity getTopActivity() {
		// Returns null on an empty stack.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** 移除指定的activity */
	public void finishActivity(BaseActivity activity) {
		if (activity != null) {
			activity.finish();
			activities.remove(activity);
		}
	}

	/** 栈中多于一个Activity时，结束并移除Activity */
	public void finishAll() {
		Logger.logDebug("activityList.size():" + activities.size());
		// With zero or one entry, nothing is finished, so a sole remaining activity stays open.
		if (activities.size() > 1) {
			// The loop walks from the end, so removing index i never shifts entries that have not
			// been visited yet.
			for (int i = activities.size() - 1; i >= 0; i--) {
				activities.get(i).finish();
				activities.remove(i);
			}
		}
		Logger.logDebug("activityList.size():" + activities.size());
	}

	public void logSize() {
		Logger.logDebug("activityList.size():" + activities.size());
	}

}
