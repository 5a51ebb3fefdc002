/*
 * Measures transfer speed since construction, with times in milliseconds, and formats it as whole
 * KB/S or MB/S; it also computes a progress percentage.
 */
package com.lanmerex.wosbblibrary.utils;

public class SpeedMeter
{
   private long startTime;

   public SpeedMeter()
   {
      startTime = System.currentTimeMillis();
   }

   public String formatCurrentSpeed(long bytes)
   {
      return formatSpeed(System.currentTimeMillis(), bytes);
   }

   public String formatSpeed(long currentTime, long bytes)
   {
      String speed = "";
      long seconds = TimeUtils.diffSeconds(currentTime, startTime);
      // Speed is 0 until a whole second has passed, and each division truncates, e.g. 3,145,728
      // bytes over 2 s gives 1,572,864 B/s, then 1536 KB, shown as "1 MB/S".
      long speedValue = seconds > 0 ? (bytes / seconds) : 0;
      speedValue = speedValue / 1024;
      if (speedValue > 1024)
      {
         speed = (speedValue / 1024) + " MB/S";
      }
      else
      {
         speed = speedValue + " KB/S";
      }

      return speed;
   }

   public int getProgressPercent(long total, long transBytes)
   {

      int percent = 0;
      if (total > 0 && transBytes >= 0)
      {
         // Integer division truncates, e.g. 1 of 3 gives 33; a zero or negative total, or negative
         // transBytes, gives 0.
         percent = (int) ((transBytes * 100) / total);
      }
      return percent;
   }


}
