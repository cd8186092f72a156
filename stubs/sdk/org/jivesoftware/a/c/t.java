// Obfuscated name the push library uses for smackx provider.MUCUserProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class t extends org.jivesoftware.smackx.provider.MUCUserProvider {
}
