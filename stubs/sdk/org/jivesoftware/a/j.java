// Obfuscated name the push library uses for smackx GroupChatInvitation.Provider (the real class from smackx 3.2.1).
package org.jivesoftware.a;

public class j extends org.jivesoftware.smackx.GroupChatInvitation.Provider {
}
