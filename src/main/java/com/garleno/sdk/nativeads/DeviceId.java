/*
 * Looks up the advertising id by reflection on a background task and caches it in static fields.
 * getAdvertisingIdSync is synchronized, so only one lookup runs at a time. It starts the task,
 * waits on its result with a timeout and stores any non-null result. The task's onPostExecute also
 * stores the id and marks it assigned, after which later calls return the cached value without
 * another lookup.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class DeviceId {
   /**
    * Returned unchanged whenever no lookup has produced an id; volatile so a value written by
    * onPostExecute on the main thread is seen by callers on other threads.
    */
   private static volatile String advertisingId = "00000000-0000-0000-0000-000000000000";
   /**
    * Set in onPostExecute even when the lookup returned null, so a failed reflection lookup is not
    * retried; a timeout or interruption in get leaves it false and the next call tries again.
    */
   private static volatile boolean isAdvertisingIdAssigned = false;

   private DeviceId() {
   }

   /**
    * Blocks for up to 100 seconds waiting on a background lookup and returns the id it found. The
    * assigned flag is set in onPostExecute, which runs on the main thread, so calling this from the
    * main thread waits out the full timeout.
    */
   public static synchronized String getAdvertisingIdSync(final Context context) {
      if(!isAdvertisingIdAssigned) {
         try {
            AsyncTask task = new AsyncTask<Void, Void, String>() {
               protected String doInBackground(Void... params) {
                  try {
                     Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                     Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", new Class[]{Context.class});
                     Object adIdInfo = getAdvertisingIdInfoMethod.invoke(null, new Object[]{context});
                     Method getId = adIdInfo.getClass().getDeclaredMethod("getId", new Class[0]);
                     return (String)getId.invoke(adIdInfo, new Object[0]);
                  } catch (Exception e) {
                     Log.e("GarleNo-SDK-Native", "Failed getting advertising id. Will not attempt again,", e);
                     return null;
                  }
               }

               protected void onPostExecute(String fetchedId) {
                  if(fetchedId != null) {
                     DeviceId.advertisingId = fetchedId;
                  }

                  DeviceId.isAdvertisingIdAssigned = true;
               }
            };
            Object id = task.execute(new Void[0]).get(100000L, TimeUnit.MILLISECONDS);
            if(id != null) {
               advertisingId = (String)id;
            }
         } catch (Exception e) {
            Log.e("GarleNo-SDK-Native", "Failed getting advertising id. Will attempt again on next call.", e);
         }
      }

      return advertisingId;
   }
}
