// Obfuscated name the push library uses for smackx packet.ChatStateExtension.Provider (the real class from smackx 3.2.1).
package org.jivesoftware.a.b;

public class j extends org.jivesoftware.smackx.packet.ChatStateExtension.Provider {
}
