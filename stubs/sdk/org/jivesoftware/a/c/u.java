// Obfuscated name the push library uses for smackx provider.MessageEventProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class u extends org.jivesoftware.smackx.provider.MessageEventProvider {
}
