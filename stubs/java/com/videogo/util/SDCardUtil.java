package com.videogo.util;

import android.os.Environment;

/**
 * A plain stand-in of the EZ cloud camera SDK's storage checks, answered from Environment and the
 * external storage directory.
 */
public class SDCardUtil {
    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the external storage. */
    public static long getSDCardRemainSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
