package com.lanmerex.wosbblibrary.app.config;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * App-wide settings and the broadcast actions the app sends to itself.
 */
public class AppConstants {
    /**
     * Root of the API server, ending with '/'; read once, when the API client is first built.
     * Set it with the system property lanmerex.baseUrl.
     */
    public static String baseUrl = System.getProperty("lanmerex.baseUrl", "http://127.0.0.1:8080/");

    /** Cleared when the login screen is reached. */
    public static boolean autoLoginEnabled = true;
    /** Set once the main screen has started. */
    public static boolean mainLaunched;
    /** User type sent with the forgot-password SMS request (2 = teacher). */
    public static int forgetPwdUserType = 2;

    /**
     * Not final, so it may be reassigned. Read it where it is used instead of copying it.
     */
    public static class MenuIds {
        /** limitId of the class-circle page: it gets the "+" menu and is reloaded after a release. */
        public static String menuId = "MNU_23_001";
    }

    /**
     * Receivers match these actions by exact string, so a rename must change sender and receiver
     * together.
     */
    public static final String uploadPrepareAction = "com.lanmerex.action.UPLOAD_PREPARE";
    public static final String uploadProgressAction = "com.lanmerex.action.UPLOAD_PROGRESS";
    public static final String uploadFailedAction = "com.lanmerex.action.UPLOAD_FAILED";
    public static final String uploadSuccessAction = "com.lanmerex.action.UPLOAD_SUCCESS";
    public static final String uploadCompleteAction = "com.lanmerex.action.UPLOAD_COMPLETE";
    public static final String uploadFinishAction = "com.lanmerex.action.UPLOAD_FINISH";
    public static final String uploadHeadPicAction = "com.lanmerex.action.UPLOAD_HEAD_PIC";
    public static final String ftpParamsUnavailableAction = "com.lanmerex.action.FTP_PARAMS_UNAVAILABLE";
    public static final String refreshUserHeadAction = "com.lanmerex.action.REFRESH_USER_HEAD";
    public static final String refreshRoleHeadAction = "com.lanmerex.action.REFRESH_ROLE_HEAD";
    public static final String refreshMainProgressDialogAction = "com.lanmerex.action.REFRESH_MAIN_PROGRESS_DIALOG";
    public static final String refreshRoleProgressDialogAction = "com.lanmerex.action.REFRESH_ROLE_PROGRESS_DIALOG";
    public static final String refreshUserInfoErrorAction = "com.lanmerex.action.REFRESH_USER_INFO_ERROR";
    public static final String refreshWebAction = "com.lanmerex.action.REFRESH_WEB";
    public static final String releaseCircleSuccessAction = "com.lanmerex.action.RELEASE_CIRCLE_SUCCESS";
    public static final String releaseCircleFailedAction = "com.lanmerex.action.RELEASE_CIRCLE_FAILED";
    public static final String releaseRecipeSuccessAction = "com.lanmerex.action.RELEASE_RECIPE_SUCCESS";
    public static final String releaseRecipeFailedAction = "com.lanmerex.action.RELEASE_RECIPE_FAILED";
    public static final String circleReleaseAuthFailedAction = "com.lanmerex.action.CIRCLE_RELEASE_AUTH_FAILED";
    public static final String recipeReleaseAuthFailedAction = "com.lanmerex.action.RECIPE_RELEASE_AUTH_FAILED";
    public static final String downloadRunningAction = "com.lanmerex.action.DOWNLOAD_RUNNING";
    public static final String downloadSuccessAction = "com.lanmerex.action.DOWNLOAD_SUCCESS";
    public static final String downloadFailedAction = "com.lanmerex.action.DOWNLOAD_FAILED";
    public static final String installApkAction = "com.lanmerex.action.INSTALL_APK";
    /**
     * Sent by the account screen that skipToAccountLogin opens.
     */
    public static final String goToLoginAction = "com.lanmerex.action.GO_TO_LOGIN";

    /**
     * Identifier of this device, sent with the login and every request: the ANDROID_ID, or a
     * fixed string when the device has none.
     */
    public static String getDeviceId(Context context) {
        // From Android 8 on, ANDROID_ID differs per signing key and user, and a factory reset
        // changes it.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // All devices without an id share this value, so the server sees them as one device.
        return TextUtils.isEmpty(id) ? "unknown-device" : id;
    }
}
