// Obfuscated name the push library uses for smackx packet.OfflineMessageInfo.Provider (the real class from smackx 3.2.1).
package org.jivesoftware.a.b;

public class aq extends org.jivesoftware.smackx.packet.OfflineMessageInfo.Provider {
}
