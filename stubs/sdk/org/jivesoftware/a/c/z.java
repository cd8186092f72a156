// Obfuscated name the push library uses for smackx provider.VCardProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class z extends org.jivesoftware.smackx.provider.VCardProvider {
}
