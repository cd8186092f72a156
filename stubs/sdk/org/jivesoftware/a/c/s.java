// Obfuscated name the push library uses for smackx provider.MUCOwnerProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class s extends org.jivesoftware.smackx.provider.MUCOwnerProvider {
}
