/*
 * Wraps an AMap location client set up for a single battery-saving fix with address lookup and no
 * mock locations. The constructor builds the client and attaches the listener, so results arrive
 * on that listener after startLocation. stopLocation calls onDestroy, which releases the client
 * rather than pausing it.
 */
package com.lanmerex.wosbblibrary.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper
{
   public AMapLocationClient locationClient = null;
   public AMapLocationClientOption clientOption = null;
   public Context context;
   public AMapLocationListener listener;

   public LocationHelper(Context context, AMapLocationListener locationListener)
   {
      this.context = context;
      this.listener = locationListener;
      setupClient();
   }

   private void setupClient()
   {

      locationClient = new AMapLocationClient(context);

      locationClient.setLocationListener(listener);

      clientOption = new AMapLocationClientOption();
      clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
      clientOption.setNeedAddress(true);
      // Once mode asks for a single fix; the 2000 ms interval belongs to continuous mode.
      clientOption.setOnceLocation(true);
      clientOption.setWifiActiveScan(true);
      clientOption.setMockEnable(false);
      clientOption.setInterval(2000);

      locationClient.setLocationOption(clientOption);

   }

   public void startLocation()
   {
      locationClient.startLocation();
   }

   public void stopLocation()
   {
      locationClient.onDestroy();
   }
}
