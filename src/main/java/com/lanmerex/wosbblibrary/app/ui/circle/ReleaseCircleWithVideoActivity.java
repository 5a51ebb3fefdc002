/*
 * Lets a user write a video post, using either a newly given video path or the single video
 * resource a draft already has. showData checks the draft, builds or reuses that one resource, and
 * shows a frame from the video as its thumbnail. syncToReleaseCircle writes that frame to the
 * cache as the resource's local thumbnail when none exists. Release passes work code 104 to the
 * base class. Leaving hands the draft to task 1009, and tapping the preview opens the video
 * player.
 */
package com.lanmerex.wosbblibrary.app.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jph.takephoto.model.TResult;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.app.ui.media.VideoPlayerActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.utils.VideoThumbnailHelper;

import java.util.ArrayList;

public class ReleaseCircleWithVideoActivity extends BaseReleaseCircleActivity {
    private ImageView videoView;
    /**
     * Read from the "videoPath" extra in showData; it is null when the second start overload was
     * used.
     */
    private String videoPath;
    /**
     * Taken from the video in showData and written to disk in syncToReleaseCircle.
     */
    private Bitmap thumbBitmap;
    /**
     * Fetched only when a new video path is given.
     */
    private ServerParamas serverParams;

    /**
     * @param selectedVideoPath 发布的新视频地址
     */
    public static final void start(Activity activity, User user, ReleaseCircle releaseCircle, String selectedVideoPath, int requestCode) {
        Intent intent = new Intent(activity, ReleaseCircleWithVideoActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        intent.putExtra(ReleaseCircle.class.getSimpleName(), releaseCircle);
        // When no videoPath is given, showData falls back to the existing resource of the
        // post.
        intent.putExtra("videoPath", selectedVideoPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With no video path, showData falls back to the draft's existing resource.
     */
    public static final void start(Activity activity, User user, ReleaseCircle releaseCircle, int requestCode) {
        Intent intent = new Intent(activity, ReleaseCircleWithVideoActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        intent.putExtra(ReleaseCircle.class.getSimpleName(), releaseCircle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_release_circle_with_video, null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleRes(R.string.release_circle);
        super.setupViews(savedInstanceState);
        // Looked up after super.setupViews, like the grid in the picture screen.
        videoView = findViewById(R.id.iv_video);
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSave(Bundle outState) {

    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The draft is handed over as it is; syncToReleaseCircle does not run on this
                // path.
                saveAndFinish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 104 is the work code for video posts.
                prepareAndRelease(104);
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoPlayer();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void showData() {
        if (user == null || releaseCircle == null) {
            showEmptyView(R.string.user_is_empty);
            rightText.setVisibility(View.GONE);
        } else if (!releaseCircle.isDatasRight()) {
            showEmptyView(R.string.user_is_empty);
            rightText.setVisibility(View.GONE);
        } else {
            videoPath = getIntent().getStringExtra("videoPath");
            paramsLoader = RoleHandler.getInstance(activity, user);// 初始化
            if (TextUtils.isEmpty(videoPath)) {// 没有传入新视频,使用已有资源
                // No list, an empty list, or more than one resource all end here. Returning early
                // leaves the release button INVISIBLE, as initState set it.
                if (releaseCircle.getResource() == null) {
                    showEmptyView(R.string.not_found_video);
                    return;
                } else if (releaseCircle.getResource().size() != 1) {
                    showEmptyView(R.string.not_found_video);
                    return;
                } else {
                    Resource resource = releaseCircle.getResource().get(0);
                    if (TextUtils.isEmpty(resource.getLocalPath())) {
                        showEmptyView(R.string.not_found_video);
                        return;
                    } else if (!StorageManager.getInstance(activity).fileExists(resource.getLocalPath())) {
                        showEmptyView(R.string.not_found_video);
                        return;
                    } else {
                        thumbBitmap = VideoThumbnailHelper.getInstance(activity).getVideoFrame(resource.getLocalPath());// 缩略图
                    }
                }
            } else {// 传入了新视频
                // A new video replaces whatever resources the draft had before.
                if (releaseCircle.getResource() == null)
                    releaseCircle.setResource(new ArrayList<Resource>());
                else releaseCircle.getResource().clear();
                serverParams = paramsLoader.getServerParams(user);// 获取服务器参数
                if (serverParams == null) {
                    showEmptyView(R.string.fetch_server_params_faild);
                    return;
                } else {
                    Resource resource = new Resource();
                    resource.setLocalPath(videoPath);
                    resource.setLocalOriginalPath(videoPath);
                    resource.setResourceServerId(serverParams.getId());
                    // The type value "2" is written as is, together with the server id from the
                    // fetched parameters.
                    resource.setResourceType("2");
                    releaseCircle.getResource().add(resource);
                    thumbBitmap = VideoThumbnailHelper.getInstance(activity).getVideoFrame(videoPath);// 缩略图
                }
            }
            // When no frame could be taken, the preview stays empty but the release button is
            // still shown.
            if (thumbBitmap != null)
                videoView.setImageBitmap(thumbBitmap);
            rightText.setVisibility(View.VISIBLE);
            ScreenUtils.setContentText(contentEdit, releaseCircle.getContent());
        }
    }

    @Override
    public void takeSuccess(TResult result) {

    }

    @Override
    protected void syncToReleaseCircle() {
        // This assumes showData left exactly one resource. When that setup ended early
        // through showEmptyView, index 0 may not exist.
        Resource resource = releaseCircle.getResource().get(0);
        // A thumbnail is written only when the current local thumbnail file is missing, so a later
        // sync reuses the file from an earlier one.
        if (!StorageManager.getInstance(activity).fileExists(resource.getLocalThumb())) {// 如果需要保存缩略图
            // The name is the role's category cache directory, then "thumb_", then a timestamp,
            // then ".jpg".
            String thumbPath = StorageManager.getInstance(activity).getCategoryCachePath(RoleTheme.getInstance().getRole()) + "thumb_" + ScreenUtils.getTimeStamp() + ".jpg";
            if (VideoThumbnailHelper.getInstance(activity).saveThumbnail(thumbBitmap, thumbPath))
                resource.setLocalThumb(thumbPath);
            else
                ToastUtils.showToastRes(activity, R.string.save_thumb_faild);
        }
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    /**
     * 保存发布信息
     */
    private void saveAndFinish() {
        // With no draft, the screen closes without starting a task.
        if (releaseCircle == null) {
            Logger.logDebug("releaseCircle == null");
            unregisterActivity();
        } else {
            // 保存发布数据
            OprationLauncher.startCircleTask(1009, releaseCircle, activity);
            unregisterActivity();
        }
    }

    /**
     * 打开视频播放器
     */
    private void openVideoPlayer() {
        if (releaseCircle != null) {
            // Assumes the resource list exists and is not empty; a draft that failed validation in
            // showData would throw here.
            Resource resource = releaseCircle.getResource().get(0);
            // The player gets the resource's local path, which for a new video is the path that
            // was passed in.
            String path = resource.getLocalPath();
            startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("path", path));
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
}
