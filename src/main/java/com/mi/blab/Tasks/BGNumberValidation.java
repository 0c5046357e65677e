/*
 * Reads the device's phone number on a background thread, normalises it for the country of the
 * device locale and, when doNumber is true, sends it for verification and saves it under the
 * "number" preference. The "attemptBgValidation" preference makes the verifying run happen at most
 * once while that preference stays set. It is written before the attempt, so a failed attempt is
 * not retried. Whenever a normalised number exists and Consts.VIRAL_REPLY_ON is set, the task also
 * requests a viral post and passes the stored "referrer" value.
 */
package com.mi.blab.Tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.mi.blab.Consts;
import com.mi.blab.Interfaces.BlabInterface;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

public class BGNumberValidation extends AsyncTask<Void, Void, Void> {
  /**
   * When false, the one-time flag, the verification and the saving are all skipped, and only the
   * lookup and the viral-post request run.
   */
  public boolean doNumber = true;

  public BGNumberValidation() {

  }

  public BGNumberValidation(boolean doNumber) {
    this.doNumber = doNumber;
  }

  @Override
  protected Void doInBackground(Void... params) {
    BlabInterface blab = new BlabInterface();

    // Declared outside the try so the viral-post step below still sees a number that was
    // normalised before a later step threw.
    String sanitized_number = null;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
    try {
      SharedPreferences.Editor edit = sp.edit();
      if (doNumber) {
        if (sp.getBoolean("attemptBgValidation", false)) {
          return null;
        } else {
          edit.putBoolean("attemptBgValidation", true);
          edit.commit();
        }
      }

      String phone_number = BonfireUtil.getDevicePhoneNumber(false);
      // With no number on the device the task ends here, so no viral post is requested either.
      if (phone_number == null || phone_number.isEmpty()) {
        return null;
      }

      sanitized_number = BonfireUtil
          .sanitizePhoneNumber(phone_number,
              BonfireConsts.getContext().getResources().getConfiguration().locale.getCountry());
      BonfireLogger.Log("retrofit testy test : " + sanitized_number);

      if (doNumber) {
        blab.verifyPhone(sanitized_number);
        edit.putString("number", sanitized_number);
        edit.commit();
        BonfireLogger.Log("retrofit number saved: " + sanitized_number);
      }
    } catch (Exception e) {
      BonfireLogger.Log(e);
      BonfireLogger.Log("retrofit error");
    }

    if (sanitized_number != null && Consts.VIRAL_REPLY_ON) {
      blab.getViralPost(sanitized_number, sp.getString("referrer", null));
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
  }
}
