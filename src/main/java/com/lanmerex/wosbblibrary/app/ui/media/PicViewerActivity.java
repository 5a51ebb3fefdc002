/*
 * Shows a swipeable full-screen gallery of the picture paths passed in the starting intent, and
 * lets the user save the page on screen as a JPEG. refreshView reads the path list and the start
 * index, then showData builds a pager whose fragments each load one picture and report the decoded
 * bitmap back, where it is kept in bitmapCache under its path. A page-change listener keeps
 * currentPicPath in step with the visible page. The Save text in the title bar looks that path up
 * in the cache and writes the bitmap to public storage.
 */
package com.lanmerex.wosbblibrary.app.ui.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.listeners.ImageCallback;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PicViewerActivity extends BaseActivity {

	ViewPager viewPager;

	private ArrayList<String> picPaths = new ArrayList<String>();
	/**
	 * Filled by the page fragments once their picture has loaded, so a page can only be saved
	 * after its entry appears here.
	 */
	private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Path of the page on screen: seeded from the start index in refreshView, then replaced on
	 * each page selection.
	 */
	private String currentPicPath;

	private int enterPosition = 0;

	
	/**
	 * The extra keys "pics" and "enterPosition" must match those read in refreshView; for example,
	 * paths [a, b, c] with position 2 open the viewer on c.
	 */
	public static void start(Activity activity, ArrayList<String> picPaths,
			int enterPosition) {
		Intent intent = new Intent(activity, PicViewerActivity.class);
		intent.putStringArrayListExtra("pics", picPaths);
		intent.putExtra("enterPosition", enterPosition);
		activity.startActivity(intent);
	}

	@Override
	public View createView(Bundle bundle) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_pic_viewer, null);
		this.setContentView(v);
		return v;
	}

	@Override
	public void setupViews(Bundle bundle) {
		setBackgroundColorRes(R.color.color_pic_viewer_bg);
		setTitleRes(R.string.scan_pic);
		bindBackButton();
		rightText.setText(R.string.save);
		rightText.setVisibility(View.VISIBLE);
		viewPager = (ViewPager) this.findViewById(R.id.vp_pic);
	}
	
	

	@Override
	public void initState(Bundle bundle) {

	}

	@Override
	public void bindListeners(Bundle bundle) {

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePicture(currentPicPath);
			}
		});
	}

	@Override
	public void onSave(Bundle bundle) {

	}

	@Override
	public void onRestore(Bundle bundle) {

	}

	@Override
	public void onInit(Bundle bundle) {

	}

	@Override
	protected void refreshView() {
		picPaths = getIntent().getStringArrayListExtra("pics");
		enterPosition = getIntent().getIntExtra("enterPosition", 0);
		// enterPosition must be a valid index into picPaths, because ArrayList.get throws for an
		// index out of range.
		currentPicPath = picPaths.get(enterPosition);
		showData();
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void showData() {
		// Each page's fragment gets a callback: a tap on the image toggles the title bar, and a
		// finished load stores the bitmap under its path.
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return PicViewerFragment.newInstance(picPaths.get(position),
						position, new ImageCallback() {

							@Override
							public void onImageClick(View view) {
								if (getTitleBarVisibility() == View.VISIBLE) {
									hideTitleBar();
								} else {
									showTitleBar();
								}
							}

							@Override
							public void onImageLoaded(Bitmap bm, String path) {
								
								bitmapCache.put(path, bm);
							}
						});
			}

			@Override
			public int getCount() {
				return picPaths.size();
			}
		});
		// The listener is registered after this jump, so it does not report the starting page;
		// that is why refreshView sets currentPicPath itself.
		viewPager.setCurrentItem(enterPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPicPath = picPaths.get(position);

			}
		});
	}

	/**
	 * 保存图片
	 */
	private void savePicture(String picPath) {
		if (TextUtils.isEmpty(picPath)) {
			ToastUtils.showToastRes(activity, R.string.empty_path);
		} else {
			// No entry means this page's picture has not finished loading or its load failed, and
			// the user is told the picture could not be loaded.
			Bitmap picBitmap = bitmapCache.get(picPath);

			if (picBitmap != null) {
				StorageManager manager = StorageManager
						.getInstance(activity);
				// The file is named after the current time in milliseconds, so each save creates a
				// new file instead of overwriting an earlier one.
				String filePathString = manager.getLanmerexPublicPath()
						+ System.currentTimeMillis() + ".jpg";

				if (!TextUtils.isEmpty(filePathString)) {
					if (saveBitmapToFile(picBitmap, filePathString)) {
						ToastUtils.showLongToast(activity, "已保存到 "+filePathString);
					} else {
						ToastUtils
								.showToastRes(activity, R.string.save_faild);
					}
				} else {
					ToastUtils.showToastRes(activity, R.string.not_found_dcim);
				}
			} else {
				ToastUtils.showToastRes(activity, R.string.pic_load_error);
			}
		}
	}

	/**
	 * 将bitmap保存为图片文件
	 */
	private boolean saveBitmapToFile(Bitmap bitmap, String resultPath) {
		File file = new File(resultPath);
		FileOutputStream outputStream = null;
		boolean result = false;
		try {
			outputStream = new FileOutputStream(file);
			// 100 is the highest JPEG quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			result = true;

			// The media-scanner broadcast asks the system to index the new file so that gallery
			// apps can list it.
			Uri uri = Uri.fromFile(file);
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.logWarn("FileNotFoundException");
		} finally {
			// Closing in finally releases the file handle whether or not the write succeeded.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}
}
