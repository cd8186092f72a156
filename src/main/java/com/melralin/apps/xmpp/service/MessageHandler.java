/*
 * A plain Handler on the creating thread's Looper; the service argument is not stored.
 */
package com.melralin.apps.xmpp.service;

import android.os.Handler;

final class MessageHandler extends Handler {
    MessageHandler(AndroidPushService service) {
    }
}
