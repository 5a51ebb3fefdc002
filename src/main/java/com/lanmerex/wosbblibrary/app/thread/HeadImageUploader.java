/*
 * Runs on its own thread to send a head picture or logo path to the server and then store that
 * path on the matching local object. The path is built from an Upload's remote path and its first
 * file name. startUpload checks the upload and user, fetches server params, builds the path and,
 * by isUploadUser and user type, calls one of three API methods synchronously. Each result goes
 * through ResponseParser: success leads to saveUploadedHead, which saves the user and broadcasts
 * msgType 1, while errors and early exits broadcast msgType 2 on uploadHeadPicAction. uploadType,
 * set during startUpload, picks both the failure text and the object saveUploadedHead updates.
 */
package com.lanmerex.wosbblibrary.app.thread;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.beans.Employee;
import com.lanmerex.wosbblibrary.app.beans.Guardian;
import com.lanmerex.wosbblibrary.app.beans.Kindergarten;
import com.lanmerex.wosbblibrary.app.beans.MobileMsg;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.Student;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.config.ResultCodes;
import com.lanmerex.wosbblibrary.app.db.ClassDao;
import com.lanmerex.wosbblibrary.app.db.KindergartenDao;
import com.lanmerex.wosbblibrary.app.db.StudentDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.role.RequestParams;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.StorageManager;

import java.io.IOException;

import retrofit2.Response;

public class HeadImageUploader extends Thread {

    private User user;
    private Upload upload;
    private Context context;
    /**
     * Builds the JSON params string sent with each API call, from the user type.
     */
    private RequestParams tokenProvider;
    /**
     * True for the user's own head; false for the student, class or kindergarten picture picked by
     * user type.
     */
    private boolean isUploadUser;
    /**
     * Picked by uploadType - 1; while uploadType is still 0 the general upload failure text is sent.
     */
    private String[] failMessages;
    /**
     * Only set inside startUpload. Until then it stays 0.
     */
    private int uploadType;

    /**
     * The failure texts are read here, on the caller's thread, so the array is ready before run
     * starts.
     */
    public HeadImageUploader(User user, Upload upload, boolean isUploadUser, Context context) {
        super();
        this.context = context;
        this.user = user;
        this.upload = upload;
        this.tokenProvider = new RequestParams(context);
        this.isUploadUser = isUploadUser;
        failMessages = context.getResources().getStringArray(R.array.upload_head_pic_faild);
    }

    @Override
    public void run() {
        // The thread was built without a Runnable, so super.run() does nothing and startUpload
        // does the work.
        super.run();
        startUpload();
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        // Each early exit up to the server-params checks happens while uploadType is still 0, so
        // the broadcast carries the general upload failure text.
        if (upload == null || user == null) {
            sendFailureBroadcast();
            return;
        }

        if (upload.getSucDatas() == null) {
            sendFailureBroadcast();
            return;
        }
        if (upload.getSucDatas().isEmpty()) {
            sendFailureBroadcast();
            return;
        }
        // Server params are keyed by the current identity's org, as they were stored. A missing
        // record or an empty id stops the upload before any request is made.
        ServerParamas params = RoleHandler.getInstance(context, user).getServerParams(user);
        if (params == null) {
            context.sendBroadcast(new Intent(AppConstants.ftpParamsUnavailableAction));
            sendFailureBroadcast();
            return;
        }
        if (TextUtils.isEmpty(params.getId())) {
            context.sendBroadcast(new Intent(AppConstants.ftpParamsUnavailableAction));
            sendFailureBroadcast();
            return;
        }
        // For a remote path of a/b and a first file x.jpg, head is a/b/x.jpg; only the first
        // successful file is used.
        String head = upload.getRemotePath() + "/" + StorageManager.getInstance(context).getFileName(upload.getSucDatas().get(0));
        String ftpId = params.getId();
        if (isUploadUser) {
            String pid = UserDao.getPersonId(user);
            // For the user's own head, uploadType takes the user type itself. A type of 2 or 4
            // later updates the employee, and 3 updates the guardian.
            uploadType = user.getUserType();
            uploadUserHead(pid, head, user.getUserType(), ftpId);
        } else {
            // Otherwise the picture belongs to what the user type points at: type 3 the current
            // student, 2 the current class, 4 the current kindergarten.
            if (user.getUserType() == 3) {
                Student currentStudent = StudentDao.getCurrentStudent(context, user);
                if (currentStudent == null) {
                    sendFailureBroadcast();
                    return;
                }
                // Set only after the student is found, so a missing student still reports the
                // general failure text.
                uploadType = 1;
                String pid = currentStudent.getPersonId();
                uploadUserHead(pid, head, uploadType, ftpId);
            } else if (user.getUserType() == 2) {
                com.lanmerex.wosbblibrary.app.beans.Class currentClass = ClassDao.getCurrentClass(context, user);
                // Set before the null check, so a missing class reports failMessages[4], the entry
                // for uploadType 5.
                uploadType = 5;
                if (currentClass == null) {
                    sendFailureBroadcast();
                    return;
                }
                uploadClassLogo(currentClass.getClassId(), ftpId, head);

            } else if (user.getUserType() == 4) {
                Kindergarten currentKindegarten = KindergartenDao.getCurrentKindergarten(context, user);
                // Likewise a missing kindergarten reports failMessages[5].
                uploadType = 6;
                if (currentKindegarten == null) {
                    sendFailureBroadcast();
                    return;
                }
                uploadResource(currentKindegarten.getKinderagartenId(), head, "schoolLogo", ftpId);
            }
        }
    }

