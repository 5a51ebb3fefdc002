/*
 * Loads the web page for one menu entry (Limit) on behalf of a user and role, and adds native
 * actions to that page. start() and startNewTask() put the user, limit and role index into the
 * intent. refreshView() checks them, joins the role handler's user parameters (as JSON) and the
 * mobile parameters into a query string, and loads the limit's url2 with it. It also exposes a
 * JsBridge to page scripts, and for two limit ids it shows a plus icon that opens posting screens.
 * A receiver registered in onRestore reloads the page on refresh broadcasts, and onDestroy
 * unregisters it. refreshView dereferences mobileMsgBuilder, which only onSave creates.
 */
package com.lanmerex.wosbblibrary.app.ui.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.maiml.wechatrecodervideolibrary.recoder.MyRecoderActivity;
import com.maiml.wechatrecodervideolibrary.recoder.b.a_2;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseWebActivity;
import com.lanmerex.wosbblibrary.app.beans.Kindergarten;
import com.lanmerex.wosbblibrary.app.beans.Limit;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.KindergartenDao;
import com.lanmerex.wosbblibrary.app.download.DownloadTask;
import com.lanmerex.wosbblibrary.app.web.JsBridge;
import com.lanmerex.wosbblibrary.app.role.RequestParams;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;
import com.lanmerex.wosbblibrary.app.ui.circle.ReleaseCircleWithPictureActivity;
import com.lanmerex.wosbblibrary.app.ui.circle.ReleaseCircleWithVideoActivity;
import com.lanmerex.wosbblibrary.app.ui.commons.AddMenuDialog;
import com.lanmerex.wosbblibrary.app.ui.recipe.ReleaseRecipeActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.io.File;
import java.util.Map;

/**
 * Description: web容器
 */
public class WebActivity extends BaseWebActivity {

    private User user;
    private int roleIndex;
    /**
     * Keeps the query string built in refreshView so that the refresh receiver can reload the same
     * page later.
     */
    private String postData;

    private Limit limit;
    /**
     * Created in onSave and read in refreshView; it is null until onSave has run.
     */
    private RequestParams mobileMsgBuilder;
    private RoleHandler roleHandler;
    private Map<String, Object> loginInfoMap;
    private JsBridge jsBridge;
    private AddMenuDialog addMenu;
    /**
     * Stays null until initWebViews runs, which is why onDestroy checks it before unregistering.
     */
    private WebActionReceiver actionReceiver;
    /**
     * Created lazily on the first download request from the page, then reused for later ones.
     */
    private DownloadTask downloadTask;

