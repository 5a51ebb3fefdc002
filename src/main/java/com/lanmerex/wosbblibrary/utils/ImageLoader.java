package com.lanmerex.wosbblibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lanmerex.wosbblibrary.R;

public class ImageLoader
{
   /**
    * Shared prefix for relative paths, concatenated as is, e.g. "P/" plus "a.jpg" gives "P/a.jpg",
    * so it must carry any separator the relative paths lack; it starts empty, so relative loads
    * need it set first.
    */
   public static String basePath = "";

   public static void loadRoundByAbsolutePath(Context context, String imageUrl, ImageView targetView)
   {
      Logger.logDebug("loadImageRoundByAbsolutePath path:" + imageUrl);
      // fit() resizes to the view's measured bounds and centerCrop fills them before the round
      // transform runs.
      Picasso.with(context).load(imageUrl).fit().centerCrop().transform(new RoundTransform(1000, 0))
            .placeholder(R.drawable.ic_head_default).error(R.drawable.ic_head_default).into(targetView);
   }

   public static void loadRoundByRelativePath(Context context, String imageUrl, ImageView targetView)
   {
      imageUrl = basePath + imageUrl;
      Logger.logDebug("loadImageRoundByRelativePath path:" + imageUrl);
      Picasso.with(context).load(imageUrl).fit().centerCrop().transform(new RoundTransform(1000, 0))
            .placeholder(R.drawable.ic_head_default).error(R.drawable.ic_head_default).into(targetView);
   }

   public static void loadRound(Context context, String imageUrl, ImageView targetView)
   {
      // A null or empty URL makes no request, so the view keeps whatever it showed before.
      if (!TextUtils.isEmpty(imageUrl))
      {
         Logger.logDebug("loadImageRound path:" + imageUrl);
         if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))
         {
            loadRoundByAbsolutePath(context, imageUrl, targetView);
         }
         else
         {
            loadRoundByRelativePath(context, imageUrl, targetView);
         }
      }
   }

   public static void loadImage(Context context, String imageUrl, ImageView targetView)
   {
      if (!TextUtils.isEmpty(imageUrl))
      {
         Logger.logDebug("loadImageRound path:" + imageUrl);
         if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))
         {
            loadImageByAbsolutePath(context, imageUrl, targetView);
         }
         else
         {
            loadImageByRelativePath(context, imageUrl, targetView);
         }
      }
   }

   /**
    * Routes to the placeholder loaders, which apply no crop or round transform; the given resource
    * is the placeholder, the error image, and the image set directly when the URL is empty.
    */
   public static void loadRoundWithPlaceholder(Context context, String imageUrl, int placeHolderId,
         ImageView targetView)
   {
      if (!TextUtils.isEmpty(imageUrl))
      {
         Logger.logDebug("loadImageRound path:" + imageUrl);
         if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))
         {
            loadImageByAbsolutePathWithPlaceholder(context, imageUrl, placeHolderId, targetView);
         }
         else
         {
            loadImageByRelativePathWithPlaceholder(context, imageUrl, placeHolderId, targetView);
         }
      }
      else
      {
         // Without a URL no request is made and the placeholder is shown right away.
         targetView.setImageResource(placeHolderId);
      }
   }

   public static void loadImageByAbsolutePath(Context context, String imageUrl, ImageView targetView)
   {
      Logger.logDebug("loadImageByAbsolutePath path:" + imageUrl);
      Picasso.with(context).load(imageUrl).into(targetView);
   }

   public static void loadImageByRelativePath(Context context, String imageUrl, ImageView targetView)
   {
      imageUrl = basePath + imageUrl;
      Logger.logDebug("loadImageByRelativePath path:" + imageUrl);
      Picasso.with(context).load(imageUrl).into(targetView);
   }

   public static void loadImageByAbsolutePathWithPlaceholder(Context context, String imageUrl,
         int placeHolderId, ImageView targetView)
   {
      Logger.logDebug("loadImageByAbsolutePath path:" + imageUrl);
      // The same resource serves as placeholder and error image, so a failed load leaves the
      // placeholder visible.
      Picasso.with(context).load(imageUrl).placeholder(placeHolderId).error(placeHolderId).into(targetView);
   }

   public static void loadImageByRelativePathWithPlaceholder(Context context, String imageUrl,
         int placeHolderId, ImageView targetView)
   {
      imageUrl = basePath + imageUrl;
      Logger.logDebug("loadImageByRelativePath path:" + imageUrl);
      Picasso.with(context).load(imageUrl).placeholder(placeHolderId).error(placeHolderId).into(targetView);
   }
}
