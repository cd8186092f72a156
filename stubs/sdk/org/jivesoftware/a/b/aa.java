// Obfuscated name the push library uses for smackx packet.LastActivity.Provider (the real class from smackx 3.2.1).
package org.jivesoftware.a.b;

public class aa extends org.jivesoftware.smackx.packet.LastActivity.Provider {
}
