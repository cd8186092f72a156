/*
 * Smack roster listener that only writes roster and presence changes to the debug log under the
 * push service's tag.
 */
package com.melralin.apps.xmpp.service;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

import com.melralin.apps.net.AppUtil;

/**
 * The implemented interface has the same simple name as this class, so it has to be written fully
 * qualified.
 */
final class RosterListener implements org.jivesoftware.smack.RosterListener {
    final AndroidPushService service;

    RosterListener(AndroidPushService service) {
        this.service = service;
    }

    public void entriesAdded(Collection<String> addresses) {
        AppUtil.log(AndroidPushService.LOG_TAG, "roster added " + addresses);
    }

    public void entriesUpdated(Collection<String> addresses) {
        AppUtil.log(AndroidPushService.LOG_TAG, "roster updated " + addresses);
    }

    public void entriesDeleted(Collection<String> addresses) {
        AppUtil.log(AndroidPushService.LOG_TAG, "roster deleted " + addresses);
    }

    public void presenceChanged(Presence presence) {
        // Logs the sender address and the presence type, such as available or unavailable.
        AppUtil.log(AndroidPushService.LOG_TAG, "presence " + presence.getFrom() + " " + presence.getType());
    }
}
