/*
 * Starts OprationService with explicit intents, one static method per kind of job. Each intent
 * carries an integer extraTask code that onStartCommand uses to pick a handler, plus Serializable
 * beans keyed by their class's simple name. startCircleTask and startRecipeTask take the code from
 * the caller, so it must be one of the codes onStartCommand checks, for example 1007–1009 for
 * circles or 1011–1012 for recipes; any other value does nothing.
 */
package com.lanmerex.wosbblibrary.app.service;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;

import java.util.ArrayList;
import java.util.List;

public class OprationLauncher {

	/**
	 * Code 1000 makes the service start the background image sync thread for this user.
	 */
	public static void startUserTask(int task, User user, Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(User.class.getSimpleName(), user);
		intent.putExtra("extraTask", 1000);
		context.startService(intent);
	}

	/**
	 * The single data string goes into a one-element list and is sent as a JSON array string,
	 * which the service parses back into a List<String>; for example, "a.jpg" becomes ["a.jpg"].
	 * Code 1001 is fixed here.
	 */
	public static void startRemoteFileTask(User user, String data, int work,
			String remotePath, Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(User.class.getSimpleName(), user);
		intent.putExtra("extraTask", 1001);
		List<String> lists = new ArrayList<>();
		lists.add(data);
		String jsonArray = JSON.toJSONString(lists);
		intent.putExtra("extraDatas", jsonArray);
		intent.putExtra("extraWork", work);
		intent.putExtra("extraRemotePath", remotePath);
		context.startService(intent);
	}

	/**
	 * 启动任务上传
	 */
	public static void startUploadTask(User user, Upload upload,
			Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(User.class.getSimpleName(), user);
		intent.putExtra(Upload.class.getSimpleName(), upload);
		// Code 1005 makes the service run UploadFileThread on this Upload.
		intent.putExtra("extraTask", 1005);
		context.startService(intent);
	}

	/**
	 * 开启任务上传
	 */
	public static void startUploadRetry(User user, Upload upload,
			Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(User.class.getSimpleName(), user);
		intent.putExtra(Upload.class.getSimpleName(), upload);
		// Code 1003 reaches startUploadWithRetry with isSuc true.
		intent.putExtra("extraTask", 1003);
		context.startService(intent);
	}

	/**
	 * 任务取消通知标志
	 */
	public static void startUploadCancel(User user, Upload upload,
			Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(User.class.getSimpleName(), user);
		intent.putExtra(Upload.class.getSimpleName(), upload);
		// Code 1004 reaches startUploadWithRetry with isSuc false.
		intent.putExtra("extraTask", 1004);
		context.startService(intent);
	}

	/**
	 * 发送班级圈
	 */
	public static void startCircleRelease(ReleaseCircle circle, Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(ReleaseCircle.class.getSimpleName(), circle);
		// Code 1006 makes the service post the circle through releaseCircle.
		intent.putExtra("extraTask", 1006);
		context.startService(intent);
	}
	/**
	 * 发送食谱
	 */
	public static void startRecipeRelease(ReleaseRecipe recipe, Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(ReleaseRecipe.class.getSimpleName(), recipe);
		// Code 1010 makes the service post the recipe through releaseRecipe.
		intent.putExtra("extraTask", 1010);
		context.startService(intent);
	}

	/**
	 * 班级圈任务
	 */
	public static void startCircleTask(int task, ReleaseCircle circle,
			Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(ReleaseCircle.class.getSimpleName(), circle);
		// The circle is stored under ReleaseCircle's simple name, which is the key onStartCommand
		// reads for 1006–1009.
		intent.putExtra("extraTask", task);
		context.startService(intent);
	}

	/**
	 * 食谱任务
	 */
	public static void startRecipeTask(int task, ReleaseRecipe recipe,
			Context context) {
		Intent intent = new Intent(context, OprationService.class);
		intent.putExtra(ReleaseRecipe.class.getSimpleName(), recipe);
		// The recipe is stored under ReleaseRecipe's simple name, which is the key onStartCommand
		// reads for 1010–1012.
		intent.putExtra("extraTask", task);
		context.startService(intent);
	}

}
