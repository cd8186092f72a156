/*
 * Builds and posts the pushed-message notification from a Bundle whose "message_content" entry
 * becomes the text. It takes the icon and title from AppPrefs.
 */
package com.melralin.apps.xmpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melralin.apps.xmpp.config.AppPrefs;

/**
 * Posts a pushed message as notification 0 with the running count kept in the "notification_count" preferences;
 * a click broadcasts "<package>.NOTIFICATION_CLICK" with the message to the app.
 */
public class NotificationBar {
    public void notifi(Context context, Bundle extras) {
        // Null if the bundle has no "message_content" entry.
        String message = extras.getString("message_content");
        SharedPreferences sp = context.getSharedPreferences("notification_count", 0);
        // The count rises by one on every call and is not reset here. The first message shows 1
        // and the third shows 3.
        int count = sp.getInt("count", 0) + 1;
        sp.edit().putInt("count", count).commit();

        Intent click = new Intent(context.getPackageName() + ".NOTIFICATION_CLICK");
        // Setting the package limits the click broadcast to this app.
        click.setPackage(context.getPackageName());
        // The whole bundle travels with the click, not just the message text.
        click.putExtras(extras);
        // The click intent is always sent with request code 0 and FLAG_UPDATE_CURRENT. Each new
        // notification therefore updates the same PendingIntent, and a click carries the extras of
        // the latest message.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(AppPrefs.getIcon())
                .setContentTitle(AppPrefs.getNotificationTitle())
                .setContentText(message)
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so each new message replaces the notification shown before.
        nm.notify(0, notification);
    }
}
