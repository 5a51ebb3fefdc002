package com.videogo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A plain stand-in of the EZ cloud camera SDK's helpers. Toasts are posted to the main thread, as
 * callers also call them from worker threads.
 */
public class Utils {
    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /** The app keeps the SDK's camera id as it is. */
    public static String getCameraId(String cameraId) {
        return cameraId;
    }
}
