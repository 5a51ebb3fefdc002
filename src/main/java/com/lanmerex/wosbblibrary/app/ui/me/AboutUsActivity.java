package com.lanmerex.wosbblibrary.app.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.AboutUs;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.BackgroundImageHelper;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

public class AboutUsActivity extends BaseActivity {

	private User user;
	
	private ImageView iv_top;
	
	private TextView tv_tell;
	
	private TextView tv_copyright;
	
	private TextView tv_version;
	
	private ApiRepository aboutUsLoader;
	
	/**
	 * Draws the banner into iv_top from the theme's login top icon.
	 */
	private BackgroundImageHelper bannerLoader;
	
	public static void launch(Context context, User user) {
		Intent intent = new Intent(context, AboutUsActivity.class);
		intent.putExtra(User.class.getSimpleName(), user);
		context.startActivity(intent);
	}
	
	/**
	 * The inflated view is set as content here and also returned, so the base class gets the same
	 * view it shows.
	 */
	@Override
	public View createView(Bundle savedInstanceState) {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
		this.setContentView(view);
		return view;
	}
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		this.setBackgroundColorRes(R.color.color_common_statusbar_bg);
		this.showTitleBar();
		this.bindBackButton();
		this.setTitleRes(R.string.about_us);
		
		this.iv_top = (ImageView) findViewById(R.id.iv_top);
		this.tv_tell = (TextView) findViewById(R.id.tv_tell);
		this.tv_copyright = (TextView) findViewById(R.id.tv_copyright);
		this.tv_version = (TextView) findViewById(R.id.tv_version);
		this.aboutUsLoader = new ApiRepository(this);
		this.bannerLoader = new BackgroundImageHelper(this);
	}

	@Override
	public void initState(Bundle savedInstanceState) {
	}
	
	@Override
	public void bindListeners(Bundle savedInstanceState) {
		tv_tell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies whatever the phone view holds at tap time. Until fetchAboutUs succeeds,
				// that is the text the layout gave it.
				ScreenUtils.copyText(tv_tell.getText(), activity);
			}
		});
	}

	@Override
	public void onRestore(Bundle savedInstanceState) {
	}

	@Override
	public void onSave(Bundle savedInstanceState) {
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
	}

	@Override
	protected void refreshView() {
		// A missing extra leaves user null, and showData then shows the empty view instead
		// of loading anything.
		this.user = (User) getIntent().getSerializableExtra(User.class.getSimpleName());
		this.showData();
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void showData() {
		if (user == null) {
			this.showEmptyView(R.string.user_is_empty);
		} else {
			String versionName = ScreenUtils.getVersionName(this);
			int versionCode = ScreenUtils.getVersionCode(this);
			StringBuffer str = new StringBuffer();
			// Gives a string like "v1.2.0(12)" for versionName 1.2.0 and versionCode 12.
			str.append("v").append(versionName)
				.append("(").append(versionCode).append(")");
			tv_version.setText(str.toString());
			// The "7" key and the theme icon are passed to the helper unchanged; the helper
			// decides what is shown.
			bannerLoader.displayBackgroundImage(
					"7", 
					RoleTheme.getInstance().getLoginTopIcon(), 
					this, iv_top);
			aboutUsLoader.fetchAboutUs(new ResponseParser.ResultCallback<AboutUs>() {
				@Override
				public void onSuccess(AboutUs result) {
					ScreenUtils.setTextView(tv_tell, result.getTel());
					ScreenUtils.setTextView(tv_copyright, result.getCopyright());
				}
				@Override
				public void onError(int code, String msg) {
				}
			});
		}
	}
	
}
