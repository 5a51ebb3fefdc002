/*
 * Handles calls from a page inside a WebView: each public method marked @JavascriptInterface takes
 * one JSON string, parses it into a map with parseParams and checks its keys, showing a toast for
 * missing or invalid parameters in most cases. Valid requests dial or text a number, open a
 * comment popup, show pictures, raise a re-login dialog, or play or download a video. Comment text
 * goes back to the page by loading a javascript: URL on the WebView. Starting a download is left
 * to the JsOpListener the host sets.
 */
package com.lanmerex.wosbblibrary.app.web;

import android.app.DownloadManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.litesuits.common.utils.InputMethodUtils;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.Download;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;
import com.lanmerex.wosbblibrary.app.role.LogoutHelper;
import com.lanmerex.wosbblibrary.app.ui.account.AccountSkipActivity;
import com.lanmerex.wosbblibrary.app.ui.commons.CommentPopupWindow;
import com.lanmerex.wosbblibrary.app.ui.media.PicViewerActivity;
import com.lanmerex.wosbblibrary.app.ui.media.VideoPlayerActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * App与JavaScript的桥接，负责处理JS调用。
 * 目前有作电话呼出、短信发送等
 */
public class JsBridge {

    public static final String NAME = "appJs";
    /**
     * May stay null; requestLookVideo then still shows its start toast, but no download begins.
     */
    private JsOpListener opListener;
    private BaseActivity activity;
    /**
     * Created on the first comment request and reused; each request overwrites its target and
     * type.
     */
    private CommentPopupWindow commentPopup;
    private WebView webView;
    private View anchorView;
    private User user;

