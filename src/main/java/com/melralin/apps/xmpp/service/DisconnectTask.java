/*
 * Runnable that closes the push service's XMPP connection if it is open and always clears the
 * service's connection field.
 */
package com.melralin.apps.xmpp.service;

final class DisconnectTask implements Runnable {
    final AndroidPushService service;

    DisconnectTask(AndroidPushService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (service.connection != null && service.connection.isConnected()) {
            service.connection.disconnect();
        }
        // Cleared even when the connection was already closed, so later code finds no connection
        // object at all.
        service.connection = null;
    }
}
