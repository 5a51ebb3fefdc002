package com.yixia.camera.util;

import java.io.File;

/**
 * 文件操作的工具类
 */
public class FileUtils {

	/**
	 * 判断文件是否有效
	 */
	public static boolean isFileValid(File file) {
		// A directory counts as valid even when it is empty. A regular file counts only if it
		// holds at least one byte.
		if (file != null && file.exists() && file.canRead()) {
			if (file.isDirectory()) {
				return true;
			}
			return file.isFile() && file.length() > 0;
		}
		return false;
	}

	/**
	 * 删除文件.
	 * 
	 * @return true表示删除成功，false表示删除失败
	 */
	public static boolean deleteFile(File file) {
		// Directories are never deleted here and give false.
		if (file != null && file.exists()) {
			if (!file.isDirectory())
				return file.delete();
		}
		return false;
	}

	/**
	 * 删除目录
	 * 
	 * @param directory
	 *            - 目录File对象
	 */
	public static void deleteDirectory(File directory) {
		if (null != directory && directory.exists() && directory.isDirectory()) {
			File[] fileList = directory.listFiles();
			// Contents that cannot be listed are left, and the delete below then fails quietly.
			if (fileList == null) fileList = new File[0];

			for (File file : fileList) {
				// Subdirectories are emptied first, because File.delete removes only empty
				// directories.
				if (file.isDirectory()) {
					deleteDirectory(file);
				}

				file.delete();
			}

			// 删除当前文件夹
			directory.delete();
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 *            - 文件路径
	 * 
	 * @return true表示删除成功，false表示删除失败
	 */
	public static boolean deleteFile(String path) {
		// A null or empty path gives false without touching the file system.
		return (null != path && path.length() > 0) ? deleteFile(new File(path))
				: false;
	}

	/**
	 * 删除目录
	 * 
	 * @param path
	 *            - 目录路径
	 */
	public static void deleteDirectory(String path) {
		if (null != path && path.length() > 0) {
			deleteDirectory(new File(path));
		}
	}
}