    /**
     * The activity serves toasts, dialogs and launches; anchorView only positions the comment
     * popup.
     */
    public JsBridge(BaseActivity activity, View anchorView, WebView webView, User user) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.webView = webView;
        this.user = user;
    }

    /**
     * Expects a mobile key; empty data or a missing key does nothing, with no toast, unlike most
     * other requests.
     */
    @JavascriptInterface
    public void requestMobileCall(String data) {
        Logger.logDebug("requestMobileCall->" + data);
        Map<String, Object> map = parseParams(data);
        if (map != null && map.containsKey("mobile")) {
            // mobile must be a JSON string; a number fails this cast with ClassCastException.
            String mobile = (String) map.get("mobile");
            ScreenUtils.callPhone(mobile, activity);
        }
    }

    @JavascriptInterface
    public void requestSendMsg(String data) {
        Logger.logDebug("requestSendMsg->" + data);
        Map<String, Object> map = parseParams(data);
        if (map != null && map.containsKey("mobile")) {
            // Same checks and silent ignoring as requestMobileCall.
            String mobile = (String) map.get("mobile");
            ScreenUtils.sendSms(mobile, activity);
        }
    }

    /**
     * Type 0 here and 1 in requestPopCommentRecipesUi decide which page function later receives
     * the comment.
     */
    @JavascriptInterface
    public void requestPopCommentUi(String data) {
        Map<String, Object> map = parseParams(data);
        if (map == null) {
            ToastUtils.showToastRes(activity, R.string.empty_params);
        } else {
            String target = (String) map.get("target");
            // A null or missing target stops with a toast and no popup.
            if (target == null) {
                ToastUtils.showToastRes(activity, R.string.pls_confirm_comment_object);
            } else {
                showCommentPopup(target, 0);
            }
        }
    }

    @JavascriptInterface
    public void requestPopCommentRecipesUi(String data) {
        Map<String, Object> map = parseParams(data);
        if (map == null) {
            ToastUtils.showToastRes(activity, R.string.empty_params);
        } else {
            String target = (String) map.get("target");
            if (target == null) {
                ToastUtils.showToastRes(activity, R.string.pls_confirm_comment_object);
            } else {
                showCommentPopup(target, 1);
            }
        }
    }

    /**
     * Page calls arrive on the WebView's bridge thread; the popup is shown on the UI thread.
     */
    private void showCommentPopup(final String target, final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (commentPopup == null) {
                    commentPopup = new CommentPopupWindow(activity, commentListener);
                }
                commentPopup.setCommentTarget(target);
                commentPopup.setCommentType(type);
                // Shown at the bottom of anchorView's window, then the soft keyboard is raised for
                // typing.
                commentPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                InputMethodUtils.showSoftInput(activity);
            }
        });
    }

    //浏览大图
    @JavascriptInterface
    public void requestLookPic(String data) {
        Map<String, Object> map = parseParams(data);
        if (map == null) {
            ToastUtils.showToastRes(activity, R.string.empty_params);
        } else {
            String picStr = (String) map.get("pics");
            // Both pics (comma-separated urls) and position are required; pics "a,b" opens two
            // images.
            if (!TextUtils.isEmpty(picStr) && map.get("position") != null) {
                // position must be a JSON whole number small enough to parse as Integer, or the
                // cast fails.
                int position = (Integer) map.get("position");
                Logger.logError("pics -> " + picStr);
                String[] urls = picStr.split(",");
                if (urls == null) {
                    ToastUtils.showToastRes(activity, R.string.invalid_params);
                } else {
                    List<String> list = Arrays.asList(urls);
                    // Arrays.asList gives a fixed-size view, so it is copied into a growable
                    // ArrayList for the viewer.
                    ArrayList<String> imgList = new ArrayList<>(list);
                    PicViewerActivity.start(activity, imgList, position);
                }
            } else {
                ToastUtils.showToastRes(activity, R.string.invalid_params);
            }
        }
    }

    /**
     * 重新登录
     */
    @JavascriptInterface
    public void requestReLogin(String data) {
        Logger.logDebug("requestReLogin->" + data);
        Map<String, Object> map = parseParams(data);
        if (map == null) {
            ToastUtils.showToastRes(activity, R.string.empty_params);
        } else {
            String msg = (String) map.get("msg");
            // msg must be non-empty even though only flag picks the dialog below.
            if (map.get("flag") == null || TextUtils.isEmpty(msg)) {
                ToastUtils.showToastRes(activity, R.string.invalid_params);
            } else {
                // flag must be a JSON whole number that parses to Integer for this cast.
                int flag = (Integer) map.get("flag");
                // Flags 3 and 4 show different account messages, both passing AccountSkipActivity
                // to the dialog; any other flag does nothing.
                if (flag == 3) {
                    LogoutHelper helper = new LogoutHelper(activity);
                    helper.showDialogByResId(R.string.account_invalid, 1, 1, AccountSkipActivity.class);
                } else if (flag == 4) {
                    LogoutHelper helper = new LogoutHelper(activity);
                    helper.showDialogByResId(R.string.account_timeout, 1, 1, AccountSkipActivity.class);
                }
            }
        }
    }

    //观看视频
    @JavascriptInterface
    public void requestLookVideo(String data) {
        // Requires a non-empty url; the file name and directories are derived from it and the
        // current role.
        Map<String, Object> map = parseParams(data);
        if (map == null) {
            ToastUtils.showToastRes(activity, R.string.empty_params);
        } else {
            String url = (String) map.get("url");
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToastRes(activity, R.string.invalid_params);
            } else {
                Logger.logDebug("url->" + url);
                // All three values are computed before validation; path joins the role's video
                // download path and filename directly.
                String filename = StorageManager.getFileName(url);
                String dir = StorageManager.getInstance(activity).getRelativeVideoDownloadPath(RoleTheme.getInstance().getRole());
                String path = StorageManager.getInstance(activity).getVideoDownloadPath(RoleTheme.getInstance().getRole()) + filename;
                // An empty filename is checked first, then an empty directory, both before any
                // database lookup.
                if (TextUtils.isEmpty(filename)) {
                    ToastUtils.showToastRes(activity, R.string.video_url_error);
                } else if (TextUtils.isEmpty(dir)) {
                    ToastUtils.showToastRes(activity, R.string.not_found_sdc);
                } else {
                    Logger.logDebug("download start");
                    Logger.logDebug("filename:" + filename);
                    Logger.logDebug("dir:" + dir);
                    Logger.logDebug("path:" + path);
                    // 查询是否下载过
                    List<Download> downloadList = DownloadDao.listByRelateUrl(StorageManager.getRelativeUrl(url), activity);
                    Logger.logDebug("downloadList.size:" + downloadList.size());
                    // Records are matched by relative url; with none, a download starts through
                    // opListener after the toast.
                    if (downloadList.isEmpty()) {
                        ToastUtils.showToastRes(activity, R.string.start_download_video);
                        if (opListener != null) {
                            opListener.onStartDownload(url, filename, dir, path);
                        }
                    } else {
                        Download download = downloadList.get(downloadList.size() - 1);//取最后一条
                        Logger.logDebug("scan video:" + JSON.toJSONString(download));
                        if (download != null) {
                            // A finished download plays the local file if it still exists; if the file is
                            // gone the record is dropped and the download starts again.
                            if (download.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                                if (StorageManager.getInstance(activity).fileExists(download.getPath())) {
                                    // The path stored in the record, not the freshly computed
                                    // path, is handed to the player.
                                    activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("path", download.getPath()));
                                } else {
                                    //删除原有下载 再下载
                                    DownloadDao.deleteByRelateUrl(StorageManager.getRelativeUrl(url), activity);
                                    ToastUtils.showToastRes(activity, R.string.start_download_video);
                                    if (opListener != null) {
                                        opListener.onStartDownload(url, filename, dir, path);
                                    }
                                }
                            } else if (download.getStatus() == DownloadManager.STATUS_RUNNING) {
                                // A running download is left alone; the user only sees a toast.
                                ToastUtils.showToastRes(activity, R.string.downloading_video);
                            } else {
                                //删除原有 再下载
                                DownloadDao.deleteByRelateUrl(StorageManager.getRelativeUrl(url), activity);
                                // Pending, paused and failed records all land here and are handled
                                // like a missing file.
                                ToastUtils.showToastRes(activity, R.string.start_download_video);
                                if (opListener != null) {
                                    opListener.onStartDownload(url, filename, dir, path);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty or null data yields null; non-empty text goes to fastjson, so malformed JSON throws
     * from there.
     */
    private Map<String, Object> parseParams(String data) {
        return !TextUtils.isEmpty(data) ? JSON.parseObject(data, Map.class) : null;
    }

    public JsOpListener getJsOpListener() {
        return opListener;
    }

    /**
     * Set this before the page asks for videos, or download requests only show a toast.
     */
    public void setJsOpListener(JsOpListener opListener) {
        this.opListener = opListener;
    }

    /**
     * Receives submitted comment text from CommentPopupWindow, content first.
     */
    private CommentPopupWindow.OnCommentSubmitListener commentListener = new CommentPopupWindow.OnCommentSubmitListener() {
        // Initialized with the object, before the constructor body, so it exists when
        // showCommentPopup first passes it.
        @Override
        public void onCommentSubmit(final String content, final String target, final int type) {

            // The popup closes on every submit, even when the text is rejected as empty.
            if (commentPopup != null) {
                commentPopup.dismiss();
            }

            // An empty target or content stops here with a toast; nothing reaches the page.
            if (TextUtils.isEmpty(target) || TextUtils.isEmpty(content)) {
                ToastUtils.showToastRes(activity, R.string.empty_content);
            } else {
                // Posted to the WebView so loadUrl runs on its UI thread; types other than 0 or 1
                // send nothing.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 参数以JSON字符串字面量传入，避免引号等字符破坏脚本
                        if (type == 0) {
                            // Example: content He said "hi" becomes the literal "He said \"hi\""
                            // in the call.
                            String js = "javascript:com_toComment(" + JSON.toJSONString(target) + "," + JSON.toJSONString(content) + ")";
                            Logger.logError(js);
                            webView.loadUrl(js);
                        } else if (type == 1) {
                            String js = "javascript:com_toCommentRecipes(" + JSON.toJSONString(target) + "," + JSON.toJSONString(content) + ")";
                            Logger.logError(js);
                            webView.loadUrl(js);
                        }
                    }
                });
            }
        }
    };

    /**
     * Receives the video url, its filename, the directory from getRelativeVideoDownloadPath and
     * the full target path, in that order.
     */
    public interface JsOpListener {
        void onStartDownload(String url, String filename, String dir, String path);
    }
}
