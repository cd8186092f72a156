/*
 * Runs one startup pass of the push service. On status 0 or 1 with a host, it stores the bot
 * address and runs a LoginTask on the same thread, with AppPrefs' device id and password.
 * Otherwise it logs the reply, schedules a restart unless the status is -5, and stops the service.
 */
package com.melralin.apps.xmpp.service;

import com.melralin.apps.net.AppUtil;
import com.melralin.apps.xmpp.config.AppPrefs;

final class StartupTask implements Runnable {
    final AndroidPushService service;

    StartupTask(AndroidPushService service, byte ignored) {
        this.service = service;
    }

    @Override
    public final void run() {
        ServerInfo serverInfo = service.fetchServerInfo();
        if ((serverInfo.status == 0 || serverInfo.status == 1) && !"".equals(serverInfo.host)) {
            AppPrefs.putPref("pref_bot_address", serverInfo.bot);
            new LoginTask(service, serverInfo.host, AppPrefs.getAndroidId(), AppPrefs.getPassword(), false).run();
        } else {
            AppUtil.logError(AndroidPushService.LOG_TAG, "server info -- " + serverInfo.status + " " + serverInfo.msg);
            if (serverInfo.status != -5) {
                // 300000 ms puts the restart five minutes from now.
                AndroidPushService.scheduleRestart(service.context, System.currentTimeMillis() + 300000);
            }
            service.stopSelf();
        }
    }
}
