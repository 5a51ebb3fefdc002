/*
 * Writes a video frame as a JPEG thumbnail and records its path in the database. saveCameraThumb
 * writes the file first. Only if that succeeds does it build a CameraInfo, remove the file named
 * in the previous record through deleteThumbFile, and then save or update the record. The result
 * is the DAO's status.
 */
package com.lanmerex.wosbblibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanmerex.wosbblibrary.app.beans.CameraInfo;
import com.lanmerex.wosbblibrary.app.db.CameraInfoDao;

import java.io.File;

public class CameraInfoSaver
{
   public static int saveCameraThumb(Context context, String cameraId, String cameraPath, int type, Bitmap videoFrame)
   {
      // Stays -1 when either string is empty or the JPEG write fails; otherwise it takes the value
      // returned by saveOrUpdate.
      int nStatus = -1;
      if (!TextUtils.isEmpty(cameraId) && !TextUtils.isEmpty(cameraPath))
      {
         boolean saved =
               BitmapSaver.saveJpegSafely(videoFrame, cameraPath, 40);
         Logger.logDebug("save bitmap to file:" + saved + ",path:" + cameraPath);
         if (saved)
         {
            CameraInfo cameraInfo = new CameraInfo();
            cameraInfo.setCameraId(cameraId);
            cameraInfo.setTumbPath(cameraPath);
            cameraInfo.setType(type);
            // The old thumbnail file is looked up and deleted before the record is overwritten,
            // unless it is the file just written at the same path.
            boolean thumbFileSuccess = deleteThumbFile(CameraInfoDao.getInstance(context).findByCameraId(cameraId), cameraPath);
            Logger.logDebug("delete thumb file:" + thumbFileSuccess);
            // 重新保存新的视频缩略图路径
            nStatus = CameraInfoDao.getInstance(context).saveOrUpdate(cameraInfo);
            Logger.logDebug("save camerainfo to db:" + nStatus + ",cameraInfo:" + cameraInfo.toString());
         }
      }
      return nStatus;
   }

   /**
    * True only when an old record exists, its path is non-empty and differs from keptPath, the
    * file exists, and File.delete succeeds; false in every other case, including when there was
    * nothing to delete.
    */
   private static boolean deleteThumbFile(CameraInfo oldInfo, String keptPath)
   {
      boolean deleted = false;
      if (oldInfo != null)
      {
         String thumbPath = oldInfo.getTumbPath();
         if (!TextUtils.isEmpty(thumbPath) && !thumbPath.equals(keptPath))
         {
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists())
            {
               deleted = thumbFile.delete();
            }
         }
      }
      return deleted;
   }
}
