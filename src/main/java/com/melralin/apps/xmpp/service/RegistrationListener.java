/*
 * Smack packet listener for the reply to an in-band registration. It removes itself on the first
 * packet and logs whether the IQ type was RESULT.
 */
package com.melralin.apps.xmpp.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import com.melralin.apps.net.AppUtil;

/** Answer to the in-band registration; the LoginTask that asked for it logs in again after it. */
final class RegistrationListener implements PacketListener {
    final AndroidPushService service;
    /**
     * Used only in the success log line.
     */
    private final String account;

    /**
     * serverInfo and host are accepted but not stored.
     */
    RegistrationListener(AndroidPushService service, ServerInfo serverInfo, String account, String host) {
        this.service = service;
        this.account = account;
    }

    @Override
    public void processPacket(Packet packet) {
        // Removing itself first means only one reply is handled, even if later packets would
        // match.
        if (service.connection != null) service.connection.removePacketListener(this);
        IQ iq = (IQ) packet;
        // Any IQ type other than RESULT is logged as a failure, with the error element included.
        if (iq.getType() == IQ.Type.RESULT) {
            AppUtil.log(AndroidPushService.LOG_TAG, "registered " + account);
        } else {
            AppUtil.logError(AndroidPushService.LOG_TAG, "register failed -- " + iq.getError());
        }
    }
}
