/*
 * Builds folder paths under an app folder on external storage, most of them per role category, and
 * creates each folder if it is absent. It also copies, deletes and names files, and fires APK
 * install and uninstall intents. Most path getters return a path that ends in a separator, so
 * callers can append a file name directly. The category argument indexes RoleTheme.roleNames.
 */
package com.lanmerex.wosbblibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.lanmerex.wosbblibrary.app.config.RoleTheme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageManager
{
   private Context context;

   private static StorageManager instance;

   private StorageManager(Context context)
   {
      this.context = context;
   }

   /**
    * The first call's context is kept and later arguments are ignored.
    */
   public static StorageManager getInstance(Context context)
   {
      if (instance == null)
      {
         instance = new StorageManager(context);
      }
      return instance;
   }

   public String getDcimPath()
   {
      File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
      return file.getPath();
   }

   public String getStoragePath()
   {
      // Returns a separator-terminated path but does not create it; the getters built on it create
      // their own folders with mkdirs, which also creates missing parents.
      return Environment.getExternalStorageDirectory() + File.separator + "lanmerex" + File.separator;

   }

   public String getCategoryPath(int category)
   {
      // e.g. category 0 gives root plus roleNames[0] plus separator; an index outside the array
      // throws ArrayIndexOutOfBoundsException.
      String storagePath = getStoragePath() + RoleTheme.roleNames[category] + File.separator;
      File file = new File(storagePath);
      if (!file.exists())
      {
         file.mkdirs();
      }
      return storagePath;
   }

   public String getLanmerexPublicPath()
   {
      String lanmerexPublicPath = null;
      String dcimPath = getDcimPath();
      // The result is null only when the DCIM path is empty.
      if (!TextUtils.isEmpty(dcimPath))
      {
         lanmerexPublicPath = dcimPath + File.separator + "lanmerex" + File.separator;
         File file = new File(lanmerexPublicPath);
         if (!file.exists())
         {
            file.mkdirs();
         }
      }

      return lanmerexPublicPath;
   }

   public String getCachePath()
   {
      String cachePath = getStoragePath() + "caches" + File.separator;
      File file = new File(cachePath);
      if (!file.exists())
      {
         file.mkdirs();
      }
      return cachePath;
   }

   public String getCategoryCachePath(int category)
   {
      String storagePath = getCategoryPath(category) + "caches" + File.separator;
      File file = new File(storagePath);
      if (!file.exists())
      {
         file.mkdirs();
      }
      return storagePath;
   }

   public String getRelativeVideoDownloadPath(int category)
   {
      String categoryName = RoleTheme.roleNames[category];
      // Unlike getVideoDownloadPath, this has no storage root, so the mkdirs below resolves it
      // against the process working directory.
      String path = "lanmerex" + File.separator + categoryName + File.separator + "video" + File.separator;
      path += "download" + File.separator;
      File file = new File(path);
      if (!file.exists())
      {
         file.mkdirs();
      }
      return path;

   }

   public String getVideoDownloadPath(int category)
   {
      String path = getCategoryPath(category) + "video" + File.separator + "download" + File.separator;
      File file = new File(path);
      if (!file.exists())
      {
         file.mkdirs();
      }
      return path;

   }

   public String getCameraThumbPath(int category)
   {
      String thumbPath =
            getCategoryPath(category) + "camerasonline" + File.separator + "thumb" + File.separator;
      File file = new File(thumbPath);
      if (!file.exists())
      {
         file.mkdirs();
      }
      return thumbPath;
   }

   public boolean deleteFile(String filePath)
   {
      boolean delete = false;
      if (!TextUtils.isEmpty(filePath))
      {
         File file = new File(filePath);
         if (file.exists())
         {
            delete = file.delete();
         }
      }
      return delete;
   }

   public String copyToCache(String source)
   {
      String extension = getFileExtension(source);
      String newFilePath = null;
      if (!TextUtils.isEmpty(extension))
      {
         // The new name is ScreenUtils' unique prefix plus the source's extension with its dot,
         // e.g. ".mp4"; a source without a dot skips the copy and returns null.
         newFilePath = getCachePath() + ScreenUtils.uniquePrefix() + extension;
         Logger.logDebug("copy newpath:" + newFilePath);
         boolean copy = copyFile(source, newFilePath);
         // null tells the caller the copy failed.
         newFilePath = copy ? newFilePath : null;
      }
      return newFilePath;

   }


   public static void installApk(Context context, String apkFile)
   {
      if (apkFile != null && apkFile.length() >= 0)
      {
         Intent i = new Intent();
         // NEW_TASK is required when the context may not be an activity.
         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         i.setAction(Intent.ACTION_VIEW);
         Uri uri = Uri.fromFile(new File(apkFile));
         i.setDataAndType(uri, "application/vnd.android.package-archive");
         context.startActivity(i);
      }
   }

   public static void uninstallApp(Context context, String packageName)
   {
      // The string is parsed as given, so callers pass the full "package:" URI form.
      Uri uri = Uri.parse(packageName);
      Intent i = new Intent(Intent.ACTION_DELETE, uri);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(i);

   }

   //复制文件
   public boolean copyFile(String src,String dest){
      // Returns false on any exception during open or copy; both streams are closed in finally
      // whatever the outcome.
      FileOutputStream fos = null;
      FileInputStream fis = null;
      try {
         File srcFile=new File(src);
         if (!srcFile.exists()) {
            return true;
         }
         fis = new FileInputStream(src);
         fos = new FileOutputStream(dest);
         int addnum=0;
         int count = -1;
         byte[] buf = new byte[1024];
         // Copies in 1 KB chunks, writing exactly the count read; addnum is the running total of
         // bytes copied.
         while((count = fis.read(buf))!=-1)
         {
            addnum+=count;
            System.out.println(addnum);
            fos.write(buf, 0, count);
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
      finally
      {
         if (fis!=null) {
            try {
               fis.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
         if (fos!=null) {
            try {
               fos.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      return true;
   }

    /* 获取文件扩展名 */
   public String getFileExtension(String filePath)
   {
      String extension = "";
      if (!TextUtils.isEmpty(filePath) && filePath.length() > 3 && filePath.contains("."))
      {
         // Returns the text from the last dot, inclusive, e.g. "/a/b.clip.mp4" gives ".mp4"; null,
         // three characters or fewer, or no dot gives "".
         extension = filePath.substring(filePath.lastIndexOf('.'));
      }
      return extension;
   }

   /* 获取文件名 */
   public static String getFileName(String filePath)
   {
      String name = "";
      if (!TextUtils.isEmpty(filePath) && filePath.length() > 3 && filePath.contains("/"))
      {
         // Text after the last '/', e.g. "/x/y/z.jpg" gives "z.jpg"; no '/', or three characters
         // or fewer, gives "".
         name = filePath.substring(filePath.lastIndexOf('/') + 1);
      }
      return name;
   }

   public static String getRelativeUrl(String url)
   {
      String relateUrl = "";
      try
      {
         if (url.length() > 9 && url.contains("http") && url.contains("://"))
         {
            int separator = url.indexOf("/", url.indexOf("://") + 3);
            if (separator != -1)
            {
               relateUrl = url.substring(separator + 1);
            }
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      Logger.logDebug("getRelateUrl result:" + relateUrl);
      return relateUrl;
   }

   public boolean fileExists(String filePath)
   {
      boolean exist = false;
      if (!TextUtils.isEmpty(filePath))
      {
         File file = new File(filePath);
         exist = file.exists();
      }
      return exist;
   }
}
