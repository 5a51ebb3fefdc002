/*
 * Lets a user write the text of a circle post and publish or save it as a draft, with picture and
 * video screens built as subclasses. The draft and user come in as intent extras in refreshView. A
 * TextWatcher keeps a remaining-character count, and the TakePhoto helper receives the activity's
 * lifecycle, permission and result callbacks. On release, prepareAndRelease first has the subclass
 * copy its page state into releaseCircle. doRelease then checks the text, collects local files
 * that still need uploading, starts either an upload task or a direct release, and saves the draft
 * through ReleaseCircleDao.
 */
package com.lanmerex.wosbblibrary.app.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.PermissionManager;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.upload.FtpUploader;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.PhotoPicker;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen for publishing a circle post. Subclasses supply the layout and must implement
 * syncToReleaseCircle to copy page state into releaseCircle before it is saved or released.
 */
public abstract class BaseReleaseCircleActivity extends BaseActivity implements TakePhoto.TakeResultListener {
    /**
     * Created lazily by getTakePhotoHelper. Callers use that getter, because onCreate needs the
     * helper before any view setup has run.
     */
    protected PhotoPicker takePhotoHelper;
    protected ActionReceiver receiver;
    /**
     * Holds maxLength minus the current text length. Nothing in this class caps the input, so the
     * value can go below zero.
     */
    protected int remainCount;
    protected EditText contentEdit;
    protected TextView countView;
    /**
     * The draft read from the intent in refreshView. Subclasses change its resources in
     * syncToReleaseCircle, and doRelease writes the text into it.
     */
    protected ReleaseCircle releaseCircle;
    protected User user;
    protected int maxLength;
    /**
     * Stays null until a subclass's showData accepts the draft; code that fetches server
     * parameters depends on that having happened.
     */
    protected RoleHandler paramsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the helper is created here through the lazy getter.
        getTakePhotoHelper().getTakePhoto().onCreate(savedInstanceState);//必须写,开源照片库调用入口
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhotoHelper().getTakePhoto().onSaveInstanceState(outState);//必须写,开源照片库调用入口
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper's saved invoke parameter is passed on, so a photo request that was waiting
        // for permission can go on once it is granted.
        PermissionManager.handlePermissionsResult(this, type, getTakePhotoHelper().getInvokeParam(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto turns the camera or gallery result into a takeSuccess, takeFail or takeCancel
        // call on this listener.
        getTakePhotoHelper().getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // receiver is only set once setupViews has run; the null check covers an activity destroyed
        // before that point.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // Registered once per setupViews call and removed again in onDestroy.
        registerFileReceiver();
        contentEdit = findViewById(R.id.et_content);
        countView = findViewById(R.id.tv_count);
        // The limit is 200 characters, and the counter shows 200 until the first text change.
        maxLength = 200;
        remainCount = maxLength;
    }

    @Override
    public void initState(Bundle savedInstanceState) {
        countView.setText(String.valueOf(remainCount));
        // 隐藏右边的发布按钮
        rightText.setText(R.string.release);
        // INVISIBLE keeps the button's space in the title bar. A subclass's showData makes it
        // VISIBLE only when it accepts the draft.
        rightText.setVisibility(View.INVISIBLE);

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        // The watcher is attached in bindListeners, so the count only updates if that hook runs
        // during startup; moving this also moves when counting begins.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, 35 characters of text gives 200 - 35 = 165.
                remainCount = maxLength - charSequence.length();
                countView.setText(String.valueOf(remainCount));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void refreshView() {
        // Both extras are keyed by simple class name, matching the start methods; either may be
        // null, and showData handles that case.
        user = (User) getIntent().getSerializableExtra(User.class.getSimpleName());
        releaseCircle = (ReleaseCircle) getIntent().getSerializableExtra(ReleaseCircle.class.getSimpleName());
        showData();
    }

    /**
     * 检查是否符合发布的要求
     */
    protected boolean isContentValid() {
        if (TextUtils.isEmpty(contentEdit.getText())) {
            ToastUtils.showToastRes(activity, R.string.circle_content_is_empty);
            return false;
        }

        return true;
    }

    /**
     * Syncing comes first, so pictures from the grid or a saved video thumbnail are already in
     * releaseCircle when doRelease reads its resources.
     */
    protected void prepareAndRelease(int work) {
        syncToReleaseCircle();
        doRelease(work);
    }

    /**
     * 执行发布操作
     */
    protected void doRelease(int work) {
        // When the text is empty, only the toast appears and the screen stays open with nothing
        // released or saved.
        if (isContentValid()) {
            releaseCircle.setContent(contentEdit.getText().toString());

            Logger.logDebug("releaseCircleJsonbefore->" + JSON.toJSONString(releaseCircle));

            // 有资源时先收集需要上传的文件
            if (releaseCircle.getResource() != null && !releaseCircle.getResource().isEmpty()) {
                // collectUploadPaths can remove resources whose local files are gone, so the JSON
                // logged after this shows the shortened list.
                List<String> filePaths = collectUploadPaths(releaseCircle.getResource());
                String filesJson = JSON.toJSONString(filePaths);
                String releaseCircleJson = JSON.toJSONString(releaseCircle);
                Logger.logDebug("filesJson->" + filesJson);
                Logger.logDebug("releaseCircleJsonafter->" + releaseCircleJson);
                // The list is empty when every remaining resource already has both remote fields
                // filled, or when all of them were removed; in that case the post is released
                // directly.
                if (filePaths.isEmpty()) {
                    OprationLauncher.startCircleRelease(releaseCircle, this);
                } else {
                    // The upload task carries the draft's task id and creation time, the fixed
                    // code 1005, the subclass's work code, the circle FTP path and the files in
                    // the order they were collected.
                    Upload uploadTask = UploadHelper.createUploadWithTime(releaseCircle.getTaskId(), releaseCircle.getCreateTime(), 1005
                            , work, FtpUploader.getCirclePath(), filePaths);
                    OprationLauncher.startUploadTask(user, uploadTask, activity);
                }
            } else {
                Logger.logDebug("releaseCircleJsonafter->" + JSON.toJSONString(releaseCircle));
                OprationLauncher.startCircleRelease(releaseCircle, this);// 直接启动发布服务
            }

            // 保存发布数据,成功时返回值大于0
            int id = ReleaseCircleDao.saveOrUpdate(releaseCircle, activity);
            Logger.logInfo("prepare:" + id);
            // The save runs after either launch. A failed save only shows a toast and leaves the
            // screen open, while the release or upload that was already started stays running.
            if (id > 0) {
                ToastUtils.showToastRes(activity, R.string.release_in_back);
                unregisterActivity();
            } else {
                ToastUtils.showToastRes(activity, R.string.release_faild);
            }
        }
    }

    /**
     * 从resource内收集上传的资源
     */
    protected List<String> collectUploadPaths(List<Resource> resources) {
        // For each resource, an empty remote thumbnail requires the local thumbnail file, and an
        // empty remote original requires the local path file. A resource with neither remote field
        // and both files present adds two paths, thumbnail first. A resource with both remote
        // fields set adds none.
        List<String> paths = new ArrayList<>();
        // A 1-based position in the list as it was passed in. It also moves on for removed
        // entries, so if the second of three is missing, the toast reports 2.
        int index = 1;
        // A copy is walked, so a missing file can be removed from resources and the rest still
        // collected.
        for (Resource res : new ArrayList<>(resources)) {
            String thumbPath = null;
            String originPath = null;
            if (TextUtils.isEmpty(res.getThumbnailPic())) {
                // 判断文件是否存在
                if (StorageManager.getInstance(activity).fileExists(res.getLocalThumb()))
                    thumbPath = res.getLocalThumb();
                else {
                    removeMissingResource(index++, res, resources);
                    continue;
                }
            }
            if (TextUtils.isEmpty(res.getOriginal())) {
                // 判断文件是否存在
                if (StorageManager.getInstance(activity).fileExists(res.getLocalPath()))
                    originPath = res.getLocalPath();
                else {
                    removeMissingResource(index++, res, resources);
                    continue;
                }
            }
            // The two null checks also cover resources whose remote fields were already set; those
            // add no path.
            if (thumbPath != null) {// 添加到上传列表
                paths.add(thumbPath);
            }
            if (originPath != null) {
                paths.add(originPath);
            }
            index++;
        }
        return paths;
    }

    private void removeMissingResource(int index, Resource res, List<Resource> resources) {
        // The entry is removed by equality from the caller's list, which is the draft's own
        // resource list, so the draft loses it too.
        resources.remove(res);
        ToastUtils.showToast(activity, "第" + index + "个文件找不到,移除上传!");
    }

    public PhotoPicker getTakePhotoHelper() {
        if (takePhotoHelper == null) {
            takePhotoHelper = new PhotoPicker(this, this, 9);
        }
        return takePhotoHelper;
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ToastUtils.showToastWithFallback(this, msg, R.string.get_pic_faild);
    }

    @Override
    public void takeCancel() {

    }

    /**
     * 注册广播接收者,准备上传
     */
    private void registerFileReceiver() {
        // A fresh receiver each time; onDestroy unregisters only the most recent one.
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.uploadPrepareAction);
        registerReceiver(receiver, filter);
    }

    /**
     * 将页面上的数据同步到发布实体,如果要在退出页面时候要保存数据,可以执行此方法
     */
    protected abstract void syncToReleaseCircle();

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.uploadPrepareAction)) {
            }
        }
    }
}
