/*
 * Plays a single video taken from the starting intent's "path" extra, with the standard media
 * controls. The screen is kept on and the title bar starts hidden; tapping the video toggles the
 * bar. loadData reads the path and calls showData, which either starts playback or shows an empty
 * view when no path was given.
 */
package com.lanmerex.wosbblibrary.app.ui.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.yixia.camera.util.StringUtils;

public class VideoPlayerActivity extends BaseActivity {

	private String videoPath;

	private VideoView videoView;

	@Override
	public View createView(Bundle bundle) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_video_player, null);
		this.setContentView(v);
		return v;
	}

	@Override
	public void setupViews(Bundle bundle) {
		
		// Stops the display from sleeping while this window is showing, since watching a video
		// produces no touch input.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setBackgroundColorRes(R.color.color_video_viewer_bg);
		setTitleRes(R.string.scan_video);
		hideTitleBar();
		bindBackButton();
		videoView = (VideoView) findViewById(R.id.videoview);
		// The controller attaches play, pause and seek controls to the video view.
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		videoView.setOnCompletionListener(new PlaybackCompleteListener());
	}

	@Override
	public void initState(Bundle bundle) {

	}

	@Override
	public void bindListeners(Bundle bundle) {
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getTitleBarVisibility() == View.VISIBLE) {
					hideTitleBar();
				} else {
					showTitleBar();
				}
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

	}

	@Override
	protected void loadData() {
		// The path is read here, not in refreshView; showData depends on it being set first.
		videoPath = getIntent().getStringExtra("path");
		showData();
	}

	@Override
	protected void showData() {
		// A null or empty path shows the not-found message instead of starting playback.
		if (StringUtils.isEmpty(videoPath)) {
			showEmptyView(getString(R.string.not_found_video));
		} else {
			Uri mUri = Uri.parse(videoPath);
			videoView.setVideoURI(mUri);
			videoView.start();
		}
	}

	class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	}
}
