/*
 * Receives push messages through the GCM base service and posts each one as a system notification.
 * Registration and unregistration both store the given id in the static registration_id. Tapping
 * the notification opens the class of the activity held in BonfireConsts, so that activity must
 * already be set in this process.
 */
package com.solnelix.bonfire;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

public class BonfireGCM extends GCMBaseIntentService  {
  public static String registration_id = null;

  @Override
  protected void onError(Context context, String errorId) {
    BonfireLogger.Log(errorId);
  }

  @Override
  protected void onMessage(Context context, Intent intent) {
    // Falls back to a fixed title when the message has none; the text comes from the "message"
    // extra.
    String message_title = intent.getStringExtra("title");
    if(message_title == null){
      message_title = "You have a new message";
    }
    String user_id = intent.getStringExtra("user_id");
    String message = intent.getStringExtra("message");
    String type = intent.getStringExtra("action_type");
    String action_id = intent.getStringExtra("action_id");
    String icon = intent.getStringExtra("icon");
    String action_icon = intent.getStringExtra("action_icon");
    Class cls = BonfireConsts.getActivity().getClass();

    Intent notificationIntent = new Intent(context, cls);

    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
      .setAutoCancel(true)
      .setContentTitle(message_title)
      .setContentText(message)
      .setContentIntent(contentIntent)
      .setSmallIcon(context.getApplicationInfo().icon)
      .setDefaults(Notification.DEFAULT_ALL);
    // Downloads the image at the icon URL and scales it to 64 by 64 dp. Any failure only leaves
    // the large icon out of the notification.
    if(icon!=null) {
      try{
        Bitmap iconBMP = BonfireUtil.getBitmapFromUrl(icon);
        Bitmap resizedbitmap=Bitmap.createScaledBitmap(iconBMP, BonfireUtil.getPxFromDp(64), BonfireUtil.getPxFromDp(64), false);
        builder.setLargeIcon(resizedbitmap);
      }catch(Exception e){
        e.printStackTrace();
      }
    }

    NotificationManager notificationManager =
      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Always uses id 0, so each new message replaces the previous notification instead of adding
    // another.
    notificationManager.notify(0, builder.getNotification());
  }

  @Override
  protected void onRegistered(Context context, String registrationId) {
    setRegId(registrationId);
  }

  @Override
  protected void onUnregistered(Context context, String registrationId) {
    // Stores the id passed on unregistration as well, not null.
    setRegId(registrationId);
  }
  public BonfireGCM(String sender_id) {
    super(sender_id);
  }
  public static void setRegId(String reg_id){ BonfireGCM.registration_id = reg_id; }
}
