// Obfuscated name the push library uses for smackx provider.MUCAdminProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class r extends org.jivesoftware.smackx.provider.MUCAdminProvider {
}
