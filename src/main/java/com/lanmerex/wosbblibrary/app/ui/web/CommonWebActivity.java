/*
 * Shows either an error or a web page, depending on what the launching intent carries. start()
 * packs a content string and the name of a TYPE constant into the intent. refreshView() reads them
 * back into the two fields and hands off to showData(), which shows an error view when the content
 * is empty and loads the content into the web view when the type is url.
 */
package com.lanmerex.wosbblibrary.app.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseWebActivity;

/**
 * Description: 通用浏览器
 */
public class CommonWebActivity extends BaseWebActivity {
	
	private String content;
	private TYPE type;
	
	public static void start(Context context, String content, TYPE type) {
		Intent intent = new Intent(context, CommonWebActivity.class);
		intent.putExtra("content", content);
		// The type travels as its constant name, which is why refreshView() decodes it with
		// TYPE.valueOf.
		intent.putExtra("type", type.name());
		context.startActivity(intent);
	}

	public enum TYPE {
		url,text
	}


	@Override
	public View createView(Bundle bundle) {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_web,
				null);
		setContentView(view);
		return view;
	}
	@Override
	public void onRestore(Bundle bundle) {
		setBackgroundColorRes(R.color.color_common_statusbar_bg);
		showTitleBar();
	}

	@Override
	public void onSave(Bundle bundle) {
	}
	@Override
	public void onInit(Bundle bundle) {
	}
	@Override
	protected void refreshView() {
		// The extra must be the exact name of a TYPE constant, as start() writes it; a missing or
		// unknown name makes valueOf throw.
		type = TYPE.valueOf(getIntent().getStringExtra("type"));
		content = getIntent().getStringExtra("content");
		showData();
	}
	@Override
	protected void loadData() {

	}
	@Override
	protected void showData() {
		if (TextUtils.isEmpty(content)) {
			showEmptyView(R.string.web_content_error);
		} else if (type == TYPE.url){
			webView.loadUrl(content);
		}else if (type == TYPE.text){
		}
	}


}
