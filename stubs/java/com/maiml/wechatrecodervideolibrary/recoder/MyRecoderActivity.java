/*
 * Stand-in for the recorder library's screen com.maiml.wechatrecodervideolibrary.recoder.MyRecoderActivity:
 * a plain stand-in that "records" by writing a small video file (an MP4 file-type header) into the
 * app's cache folder and returns RESULT_OK with its path in the String extra "video_path".
 */
package com.maiml.wechatrecodervideolibrary.recoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.maiml.wechatrecodervideolibrary.recoder.b.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyRecoderActivity extends Activity {
    /** MP4 的 ftyp 盒：isom 品牌 */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    /** 打开录像界面，结果以 requestCode 回到 activity */
    public static void b(Activity activity, a_2 options, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MyRecoderActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File video = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(VIDEO);
            setResult(RESULT_OK, new Intent().putExtra("video_path", video.getPath()));
        } catch (IOException e) {
            // 写不出文件即按取消录像返回
            e.printStackTrace();
        }
        finish();
    }
}
