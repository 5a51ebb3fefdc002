/*
 * Lets a user write a picture post: a grid shows a "+" tile followed by the chosen pictures.
 * Picked images are turned into resources on a worker thread and handed back to the main thread,
 * where the grid adds them. syncToReleaseCircle copies the grid's pictures into the draft. Release
 * passes work code 103 to the base class, while the back button and the system back both sync and
 * then hand the draft to task 1007 before closing.
 */
package com.lanmerex.wosbblibrary.app.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.squareup.picasso.Picasso;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.adapter.BaseListAdapter;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片动态
 */
public class ReleaseCircleWithPictureActivity extends BaseReleaseCircleActivity {
    private GridView gridView;
    /**
     * Its item list is where the page keeps its pictures until syncToReleaseCircle copies them
     * into releaseCircle.
     */
    private PictureAdapter picAdapter;

    /**
     * Both extras are required; if either is null, or the post data is invalid, showData
     * shows an empty view.
     */
    public static final void start(Activity activity, User user, ReleaseCircle releaseCircle, int requestCode) {
        // The extras use the class simple names as keys, which are the keys the base class's
        // refreshView reads.
        Intent intent = new Intent(activity, ReleaseCircleWithPictureActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        intent.putExtra(ReleaseCircle.class.getSimpleName(), releaseCircle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_release_circle_with_picture, null);
        setContentView(view);
        return view;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        showTitleBar();
        setTitleRes(R.string.release_circle);
        // The title bar is set up before super, and the grid is looked up after it, once the base
        // class has found the text and counter views.
        super.setupViews(savedInstanceState);
        gridView = findViewById(R.id.gv_img);
        // The adapter starts empty and showData fills it.
        picAdapter = new PictureAdapter(activity, R.layout.view_item_gride_scan_selected_pic, new ArrayList<Resource>());
        gridView.setAdapter(picAdapter);
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSave(Bundle outState) {

    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // Does the same as onBackPressed, so both ways of leaving save the current grid.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncToReleaseCircle();
                saveAndFinish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 103 is the work code passed on to the upload task for picture posts.
                prepareAndRelease(103);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void showData() {
        // Either invalid case shows the empty view and hides the release button, so
        // prepareAndRelease cannot be reached.
        if (user == null || releaseCircle == null) {
            showEmptyView(R.string.user_is_empty);
            rightText.setVisibility(View.GONE);
        } else if (!releaseCircle.isDatasRight()) {
            showEmptyView(R.string.user_is_empty);
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);

            // Set only for an accepted draft; takeSuccess later uses it on a worker thread.
            paramsLoader = RoleHandler.getInstance(activity, user);// 初始化
            ScreenUtils.setContentText(contentEdit, releaseCircle.getContent());
            // Cleared first, so calling showData again does not duplicate the tile or the
            // pictures.
            picAdapter.getItems().clear();
            Resource plusTile = new Resource();
            // A localPath of "+" marks the add tile; bindView and syncToReleaseCircle both
            // recognize it by this value.
            plusTile.setLocalPath("+");
            if (releaseCircle.getResource() == null || releaseCircle.getResource().isEmpty())
                picAdapter.addItem(plusTile);
            else {
                // The tile goes in at index 0, with the saved resources after it.
                picAdapter.getItems().add(plusTile);
                picAdapter.addItems(releaseCircle.getResource());
            }
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void syncToReleaseCircle() {
        // The grid always holds the "+" placeholder; with only that left, the resource list is
        // emptied, so pictures removed in the grid leave releaseCircle too.
        if (!picAdapter.getItems().isEmpty()) {
            // An empty or missing list is replaced with a new one, and an existing list is cleared
            // and refilled from the grid.
            if (releaseCircle.getResource() == null || releaseCircle.getResource().isEmpty())
                releaseCircle.setResource(new ArrayList<Resource>());
            else releaseCircle.getResource().clear();
            for (Resource rc : picAdapter.getItems()) {
                // The tile and any entry with no local path are left out of the draft.
                if (!TextUtils.isEmpty(rc.getLocalPath()) && !rc.getLocalPath().equals("+"))
                    releaseCircle.getResource().add(rc);
            }
        }
    }

    @Override
    public void takeSuccess(final TResult result) {
        Logger.logInfo("takeSuccess：" + result.getImage().getCompressPath());
        final List<TImage> images = result.getImages();
        showProgressDialog("", R.string.operateing_pics);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. When parameters are missing, a broadcast goes out and
                // the dialog closes without any pictures being added.
                ServerParamas serverParamas = paramsLoader.getServerParams(user);
                if (serverParamas != null) {
                    List<Resource> resources = ReleaseCircleDao.buildResources(paramsLoader.getServerParams(user), images, activity);
                    Message msg = new Message();
                    // 100 is the only code the handler acts on.
                    msg.what = 100;
                    msg.obj = resources;
                    handler.sendMessage(msg);
                } else {
                    sendBroadcast(new Intent(AppConstants.ftpParamsUnavailableAction));
                    dismissProgressDialog();
                }
            }
        }).start();
    }

    /**
     * Built during activity construction on the main thread, so it uses that looper and
     * handleMessage changes the adapter on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                dismissProgressDialog();
                @SuppressWarnings("unchecked")
                List<Resource> resources = (List<Resource>) msg.obj;
                // New pictures go after the tile and any pictures already in the grid.
                picAdapter.addItems(resources);
            }
        }
    };

    @Override
    public void onBackPressed() {
        syncToReleaseCircle();
        saveAndFinish();
    }

    /**
     * 保存发布信息
     */
    private void saveAndFinish() {
        Logger.logDebug("deleteCachePics");
        // With no draft, the screen closes without starting a task.
        if (releaseCircle == null) {
            Logger.logDebug("releaseCircle == null");
            unregisterActivity();
        } else {
            // 保存发布数据
            OprationLauncher.startCircleTask(1007, releaseCircle, this);
            unregisterActivity();
        }
    }

    private void onAddPictureClick(View view, int size) {
        // size includes the "+" tile. For example, 4 items means 3 pictures, so 10 - 4 = 6 more
        // may be picked. At 10 items the nine-picture limit is reached.
        if (size >= 10) {// 已选满9张图片
            ToastUtils.showToastRes(activity, R.string.max_select_pic);
        } else if (size > 0) {
            size = 10 - size;
            Logger.logDebug("take->" + size);
            // The field can be used directly here because onCreate already created it through the
            // getter.
            takePhotoHelper.setMaxCountAndShow(view, size);
        }
    }

    class PictureAdapter extends BaseListAdapter<Resource> {
        public PictureAdapter(Context context, int resId, List<Resource> items) {
            super(context, resId, items);
        }

        @Override
        public View bindView(final int position, View convertView, BaseListAdapter<Resource>.ViewHolder viewHolder) {
            ImageView ivPic = viewHolder.findView(R.id.iv_pic);
            ImageView ivStatus = viewHolder.findView(R.id.iv_status);
            TextView tvPercent = viewHolder.findView(R.id.tv_percent);
            tvPercent.setVisibility(View.GONE);
            Resource image = items.get(position);
            // The tile shows the plus icon, and tapping it opens the picker with the current item
            // count.
            if (items.get(position).getLocalPath().equals("+")) {
                ivStatus.setVisibility(View.GONE);
                Picasso.with(activity).load(R.drawable.ic_plus_gray).into(ivPic);
                ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAddPictureClick(view, items.size());
                    }
                });
            } else {
                Logger.logInfo("---------");
                Logger.logDebug("cmopress path:" + items.get(position).getLocalThumb());
                Logger.logDebug("orig path:" + items.get(position).getLocalPath());

                ivStatus.setVisibility(View.VISIBLE);
                File file = new File(image.getLocalOriginalPath());
                Picasso.with(activity).load(file).fit().centerCrop().into(ivPic);
                // The listener is cleared because convertView is reused, and it may still hold the
                // tile's picker listener.
                ivPic.setOnClickListener(null);
                // When both remote fields are filled, the status icon is selected and cannot
                // delete. Otherwise, tapping it removes the picture at the position captured when
                // the view was bound.
                if (!TextUtils.isEmpty(image.getOriginal()) && !TextUtils.isEmpty(image.getThumbnailPic())) {
                    ivStatus.setSelected(true);
                    ivStatus.setOnClickListener(null);
                } else {
                    ivStatus.setSelected(false);
                    ivStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!view.isSelected()) {
                                // The picture is removed only from the adapter; the draft changes
                                // at the next syncToReleaseCircle.
                                items.remove(position);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }
}
