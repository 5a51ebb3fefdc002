/*
 * Groups stateless static helpers for screen size, the clipboard, the app's own version, null-safe
 * text display, phone and password checks, dial and SMS screens, timestamps and unique names.
 * Several methods only forward to another, such as setTextView and setTextSafely to setText, so
 * their behaviour changes together.
 */
package com.lanmerex.wosbblibrary.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;

import com.yixia.camera.util.StringUtils;

import java.util.UUID;

/**
 * 屏幕、版本、文本显示、输入校验和拨号短信等静态工具
 */
public class ScreenUtils {

    /** {宽, 高}，单位像素 */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height, both in the current orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** 复制到剪贴板 */
    public static void copyText(CharSequence text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the text is used.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 本应用自己的包总是存在
            throw new IllegalStateException(e);
        }
    }

    /** 设置文本，null 显示为空 */
    public static void setText(TextView view, String text) {
        view.setText(StringUtils.nullToEmpty(text));
    }

    public static void setTextView(TextView view, String text) {
        setText(view, text);
    }

    public static void setTextSafely(TextView view, String text) {
        setText(view, text);
    }

    /** 设置输入框文本，光标放到末尾 */
    public static void setEditText(EditText edit, String text) {
        setText(edit, text);
        // The selection is set after setText, since the new length is only known then; for
        // example, 5 characters put the cursor at 5.
        edit.setSelection(edit.length());
    }

    /** 填入完整的手机号（不打码，之后会原样提交） */
    public static void setPhoneText(EditText edit, String phone) {
        setEditText(edit, phone);
    }

    public static void setContentText(EditText edit, String content) {
        setEditText(edit, content);
    }

    /** 大陆手机号：1 开头的 11 位数字 */
    public static boolean isValidPhone(String phone) {
        // A null phone throws NullPointerException. The pattern must match the whole string, so
        // spaces or a +86 prefix fail.
        return phone.matches("1\\d{10}");
    }

    /** 密码须为 6 到 16 位，不符合时为 true */
    public static boolean isInvalidPassword(CharSequence password) {
        // Length counts chars: 6 and 16 pass, while 5 or 17 return true.
        return password.length() < 6 || password.length() > 16;
    }

    /** 打开拨号界面并填好号码 */
    public static void dialNumber(CharSequence number, Activity activity) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void callPhone(String mobile, Activity activity) {
        dialNumber(mobile, activity);
    }

    /** 打开短信编辑界面，收件人为 mobile */
    public static void sendSms(String mobile, Activity activity) {
        // The smsto: scheme opens a messaging app with the recipient already set.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile)));
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 不会重复的文件名 */
    public static String uniquePrefix() {
        // A random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }
}
