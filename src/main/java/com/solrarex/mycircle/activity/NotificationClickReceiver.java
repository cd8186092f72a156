/*
 * Handles a notification click: logs any message_content extra, resets the stored count in the
 * "notification_count" preferences to 0, and cancels the notification with id 0.
 */
package com.solrarex.mycircle.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class NotificationClickReceiver extends BroadcastReceiver {
  private static final String LOG_TAG = "NotificationClickReceiver";

  public void onReceive(Context context, Intent intent) {
    if(intent.getExtras() != null) {
      if(intent.getExtras().containsKey("message_content")) {
        Log.d(LOG_TAG, "notification clicked -- message: " +
                intent.getStringExtra("message_content"));
      }
    }

    // Mode 0 is Context.MODE_PRIVATE; commit writes the reset count synchronously before the
    // notification is cleared.
    SharedPreferences sharedata=context.getSharedPreferences("notification_count", 0); 
    SharedPreferences.Editor editor=sharedata.edit();
    editor.putInt("count", 0);
    editor.commit();
    NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(0);
  }
}
