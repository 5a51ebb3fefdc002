/*
 * Shows toasts. showToast, showToastRes and showLongToast share one static Toast: the first call
 * creates it, fixing its context and duration, and later calls only replace its text and show it
 * again. showToastWithFallback creates a fresh toast each time, preferring the remote message over
 * a resource id.
 */
package com.lanmerex.wosbblibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils
{
   private static Toast toast;

   public static void showToast(Context context, CharSequence content)
   {
      if (toast == null)
      {
         toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
      }
      else
      {
         toast.setText(content);
      }
      toast.show();
   }

   public static void showToastWithFallback(Context context, String remoteErrMsg, int fallbackResId)
   {
      if (TextUtils.isEmpty(remoteErrMsg))
      {
         // A zero id means no fallback, so nothing is shown.
         if (fallbackResId != 0)
         {
            Toast.makeText(context, fallbackResId, Toast.LENGTH_SHORT).show();
         }
      }
      else
      {
         Toast.makeText(context, remoteErrMsg, Toast.LENGTH_SHORT).show();
      }
   }

   public static void showToastRes(Context context, int contentRes)
   {
      if (toast == null)
      {
         toast = Toast.makeText(context, contentRes, Toast.LENGTH_SHORT);
      }
      else
      {
         toast.setText(contentRes);
      }
      toast.show();
   }

   public static void showLongToast(Context context, CharSequence content)
   {
      if (toast == null)
      {
         // The LONG duration applies only if this call creates the shared toast; otherwise the
         // existing toast keeps its duration.
         toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
      }
      else
      {
         toast.setText(content);
      }
      toast.show();
   }
}
