// Obfuscated name the push library uses for smackx packet.OfflineMessageRequest.Provider (the real class from smackx 3.2.1).
package org.jivesoftware.a.b;

public class at extends org.jivesoftware.smackx.packet.OfflineMessageRequest.Provider {
}
