/*
 * Lets the user take a photo or pick from the album through the TakePhoto library. showPickDialog
 * passes the chosen index and maxCount to startPick. startPick makes a timestamped temp JPEG file,
 * sets compression and options on a lazily created TakePhoto, and starts capture, multi-pick, or
 * single pick with crop. The TakePhoto is wrapped by TakePhotoInvocationHandler, so its calls pass
 * through invoke for permission checks. Results go to the TakeResultListener given at
 * construction.
 */
package com.lanmerex.wosbblibrary.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.app.AlertDialog;
import android.view.View;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhoto.TakeResultListener;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.PermissionManager.TPermissionType;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.lanmerex.wosbblibrary.R;

import java.io.File;

public class PhotoPicker implements InvokeListener
{
   private Activity activity;
   private TakePhoto takePhoto;
   private TakeResultListener resultListener;
   private InvokeParam invokeParam;
   /**
    * Above 1, the album choice switches to multi-select with no crop; 1 or less picks a single
    * file and crops it.
    */
   private int maxCount = 1;

   public PhotoPicker(Activity activity, TakePhoto.TakeResultListener resultListener, int maxCount)
   {
      this.activity = activity;
      this.resultListener = resultListener;
      this.maxCount = maxCount;
   }

   /**
    * The new count stays in effect for later showPickDialog calls.
    */
   public void setMaxCountAndShow(View view, int count)
   {
      this.maxCount = count;
      showPickDialog(view);
   }

   public void showPickDialog(View view)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.select_pic_resource);
      // Item order matters: startPick treats index 0 as camera and index 1 as album.
      String[] items = new String[]{activity.getString(R.string.take_pic), activity.getString(R.string.album),};
      builder.setItems(items, new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();
            // maxCount is read when the item is clicked, not when the dialog was built.
            startPick(maxCount, which);
         }
      });
      builder.show();
   }

   private void startPick(int count, int which)
   {
      // Each pick gets a new file under the external storage "temp" folder, named by the current
      // millisecond time; only the parent folder is created here.
      File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
      if (!file.getParentFile().exists())
      {
         file.getParentFile().mkdirs();
      }
      Uri imageUri = Uri.fromFile(file);
      //设置压缩规则，最大100kb，最大分辨率600
      final TakePhoto takePhoto = getTakePhoto();
      enableCompress(takePhoto);
      configureOptions(takePhoto);
      if (which == 0)
      {
         // The camera path writes to imageUri and requests no crop.
         takePhoto.onPickFromCapture(imageUri);
      }
      else if (which == 1)
      {
         if (count > 1)
         {
            takePhoto.onPickMultiple(count);
         }
         else
         {
            takePhoto.onPickFromDocumentsWithCrop(imageUri, buildCropOptions());
         }
      }
   }

   private void enableCompress(TakePhoto takePhoto)
   {
      // enableReserveRaw(true) keeps the original image alongside the compressed copy.
      CompressConfig config = new CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(600).enableReserveRaw
            (true).create();
      takePhoto.onEnableCompress(config, true);
   }

   private CropOptions buildCropOptions()
   {
      CropOptions.Builder builder = new CropOptions.Builder();
      // Equal aspect values give a square 1:1 crop, and setWithOwnCrop uses the library's own
      // cropper.
      builder.setAspectX(600).setAspectY(600);
      builder.setWithOwnCrop(true);
      return builder.create();
   }

   private void configureOptions(TakePhoto takePhoto)
   {
      TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
      builder.setWithOwnGallery(true);
      builder.setCorrectImage(true);
      takePhoto.setTakePhotoOptions(builder.create());
   }

   /**
    * Created once and cached, so the compression and options set in startPick stay on the same
    * proxy for later picks.
    */
   public TakePhoto getTakePhoto()
   {
      if (takePhoto == null)
      {
         takePhoto =
               (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this.activity, this
                     .resultListener));
      }
      return takePhoto;
   }

   @Override
   public TPermissionType invoke(InvokeParam param)
   {
      // WAIT means the permission request is still pending, so the call is kept for replay; other
      // results are returned without replacing any earlier stored param.
      TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(activity), param.getMethod());
      if (TPermissionType.WAIT.equals(type))
      {
         this.invokeParam = param;
      }
      return type;
   }

   /** The call waiting for a permission result; the activity hands it back to PermissionManager. */
   public InvokeParam getInvokeParam()
   {
      return invokeParam;
   }
}
