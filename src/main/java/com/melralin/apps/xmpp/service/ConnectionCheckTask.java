package com.melralin.apps.xmpp.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.melralin.apps.net.AppUtil;
import com.melralin.apps.xmpp.config.AppPrefs;

final class ConnectionCheckTask implements Runnable {
    final ConnectionChangedReceiver receiver;

    private ConnectionCheckTask(ConnectionChangedReceiver receiver) {
        this.receiver = receiver;
    }

    ConnectionCheckTask(ConnectionChangedReceiver receiver, byte ignored) {
        this(receiver);
    }

    @Override
    public final void run() {
        ConnectionChangedReceiver connectionChangedReceiver = receiver;
        Context context = connectionChangedReceiver.context;
        try {
            AppPrefs.init(context);
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            String connectivity_type = "";
            //noinspection ConstantConditions
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
                connectivity_type = connectivityManager.getActiveNetworkInfo().getTypeName();
            AppUtil.log("AndroidPushService", "---------------" + connectivity_type + ":"
                    + Boolean.toString(AppUtil.isNetworkAvailable(context)) + "-------------");
            // A stopped service is started with "from_receive", so this start does not raise the
            // launch count.
            if (!AppUtil.isServiceRunning(context, "com.melralin.apps.xmpp.service.AndroidPushService")) {
                Intent intent = new Intent(context, AndroidPushService.class);
                intent.putExtra("from_receive", true);
                context.startService(intent);
                AppPrefs.putPref("pref_old_connection_type", connectivity_type);
                AppUtil.log("AndroidPushService", "service will be started");
            } else {
                // Restarts only when the active network type differs from the stored one, e.g.
                // WIFI to MOBILE. The connection is then rebuilt on the new network.
                if ((connectivity_type == null || !connectivity_type.equals(AppPrefs.getOldConnectionType()))
                        && !connectivity_type.equals(AppPrefs.getOldConnectionType())) {
                    Intent restart = new Intent(context, AndroidPushService.class);
                    restart.putExtra("from_receive", true);
                    // Stopping runs onDestroy, which disconnects. Starting again reconnects
                    // through onStartCommand.
                    context.stopService(restart);
                    context.startService(restart);
                    AppUtil.log("AndroidPushService", "restart-service");
                }
            }
            // Stores the current type, "" with no network, so the next change is compared against
            // it.
            AppPrefs.putPref("pref_old_connection_type", connectivity_type);
        } catch (Exception e) {
            Log.e("AndroidPushService", "onReceive--" + e.getMessage());
        }
    }

}
