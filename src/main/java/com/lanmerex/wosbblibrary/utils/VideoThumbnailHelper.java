/*
 * Grabs a frame from a video with MediaMetadataRetriever and writes it as a JPEG thumbnail. A
 * bundled default camera image is used when no frame is given. The singleton keeps the first
 * context, which decodes that default image and is passed to BitmapSaver.
 */
package com.lanmerex.wosbblibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.lanmerex.wosbblibrary.R;

import java.io.FileNotFoundException;

public class VideoThumbnailHelper
{
   private static VideoThumbnailHelper instance;
   private Context context;
   private Bitmap defaultBitmap;

   private VideoThumbnailHelper(Context context)
   {
      this.context = context;
   }

   public static VideoThumbnailHelper getInstance(Context context)
   {
      if (instance == null)
      {
         instance = new VideoThumbnailHelper(context);
      }
      return instance;
   }

   /**
    * 获取指定文件的帧
    *
    * @return Bitmap
    */
   public Bitmap getVideoFrame(String url)
   {
      // Returns null when the source cannot be opened or decoded; getFrameAtTime with no argument
      // lets the retriever pick a representative frame.
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      Bitmap bitmap = null;

      try
      {
         retriever.setDataSource(url);
         bitmap = retriever.getFrameAtTime();
      }
      catch (IllegalArgumentException ex)
      {

         ex.printStackTrace();
      }
      catch (RuntimeException ex)
      {
         ex.printStackTrace();
      }
      finally
      {
         try
         {
            // Runs on success and failure alike, so the retriever is always released.
            retriever.release();
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }
      return bitmap;
   }

   private Bitmap getDefaultBitmap()
   {
      // Decoded on first use and cached for later calls.
      if (defaultBitmap == null)
      {
         defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_camera);
      }
      return defaultBitmap;
   }

   public boolean saveThumbnail(Bitmap videoFrame, String thumbnailPath)
   {
      boolean compress = false;

      if (videoFrame == null)
      {
         videoFrame = getDefaultBitmap();
      }

      // An empty path returns false without writing anything.
      if (!TextUtils.isEmpty(thumbnailPath))
      {
         try
         {
            String jpegPath = BitmapSaver.saveJpeg(context, videoFrame, thumbnailPath, 10);
            // Success is assumed unless BitmapSaver throws FileNotFoundException; runtime
            // exceptions propagate to the caller.
            compress = true;
            Logger.logDebug("save thumb path to:" + jpegPath);
         }
         catch (FileNotFoundException e)
         {
            e.printStackTrace();
            Logger.logWarn("compress bitmao faild :FileNotFoundException");
         }
      }
      return compress;
   }
}
