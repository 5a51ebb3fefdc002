/*
 * Stand-in for TakePhoto 4.x (com.jph.takephoto), the photo capture/pick library: only the members
 * this project calls, working over Android's camera and document-picker intents.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

/**
 * 拍照/选图入口，结果交给 {@link TakeResultListener}
 */
public interface TakePhoto {

    /** 拍照，照片写到 outPutUri 指向的文件 */
    void onPickFromCapture(Uri outPutUri);

    /** 从相册选 limit 张以内的图片 */
    void onPickMultiple(int limit);

    /** 从相册选一张，按 options 的宽高比居中裁剪后写到 outPutUri 指向的文件 */
    void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options);

    /** 之后的结果都按 config 压缩（压缩在调用线程完成，showCompressDialog 不显示进度） */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    /** 恢复等待中的请求 */
    void onCreate(Bundle savedInstanceState);

    /** 保存等待中的请求 */
    void onSaveInstanceState(Bundle outState);

    /** 只处理自己发出的请求码 */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