    public static void start(Context context, User user, Limit limit, int roleIndex) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        intent.putExtra(Limit.class.getSimpleName(), limit);
        intent.putExtra("roleIndex", roleIndex);
        context.startActivity(intent);
    }



    /**
     * Same extras as start(). NEW_TASK allows a launch from a non-activity context, and CLEAR_TOP
     * finishes any activities above an existing instance of this screen.
     */
    public static void startNewTask(Context context, User user, Limit limit, int roleIndex) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        intent.putExtra(Limit.class.getSimpleName(), limit);
        intent.putExtra("roleIndex", roleIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDestroy() {
        if (actionReceiver != null)
            unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the one the add menu passes when it opens the video recorder, and
        // its result carries the file under "video_path".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                String path = data.getStringExtra("video_path");
                ReleaseCircle releaseCircle = roleHandler.createReleaseCircle(user, roleIndex,
                        101, 1);
                // The video release screen opens with request code 100, the same code the picture
                // release screen uses.
                ReleaseCircleWithVideoActivity.start(activity, user,
                        releaseCircle, path, 100);
                // The media-scan broadcast makes the saved file visible to other apps. A null path
                // makes new File throw, and the catch absorbs that after the release screen has
                // already started.
                try {
                    Uri uri = Uri.fromFile(new File(path));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    ToastUtils.showLongToast(activity, "已保存视频 " + path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * JS下载请求监听
     */
    private JsBridge.JsOpListener jsOpListener = new JsBridge.JsOpListener() {
        @Override
        public void onStartDownload(String url, String filename, String dir,
                                    String path) {
            // Only one DownloadTask exists per activity, and it handles every later request from
            // the page.
            if (downloadTask == null)
                downloadTask = new DownloadTask(activity);
            downloadTask.startDownload(url, filename, dir, path,
                    105);
        }

    };
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag decides which action runs. A null tag opens the add menu, and any tag (only
            // set to 4, in refreshView) starts a new recipe directly.
            if (v.getTag() == null) {
                if (addMenu == null) {
                    // The dialog is built once, with the first element of getScreenSize and the
                    // user type, and reused on later clicks.
                    addMenu = new AddMenuDialog(activity,
                            ScreenUtils.getScreenSize(activity)[0], user.getUserType());
                    addMenu.setItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addMenu.dismiss();
                            if (v.getId() == R.id.tv_smart_video) {
                                a_2 builder = new a_2();
                                builder.a(181000);
                                // Started with request code 101, so the recorded path comes back
                                // through onActivityResult.
                                MyRecoderActivity.b(activity, builder.a(), 101);
                            } else if (v.getId() == R.id.tv_picture) {// 图文动态 圈子
                                ReleaseCircle releaseCircle = roleHandler
                                        .createReleaseCircle(
                                                user,
                                                roleIndex,
                                                101, 0);
                                // Started with request code 100; no handler for that code exists
                                // in onActivityResult here.
                                ReleaseCircleWithPictureActivity.start(activity,
                                        user, releaseCircle, 100);
                            } else if (v.getId() == R.id.tv_drafts) {// 草稿箱
                            } else if (v.getId() == R.id.tv_cancel) {// 取消
                            }
                        }
                    });
                }
                addMenu.show();
            } else {// 发布菜谱
                ReleaseRecipe recipe = new ReleaseRecipe();
                recipe.setContent("");
                recipe.setTitle("");
                recipe.setCreateUserId(user.getUserId());

                Kindergarten kindergarten = KindergartenDao
                        .getCurrentKindergarten(activity, user);
                // The org id falls back to the user's own org id when no current kindergarten is
                // stored for this user.
                recipe.setOrgId(kindergarten != null ? kindergarten
                        .getKinderagartenId() : user.getOrgId());

                // The same timestamp feeds both the create time and the task id, so the two always
                // match for one recipe.
                long time = System.currentTimeMillis();
                recipe.setCreateTime(time);
                recipe.setRoleType(user.getUserType());
                recipe.setStatus(0);
                recipe.setTaskId(UploadHelper.buildTaskId(1005,
                        107, time));

                ReleaseRecipeActivity.start(activity, user, recipe, 102);

            }
        }
    };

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
        // Registers the refresh and download receiver; this is the registration that onDestroy
        // later undoes.
        initWebViews();
    }

    @Override
    public void onSave(Bundle bundle) {
        mobileMsgBuilder = new RequestParams(this);
    }

    @Override
    public void onInit(Bundle bundle) {
    }

    @Override
    protected void refreshView() {
        // The extras are keyed by simple class names, matching what start() and startNewTask()
        // write.
        user = (User) getIntent().getSerializableExtra(User.class.getSimpleName());
        limit = (Limit) getIntent().getSerializableExtra(Limit.class.getSimpleName());
        roleIndex = getIntent().getIntExtra("roleIndex", 0);

        // Each missing input shows an error view and stops here, so the bridge and the page load
        // only happen when user, limit and url2 are all present.
        if (user == null) {
            showEmptyView(R.string.user_is_empty);
        } else if (limit == null) {
            showEmptyView(getString(R.string.web_address_error));
        } else if (TextUtils.isEmpty(limit.getUrl2())) {
            showEmptyView(getString(R.string.web_address_error));
        } else {
            jsBridge = new JsBridge(this, rootView, webView, user);
            jsBridge.setJsOpListener(jsOpListener);//js回调监听

            roleHandler = RoleHandler.getInstance(this, user);
            // A null handler from getInstance means no role could be resolved for this user, and
            // it is treated like a missing user.
            if (roleHandler == null) {
                showEmptyView(R.string.user_is_empty);
            } else {
                //loginInfoMap
                loginInfoMap = roleHandler.buildUserParams(user, roleIndex);
                String loginUserInfo = JSON.toJSONString(loginInfoMap);
                Logger.logDebug("loginUserInfoMap:" + loginInfoMap);
                //comMobileMsgMap
                StringBuffer stringBuild = new StringBuffer();
                stringBuild.append("loginUserInfo=").append(loginUserInfo)
                        .append("&")
                        .append("comMobileMsg=")
                        .append(mobileMsgBuilder.buildParamsJson(user.getUserType()));
                postData = stringBuild.toString();

                loadPostUrl(postData);

                // Page scripts reach jsBridge under the name JsBridge.NAME.
                webView.addJavascriptInterface(jsBridge, JsBridge.NAME);

                // For the menuId entry, the icon has no tag and so opens the add menu.
                if (AppConstants.MenuIds.menuId.equals(limit.getLimitId())) {
                    rightIcon.setVisibility(View.VISIBLE);
                    rightIcon.setImageResource(R.drawable.ic_plus_orange);
                    rightIcon.setOnClickListener(addClickListener);
                } else if ("MNU_23_027".equals(limit.getLimitId())) {
                    // For MNU_23_027, the icon appears only when the user type is 4, and tag 4
                    // routes clicks to the recipe branch.
                    if (user.getUserType() == 4) {
                        rightIcon.setVisibility(View.VISIBLE);
                        rightIcon.setImageResource(R.drawable.ic_plus_orange);
                        rightIcon.setOnClickListener(addClickListener);
                        rightIcon.setTag(4);
                    }
                }
            }

        }
    }

    @Override
    protected void loadData() {
        showData();
    }

    @Override
    protected void showData() {
    }

    /**
     * 加载带参数的网页地址
     */
    private void loadPostUrl(String postData) {
        // A null postData means refreshView never reached the load, so a refresh broadcast before
        // that point does nothing.
        if (postData != null) {
            Logger.logDebug("---webview---");
            Logger.logDebug("url:" + limit.getUrl2());
            Logger.logDebug("postDatas:" + postData);
            // The parameters are joined with "?", so url2 must not carry a query string of its
            // own; for example, url2 "page" becomes "page?loginUserInfo=...".
            webView.loadUrl(limit.getUrl2() + "?" + postData);
        }
    }

    private void initWebViews() {
        // Listens for the app's refresh action and for DownloadManager completion broadcasts.
        actionReceiver = new WebActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.refreshWebAction);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);//下载完成
        registerReceiver(actionReceiver, intentFilter);
    }

    private class WebActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();
            // A broadcast naming either of the two ids reloads this page with the saved postData,
            // whichever limit this activity shows.
            if (action.equals(AppConstants.refreshWebAction)) {
                String limitId = intent.getStringExtra("limitId");
                if (!TextUtils.isEmpty(limitId)) {
                    if (limitId.equals(AppConstants.MenuIds.menuId)) {
                        loadPostUrl(postData);
                    } else if (limitId.equals("MNU_23_027")) {
                        loadPostUrl(postData);
                    }
                }
            } else if (action
                    .equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            }
        }
    }
}
