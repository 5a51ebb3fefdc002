/*
 * Writes a Bitmap as a JPEG file, creating any missing parent directories first. quality is passed
 * straight to Bitmap.compress, which takes 0 to 100. saveJpeg returns the written path and throws
 * when the file cannot be opened. saveJpegSafely returns false in that case instead of throwing.
 */
package com.lanmerex.wosbblibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: 图片保存类
 */
public class BitmapSaver {

    public static String saveJpeg(Context context, Bitmap bitmap, String path, int quality) throws FileNotFoundException {
        File p = new File(path);
        // path needs a parent directory component; for a bare file name getParentFile() is null
        // and this line throws.
        if (!p.getParentFile().exists()) {
            p.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(p);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p.getPath();
    }

    public static boolean saveJpegSafely(Bitmap bitmap, String path, int quality) {
        boolean saved = false;

        File p = new File(path);
        if (!p.getParentFile().exists()) {
            p.getParentFile().mkdirs();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(p);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Set once compress returns without throwing; the only false result comes from the
            // file failing to open.
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logWarn("FileNotFoundException");
        } finally {
            // The finally block closes the stream whether or not the write succeeded; out stays
            // null when opening failed.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return saved;
    }
}
