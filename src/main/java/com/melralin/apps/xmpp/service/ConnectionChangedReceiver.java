package com.melralin.apps.xmpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ConnectionChangedReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // onReceive runs on the main thread, so the check runs on its own thread. The task
            // reads the context field set above.
            Thread thread = new Thread(new ConnectionCheckTask(this, (byte) 0));
            thread.start();
        }
    }


}
