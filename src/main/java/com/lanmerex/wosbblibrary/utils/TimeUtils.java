/*
 * Formats the current time with a SimpleDateFormat pattern in Locale.CHINA, and gives whole
 * seconds between millisecond timestamps.
 */
package com.lanmerex.wosbblibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils
{

   public static String formatNow(String pattern)
   {
      Date dt = new Date();
      SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
      return sdf.format(dt);
   }

   public static long diffSeconds(long currentTime, long startTime)
   {
      // Truncates toward zero, e.g. 2999 ms gives 2.
      return (currentTime - startTime) / 1000;
   }
}
