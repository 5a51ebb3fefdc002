/*
 * Base for entities that load their content through an HttpFetcher: the bytes are decoded as UTF-8
 * and the text goes to the subclass's fromJson. errno starts at -99, which printError reports with
 * a toast as a network failure.
 */
package com.lanmerex.wosbblibrary.app.beans;

import android.content.Context;
import android.widget.Toast;

import com.lanmerex.wosbblibrary.app.sdk.HttpFetcher;

import java.io.UnsupportedEncodingException;

public abstract class AbstractBaseEntity {
	public boolean isNeedCookie = false;
	public int errno = -99;
	public String output;

	/**
	 * @Description:判断是否出现错误
	 * @return 若只是因为网络问题导致的，就弹出提示
	 */
	public boolean printError(Context context) {
		if (errno == -99) {
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	protected void _getContent(HttpFetcher fetcher, String param) {
		try {
			String json = new String(fetcher.fetch(param), "utf-8");
			fromJson(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public abstract void getContent(HttpFetcher fetcher);

	public abstract void fromJson(String json);
}
