/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.app.TakePhotoImpl: does the work over Android
 * intents (camera capture with EXTRA_OUTPUT, ACTION_GET_CONTENT for the gallery) and returns real
 * files: picked images are copied out of their content Uris, cropped and compressed here.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each start method keeps its pending request in fields, saved and restored through
 * onSaveInstanceState and onCreate, then starts an intent under its own request code.
 * onActivityResult turns a capture, crop or pick result into files and compresses each one when a
 * CompressConfig was given. It reports one TResult to the listener, calls takeCancel when the
 * result is not RESULT_OK, or calls takeFail on an IOException.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_CAPTURE = 0x7A01;
    private static final int REQUEST_PICK = 0x7A02;
    private static final int REQUEST_PICK_CROP = 0x7A03;

    private final Activity activity;
    private final TakeResultListener listener;
    /** 以下为等待中的请求，随 Bundle 保存 */
    private Uri outPutUri;
    private int limit;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outPutUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 自带 ClipData，系统就不再把文件 Uri 换成媒体库的 Uri，相机直接写到这个文件
        intent.setClipData(ClipData.newRawUri("", outPutUri));
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        activity.startActivityForResult(galleryIntent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1), REQUEST_PICK);
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        activity.startActivityForResult(galleryIntent(), REQUEST_PICK_CROP);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored in this stub, so no progress dialog shows during
        // compression, whereas TakePhoto shows one when it is true.
        this.compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            limit = savedInstanceState.getInt("limit");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
            takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takePhotoOptions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putInt("limit", limit);
        outState.putSerializable("cropOptions", cropOptions);
        outState.putSerializable("compressConfig", compressConfig);
        outState.putSerializable("takePhotoOptions", takePhotoOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK && requestCode != REQUEST_PICK_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        try {
            List<File> files = new ArrayList<>();
            if (requestCode == REQUEST_CAPTURE) {
                files.add(new File(outPutUri.getPath()));
            } else if (requestCode == REQUEST_PICK_CROP) {
                files.add(crop(data.getData()));
            } else {
                for (Uri uri : pickedUris(data)) {
                    files.add(copy(uri));
                }
            }
            for (File file : files) {
                images.add(new TImage(file.getPath(), compressConfig == null ? null : compress(file)));
            }
        } catch (IOException e) {
            listener.takeFail(new TResult(images), e.getMessage());
            return;
        }
        listener.takeSuccess(new TResult(images));
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** 选中的图片，多选时最多 limit 张 */
    private List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip == null) {
            uris.add(data.getData());
        } else {
            for (int i = 0; i < clip.getItemCount() && i < limit; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        }
        return uris;
    }

    /** 把图片内容复制成缓存目录里的文件 */
    private File copy(Uri uri) throws IOException {
        File file = newCacheFile("pick_");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /** 按宽高比取图片正中最大的一块，写到 outPutUri 指向的文件 */
    private File crop(Uri uri) throws IOException {
        // The crop is the largest centered area of the given aspect ratio, chosen without asking
        // the user, unlike TakePhoto, which opens a crop screen for the user to adjust.
        Bitmap source = decode(uri, compressConfig == null ? Integer.MAX_VALUE : compressConfig.getMaxPixel());
        int width = source.getWidth();
        int height = source.getHeight();
        float ratio = (float) cropOptions.getAspectX() / cropOptions.getAspectY();
        int cropWidth = Math.min(width, Math.round(height * ratio));
        int cropHeight = Math.min(height, Math.round(cropWidth / ratio));
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        File file = new File(outPutUri.getPath());
        save(encode(cropped, 100), file);
        return file;
    }

    /**
     * 缩到长边不超过 maxPixel，按需转正，再降低 JPEG 质量直到不超过 maxSize。
     * reserveRaw 时写到缓存目录的新文件，否则覆盖原文件。返回压缩后的文件路径
     */
    private String compress(File source) throws IOException {
        int maxPixel = compressConfig.getMaxPixel();
        Bitmap bitmap = decode(Uri.fromFile(source), maxPixel);
        float scale = Math.min(1f, (float) maxPixel / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        if (takePhotoOptions != null && takePhotoOptions.isCorrectImage()) {
            matrix.postRotate(exifRotation(source));
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int quality = 90;
        ByteArrayOutputStream bytes = encode(bitmap, quality);
        while (bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes = encode(bitmap, quality);
        }
        File target = compressConfig.isEnableReserveRaw() ? newCacheFile("compress_") : source;
        save(bytes, target);
        return target.getPath();
    }

    private static int exifRotation(File file) throws IOException {
        switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** 以 2 的幂缩小解码，长边仍不小于 maxPixel */
    private Bitmap decode(Uri uri, int maxPixel) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        read(uri, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = read(uri, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片 " + uri);
        }
        return bitmap;
    }

    private Bitmap read(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static ByteArrayOutputStream encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        return bytes;
    }

    private static void save(ByteArrayOutputStream bytes, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
    }

    private File newCacheFile(String prefix) {
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        return new File(dir, prefix + System.nanoTime() + ".jpg");
    }
}
