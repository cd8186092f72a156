// Obfuscated name the push library uses for smackx packet.SharedGroupsInfo.Provider (the real class from smackx 3.2.1).
package org.jivesoftware.a.b;

public class ax extends org.jivesoftware.smackx.packet.SharedGroupsInfo.Provider {
}
