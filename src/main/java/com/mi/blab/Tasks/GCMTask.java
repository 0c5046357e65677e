/*
 * Obtains a Google Cloud Messaging registration id on a background thread, stores it in the
 * default preferences under AppConsts.REGISTRATION_ID and, once an id is obtained, registers the
 * device for the current member. A stored non-empty id is returned at once without contacting the
 * service. When the result is null or empty, onPostExecute schedules a fresh task with tries
 * raised by one, so attempts repeat until an id is stored. The GoogleCloudMessaging instance and
 * the tries counter are static and shared by every task.
 */
package com.mi.blab.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mi.blab.AppConsts;
import com.mi.blab.Consts;
import com.mi.blab.Interfaces.BlabInterface;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

public class GCMTask extends AsyncTask<Void, Void, String> {
  public static GoogleCloudMessaging gcm;

  /**
   * The retry delay in milliseconds is 100 to the power of this value: 0 gives 1 ms, 1 gives 100
   * ms, 2 gives 10 000 ms, 3 gives 1 000 000 ms.
   */
  public static int tries = 0;

  public GCMTask() {

  }

  public GCMTask(int tries) {
    GCMTask.tries = tries;
  }

  public static void storeRegistrationId(String regId) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(AppConsts.REGISTRATION_ID, regId);
    editor.commit();
  }

  public static String getRegistrationId() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
    // Returns "" when nothing is stored, which doInBackground treats as not registered.
    return prefs.getString(AppConsts.REGISTRATION_ID, "");
  }

  @Override
  protected String doInBackground(Void... params) {
    String regId = getRegistrationId();
    if (regId == null || regId.isEmpty()) {
      try {
        BonfireLogger.Log("--------gcmsetup start");

        if (gcm == null) {
          Context context = BonfireConsts.getContext();
          BonfireLogger.Log("gcmcontext should not be null here: " + BonfireConsts.getContext());
          if (context != null) {
            // Created once and then reused by later tasks and retries.
            gcm = GoogleCloudMessaging.getInstance(context);
          } else {
            BonfireLogger.Log("Context was null when trying to register with GCM");
            BonfireLogger.Log(new Exception());
          }
        }
        if (gcm != null) {
          regId = gcm.register(Consts.SENDER_ID);
        }
        BonfireLogger.Log("--------gcmsetup got regid " + regId);
      } catch (Exception e) {
        BonfireLogger.Log(e);
        // Returning null skips storing, and onPostExecute then schedules a retry.
        return null;
      }

      // Runs even when the id is null; putting a null string removes the key, so the next read
      // returns "".
      storeRegistrationId(regId);

      if (regId != null && !regId.isEmpty()) {
        BlabInterface blab = new BlabInterface();
        String userId = blab.getMemberMeId();
        // No device record is created when the member id is unknown, yet the id stays stored, so
        // later runs return early and do not try again.
        if (userId != null) {
          blab.createDevice(userId);
        }
      }
    }

    return regId;
  }

  @Override
  protected void onPostExecute(String regId) {
    if (regId == null || regId.isEmpty()) {
      // Created inside onPostExecute, which runs on the main thread, so the retry is posted to the
      // main looper.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          new GCMTask(tries + 1).execute();
        }
      }, (long) Math.pow(100, tries));
    }
  }
}
