// Obfuscated name the push library uses for smackx OfflineMessageManager (the real class from smackx 3.2.1).
package org.jivesoftware.a;

import java.util.Iterator;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;

public class l extends OfflineMessageManager {
    public l(Connection connection) {
        super(connection);
    }

    public int a() throws XMPPException {
        return getMessageCount();
    }

    public Iterator<Message> b() throws XMPPException {
        return getMessages();
    }

    public void c() throws XMPPException {
        deleteMessages();
    }
}
