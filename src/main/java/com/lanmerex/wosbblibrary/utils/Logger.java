/*
 * Static logger gated by a global flag. Each log method captures a stack trace, and recordCaller
 * stores the calling frame in static fields. formatMessage and the Log call then read those
 * fields, using the caller's file name as the Android tag and "[method:line]" as the message
 * prefix, so recordCaller must run first.
 */
package com.lanmerex.wosbblibrary.utils;

import android.util.Log;

public class Logger
{

   /**
    * Defaults to false, so nothing is logged until setEnabled(true) is called.
    */
   static boolean enabled;

   static String callerFile;
   static String callerMethod;
   static int callerLine;

   public static void setEnabled(boolean state)
   {
      enabled = state;
   }

   public static boolean isEnabled()
   {
      return enabled;
   }

   private static String formatMessage(String msg)
   {
      StringBuffer sb = new StringBuffer();
      sb.append("[");
      sb.append(callerMethod);
      sb.append(":");
      sb.append(callerLine);
      sb.append("]");
      sb.append(msg);
      return sb.toString();
   }

   /**
    * Index 0 is the log method where the Throwable was created and index 1 is its caller, so this
    * must be called directly from a public log method; any extra helper in between would record
    * the wrong frame.
    */
   private static void recordCaller(StackTraceElement[] stacks)
   {
      callerFile = stacks[1].getFileName();
      callerMethod = stacks[1].getMethodName();
      callerLine = stacks[1].getLineNumber();

   }

   public static void logError(String msg)
   {
      if (!isEnabled())
      {
         return;
      }
      recordCaller(new Throwable().getStackTrace());
      msg = formatMessage(msg);
      Log.e(callerFile, msg);
   }

   public static void logInfo(String msg)
   {
      if (!isEnabled())
      {
         return;
      }
      recordCaller(new Throwable().getStackTrace());
      msg = formatMessage(msg);
      Log.i(callerFile, msg);
   }

   public static void logDebug(String msg)
   {
      if (!isEnabled())
      {
         return;
      }
      recordCaller(new Throwable().getStackTrace());
      msg = formatMessage(msg);
      Log.d(callerFile, msg);
   }

   public static void logVerbose(String msg)
   {
      if (!isEnabled())
      {
         return;
      }
      recordCaller(new Throwable().getStackTrace());
      msg = formatMessage(msg);
      Log.v(callerFile, msg);
   }

   public static void logWarn(String msg)
   {
      if (!isEnabled())
      {
         return;
      }
      recordCaller(new Throwable().getStackTrace());
      msg = formatMessage(msg);
      Log.w(callerFile, msg);
   }
}
