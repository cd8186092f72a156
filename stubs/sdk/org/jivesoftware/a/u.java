// Obfuscated name the push library uses for smackx ServiceDiscoveryManager (the real class from smackx 3.2.1).
package org.jivesoftware.a;

import org.jivesoftware.smack.Connection;

public class u extends org.jivesoftware.smackx.ServiceDiscoveryManager {
    public u(Connection connection) {
        super(connection);
    }
}
