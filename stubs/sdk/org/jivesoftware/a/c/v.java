// Obfuscated name the push library uses for smackx provider.MultipleAddressesProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class v extends org.jivesoftware.smackx.provider.MultipleAddressesProvider {
}
