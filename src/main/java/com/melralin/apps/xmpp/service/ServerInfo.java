package com.melralin.apps.xmpp.service;

import android.content.Context;

/** The push server's answer: which XMPP server to use and whether this app key may use it. */
final class ServerInfo {
    /**
     * The value stays -1 unless it is set. StartupTask accepts only status 0 or 1, and only with a
     * non-empty host.
     */
    int status = -1;
    String msg = "";
    String host = "";
    String port = "";
    String registerUrl = "";
    String androidId = "";
    String bot = "";

    ServerInfo(Context context) {
    }
}