    /**
     * 更新用户头像
     */
    private void uploadUserHead(String pid, String head, int user_type, String ftpId) {
        // Params are built from the user's type even when the picture is a student's.
        String params = tokenProvider.buildParamsJson(user.getUserType());
        try {
            // execute() blocks this thread until the response arrives, and an IOException is
            // reported as NETWORK_ERROR.
            Response<MobileMsg> res = ApiClient.getApi(context).updateUserHead(pid, ftpId, user_type, head, params).execute();
            ResponseParser<String> parser = new ResponseParser<String>();
            parser.parseObjectResponse(res, context, String.class, new ResponseParser.ResultCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // Here the value stored is the string the server returns, while the class and
                    // kindergarten paths store the head they sent.
                    saveUploadedHead(result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    sendErrorBroadcast(errorCode);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorBroadcast(ResultCodes.NETWORK_ERROR);
        }
    }

    /**
     * 更新班级头像
     */
    private void uploadClassLogo(String classId, String ftpId, final String head) {
        String params = tokenProvider.buildParamsJson(user.getUserType());
        try {
            Response<MobileMsg> res = ApiClient.getApi(context).updateClassLogo(classId, ftpId, head, params).execute();
            ResponseParser<String> resultParser = new ResponseParser<String>();
            resultParser.parseObjectResponse(res, context, String.class, new ResponseParser.ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    saveUploadedHead(head);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    sendErrorBroadcast(errorCode);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorBroadcast(ResultCodes.NETWORK_ERROR);
        }
    }

    /**
     * 更新幼儿园的头像
     */
    private void uploadResource(String oId, final String head, String resType, String ftpId) {
        String params = this.tokenProvider.buildParamsJson(user.getUserType());
        try {
            Response<MobileMsg> res = ApiClient.getApi(context).updateOrgInfo(oId, head, "8", resType, ftpId, params).execute();
            ResponseParser<String> resultParser = new ResponseParser<String>();
            resultParser.parseObjectResponse(res, context, String.class, new ResponseParser.ResultCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    saveUploadedHead(head);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    sendErrorBroadcast(errorCode);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorBroadcast(ResultCodes.NETWORK_ERROR);
        }
    }

    /**
     * Used for checks that fail before or without an API call. It sends code UPLOAD_FAILED with
     * the text failMessages[uploadType - 1], or the general text when uploadType is 0.
     */
    private void sendFailureBroadcast() {
        // MessageControllerReceiver reads only msgType, msg and isUploadUser from this intent.
        Intent intent = new Intent(AppConstants.uploadHeadPicAction);
        intent.putExtra("type", uploadType);
        intent.putExtra("msgType", 2);
        intent.putExtra("msg", uploadType > 0 ? failMessages[uploadType - 1] : context.getString(R.string.upload_faild));
        intent.putExtra("code", ResultCodes.UPLOAD_FAILED);
        intent.putExtra("isUploadUser", isUploadUser);
        context.sendBroadcast(intent);
    }

    /**
     * Reports a server or network error with its code. The text is always failMessages[uploadType
     * - 1], so with uploadType 5 it is failMessages[4].
     */
    private void sendErrorBroadcast(int errorCode) {
        Intent intent = new Intent(AppConstants.uploadHeadPicAction);
        intent.putExtra("type", uploadType);
        intent.putExtra("msg", failMessages[uploadType - 1]);
        intent.putExtra("code", errorCode);
        intent.putExtra("msgType", 2);
        intent.putExtra("isUploadUser", isUploadUser);
        context.sendBroadcast(intent);
    }

    /**
     * 保存上传后的头像url
     */
    private void saveUploadedHead(String head) {
        // An empty head ends here without saving or broadcasting.
        if (TextUtils.isEmpty(head)) {
            return;
        }
        Logger.logDebug("return head:" + head);
        Logger.logDebug("return type:" + uploadType);
        // uploadType picks the object: 6 kindergarten logo, 5 class logo, 1 student head, 2 or 4
        // employee head, 3 guardian head. Only the employee and guardian hang off the user itself.
        if (uploadType == 6) {
            Kindergarten k = KindergartenDao.getCurrentKindergarten(context, user);
            if (k != null) {
                k.setLogo(head);
            }
        } else if (uploadType == 5) {
            com.lanmerex.wosbblibrary.app.beans.Class mClass = ClassDao.getCurrentClass(context, user);
            if (mClass != null) {
                mClass.setLogo(head);
            }
        } else if (uploadType == 1) {
            Student student = StudentDao.getCurrentStudent(context, user);
            if (student != null) {
                student.setHeadImg(head);
            }
        } else if (uploadType == 4 || uploadType == 2) {
            Employee employee = user.getEmployee();
            if (employee != null) {
                employee.setHeadImg(head);
            }
        } else if (uploadType == 3) {
            Guardian parent = user.getGuardian();
            if (parent != null) {
                parent.setHeadImg(head);
                Logger.logInfo("save user:" + JSON.toJSONString(parent));
            }
        }
        // Only the user is passed to UserDao; the kindergarten, class and student objects are
        // changed in memory as their DAOs returned them.
        UserDao.saveOrUpdate(context, user);
        Intent intent = new Intent(AppConstants.uploadHeadPicAction);
        intent.putExtra("type", uploadType);
        intent.putExtra("msg", context.getString(R.string.update_head_suc));
        // msgType 1 makes MessageControllerReceiver show the text and send a refresh for the user
        // or role head.
        intent.putExtra("msgType", 1);
        intent.putExtra("isUploadUser", isUploadUser);
        context.sendBroadcast(intent);
    }

}
