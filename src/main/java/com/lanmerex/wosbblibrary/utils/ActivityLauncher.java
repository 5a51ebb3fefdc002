/*
 * Static helpers that start an activity from a context, either bare or with a Bundle of extras;
 * the user variant builds that Bundle with createUserBundle and then goes through
 * startActivityWithBundle.
 */
package com.lanmerex.wosbblibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanmerex.wosbblibrary.app.beans.User;

public class ActivityLauncher
{

   public static void startActivity(Context context, Class<?> clazz)
   {
      context.startActivity(new Intent(context, clazz));
   }

   public static void startActivityWithBundle(Context context, Class<?> clazz, Bundle bundle)
   {
      Intent intent = new Intent(context, clazz);
      intent.putExtras(bundle);
      context.startActivity(intent);

   }

   public static void startActivityWithUser(Context context, Class<?> clazz, User user)
   {
      Bundle bundle = createUserBundle(user);
      startActivityWithBundle(context, clazz, bundle);
   }

   public static Bundle createUserBundle(User user)
   {
      Bundle bundle = new Bundle();
      // The key is User's simple class name, so the receiving activity must read the Serializable
      // extra back under that same key.
      bundle.putSerializable(User.class.getSimpleName(), user);
      return bundle;
   }
}
