/*
 * Started service that dispatches each start intent on its extraTask code. Codes 1000, 1001/1002,
 * 1005, 1003/1004, 1007–1009 and 1011–1012 each start a new worker thread. Codes 1006 and 1010
 * post a circle or recipe release to the API through Retrofit and report the outcome through
 * BroadcastSender. All work finishes asynchronously, so onStartCommand returns at once and the
 * class keeps no per-task state.
 */
package com.lanmerex.wosbblibrary.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.beans.MobileMsg;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.ResultCodes;
import com.lanmerex.wosbblibrary.app.thread.BackgroundImgSyncThread;
import com.lanmerex.wosbblibrary.app.thread.CircleCacheCleanTask;
import com.lanmerex.wosbblibrary.app.thread.HeadImageUploader;
import com.lanmerex.wosbblibrary.app.thread.RecipeCacheCleanTask;
import com.lanmerex.wosbblibrary.app.thread.UploadFileThread;
import com.lanmerex.wosbblibrary.app.role.BroadcastSender;
import com.lanmerex.wosbblibrary.app.role.RequestParams;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OprationService extends Service {
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound; work arrives only through startService
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("OprationService onCreate");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo("OprationService onStartCommand 执行任务..");
        // A null intent skips dispatch entirely and only the return value applies.
        if (intent != null) {
            // A missing extraTask gives 0, which matches no branch, so the intent is ignored.
            int extraTask = intent.getIntExtra("extraTask", 0);
            if (extraTask == 1000) {
                // 同步背景图片以及图标
                startSync((User) intent.getSerializableExtra(User.class
                        .getSimpleName()));
            } else if (extraTask == 1001
                    || extraTask == 1002) {
                User user = (User) intent.getSerializableExtra(User.class
                        .getSimpleName());
                // extraDatas is the JSON array string built by startRemoteFileTask. Codes 1001 and
                // 1002 share this path and pass the code on as task, while extraWork defaults to
                // 100 when absent.
                List<String> datas = JSON.parseArray(
                        intent.getStringExtra("extraDatas"), String.class);
                int work = intent.getIntExtra("extraWork", 100);
                String remotePath = intent.getStringExtra("extraRemotePath");
                startFileTask(user, extraTask, work, remotePath, datas);
            } else if (extraTask == 1005) {
                startUpload(
                        (User) intent.getSerializableExtra(User.class
                                .getSimpleName()),
                        (Upload) intent.getSerializableExtra(Upload.class
                                .getSimpleName()));
            } else if (extraTask == 1003) {
                // Codes 1003 and 1004 share startUploadWithRetry and differ only in the isSuc
                // flag: true for 1003, false for 1004.
                startUploadWithRetry(
                        (User) intent.getSerializableExtra(User.class
                                .getSimpleName()),
                        (Upload) intent.getSerializableExtra(Upload.class
                                .getSimpleName()), true);
            } else if (extraTask == 1004) {
                startUploadWithRetry(
                        (User) intent.getSerializableExtra(User.class
                                .getSimpleName()),
                        (Upload) intent.getSerializableExtra(Upload.class
                                .getSimpleName()), false);
            } else if (extraTask == 1006) {
                releaseCircle((ReleaseCircle) intent
                        .getSerializableExtra(ReleaseCircle.class
                                .getSimpleName()));
            } else if (extraTask == 1010) {
                releaseRecipe((ReleaseRecipe) intent
                        .getSerializableExtra(ReleaseRecipe.class
                                .getSimpleName()));
            } else if (extraTask == 1007
                    || extraTask == 1008
                    || extraTask == 1009) {
                ReleaseCircle circle = (ReleaseCircle) intent
                        .getSerializableExtra(ReleaseCircle.class
                                .getSimpleName());
                // The operation code goes to the task unchanged, so CircleCacheCleanTask receives
                // which of 1007, 1008 or 1009 was requested.
                startCircleWork(getApplicationContext(), circle, extraTask);
            } else if (extraTask == 1011
                    || extraTask == 1012) {
                ReleaseRecipe recipe = (ReleaseRecipe) intent
                        .getSerializableExtra(ReleaseRecipe.class
                                .getSimpleName());
                // The operation code is likewise passed to RecipeCacheCleanTask unchanged, for
                // 1011 or 1012.
                startRecipeWork(getApplicationContext(), recipe, extraTask);
            }
        }
        // With START_NOT_STICKY, a killed process is not restarted until a new start intent
        // arrives, so work that was running in threads is not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("OprationService onDestroy");
    }

    /**
     * 同步背景图片以及图标
     */
    public void startSync(User user) {
        // A null user starts no thread and reports nothing.
        if (user != null) {
            new BackgroundImgSyncThread(user, getApplicationContext()).start();
        }
    }

    /**
     * 远程文件操作任务
     */
    public void startFileTask(User user, int task, int work,
                              String remotePath, List<String> datas) {
        // The raw task code is passed through, so the thread receives whether 1001 or 1002 was
        // requested.
        new UploadFileThread(user, task, work, remotePath, datas,
                getApplicationContext()).start();
    }

    /**
     * 文件上传任务
     */
    public void startUpload(User user, Upload upload) {
        // The user and Upload are handed to the thread as received, with no null check here.
        new UploadFileThread(user, upload, getApplicationContext()).start();
    }

    /**
     * 开启任务上传
     *
     * @param isSuc  上传文件是否成功
     */
    public void startUploadWithRetry(final User user, Upload upload,
                                     final boolean isSuc) {
        // A null user is dropped without any broadcast; the Upload is passed on as is.
        if (user != null) {
            new HeadImageUploader(user, upload, isSuc,
                    getApplicationContext()).start();
        }
    }


    /**
     * 发布班级圈
     */
    public void releaseCircle(final ReleaseCircle circle) {
        // A missing circle shows only a toast and sends no broadcast, because there is no task id
        // to report against.
        if (circle == null) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.release_faild);
            return;
        }
        Logger.logInfo("release circle api:" + JSON.toJSONString(circle));
        String orgId = circle.getOrgId();
        String content = circle.getContent();
        int roleType = circle.getRoleType();
        String creatUserId = circle.getCreaterUserId();
        // roleType selects the userdata JSON built by RequestParams for this request.
        String userdata = new RequestParams(getApplicationContext()).buildParamsJson(roleType);
        // TextUtils.isEmpty treats null and "" alike, so either becomes an empty string in the
        // request.
        String stuId = TextUtils.isEmpty(circle.getStuId()) ? "" : circle.getStuId();
        String classId = TextUtils.isEmpty(circle.getClassId()) ? "" : circle.getClassId();
        String resource = "";
        // The resource is sent as JSON only when it is non-null and non-empty; otherwise the field
        // is an empty string.
        if (circle.getResource() != null && !circle.getResource().isEmpty()) {
            resource = JSON.toJSONString(circle.getResource());
        }
        Call<MobileMsg> call = ApiClient.getApi(getApplicationContext()).releaseCircle(orgId, content, roleType, creatUserId, userdata, stuId, classId, resource);
        // enqueue sends the request asynchronously, so this method returns before any outcome, and
        // the callbacks report it later by task id.
        call.enqueue(new retrofit2.Callback<MobileMsg>() {

            @Override
            public void onResponse(Response<MobileMsg> response) {
                // A successful HTTP response still needs a non-null body and flag 1 to count as
                // released; every other path ends in a failure broadcast for the same task id.
                if (response.isSuccess()) {
                    MobileMsg mobileMsg = response.body();
                    if (mobileMsg != null) {
                        int flag = mobileMsg.getFlag();
                        if (flag == 1) {//发送任务已经开始通知广播
                            BroadcastSender.sendCircleReleased(circle.getTaskId(), getApplicationContext());
                        } else {
                            // For any flag other than 1, the flag is used as the error code, and
                            // the server content is the message, falling back to release_faild
                            // when blank.
                            ToastUtils.showToast(getApplicationContext(), mobileMsg.toString());
                            String content = mobileMsg.getContent();
                            content = TextUtils.isEmpty(content) ? getString(R.string.release_faild) : content;
                            BroadcastSender.sendCircleFailed(circle.getTaskId(), flag, content, getApplicationContext());
                        }
                    } else {
                        BroadcastSender.sendCircleFailed(circle.getTaskId(), ResultCodes.NETWORK_ERROR, getString(R.string.network_request_error), getApplicationContext());
                    }
                } else {
                    // A non-success HTTP status is reported the same way as an empty body:
                    // NETWORK_ERROR with the network_request_error text.
                    BroadcastSender.sendCircleFailed(circle.getTaskId(), ResultCodes.NETWORK_ERROR, getString(R.string.network_request_error), getApplicationContext());

                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Transport errors, such as no connection, also report NETWORK_ERROR, so listeners
                // receive one broadcast for every request outcome.
                BroadcastSender.sendCircleFailed(circle.getTaskId(), ResultCodes.NETWORK_ERROR, getString(R.string.network_request_error), getApplicationContext());
            }
        });
    }

    /**
     * 发布食谱
     */
    private void releaseRecipe(final ReleaseRecipe recipe) {
        // A missing recipe shows only a toast and sends no broadcast, because there is no task id
        // to report against.
        if (recipe == null) {
            ToastUtils.showToastRes(getApplicationContext(), R.string.release_faild);
            return;
        }
        Logger.logInfo("release circle api:" + JSON.toJSONString(recipe));
        String orgId = recipe.getOrgId();
        String content = recipe.getContent();
        int roleType = recipe.getRoleType();
        String creatUserId = recipe.getCreateUserId();
        String userdata = new RequestParams(getApplicationContext()).buildParamsJson(roleType);
        String resource = "";
        if (recipe.getResource() != null && !recipe.getResource().isEmpty()) {
            resource = JSON.toJSONString(recipe.getResource());
        }
        // addRecipe takes its arguments in a different order from releaseCircle, with an empty
        // first argument followed by content, creator id, org id, resource and userdata.
        Call<MobileMsg> call = ApiClient.getApi(getApplicationContext()).addRecipe("", content, creatUserId, orgId, resource, userdata);
        call.enqueue(new retrofit2.Callback<MobileMsg>() {

            @Override
            public void onResponse(Response<MobileMsg> response) {
                // Outcomes are handled as in releaseCircle: flag 1 sends the released broadcast,
                // any other flag sends the server text or release_faild, and HTTP, empty-body and
                // transport failures send NETWORK_ERROR.
                if (response.isSuccess()) {
                    MobileMsg mobileMsg = response.body();
                    if (mobileMsg != null) {
                        int flag = mobileMsg.getFlag();
                        if (flag == 1) {//发送任务已经开始通知广播
                            BroadcastSender.sendRecipeReleased(recipe.getTaskId(), getApplicationContext());
                        } else {
                            ToastUtils.showToast(getApplicationContext(), mobileMsg.toString());
                            String content = mobileMsg.getContent();
                            content = TextUtils.isEmpty(content) ? getString(R.string.release_faild) : content;
                            BroadcastSender.sendRecipeFailed(recipe.getTaskId(), flag, content, getApplicationContext());
                        }
                    } else {
                        BroadcastSender.sendRecipeFailed(recipe.getTaskId(), ResultCodes.NETWORK_ERROR, getString(R.string.network_request_error), getApplicationContext());

                    }
                } else {
                    BroadcastSender.sendRecipeFailed(recipe.getTaskId(), ResultCodes.NETWORK_ERROR, getString(R.string.network_request_error), getApplicationContext());

                }
            }

            @Override
            public void onFailure(Throwable t) {
                // This callback ensures a request that never reaches the server still produces a
                // failure broadcast for the recipe task.
                BroadcastSender.sendRecipeFailed(recipe.getTaskId(), ResultCodes.NETWORK_ERROR, getString(R.string.network_request_error), getApplicationContext());

            }
        });
    }

    /**
     * 班级圈任务
     */
    private void startCircleWork(Context context, ReleaseCircle circle,
                                 int operation) {
        // Each request starts a new thread, so several operations on circles can run at the same
        // time.
        new CircleCacheCleanTask(context, circle, operation).start();
    }

    /**
     * 食谱任务
     */
    private void startRecipeWork(Context context, ReleaseRecipe recipe,
                                 int operation) {
        // Each request likewise starts its own RecipeCacheCleanTask thread.
        new RecipeCacheCleanTask(context, recipe, operation).start();

    }
}
