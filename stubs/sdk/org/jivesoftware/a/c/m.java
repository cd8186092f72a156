// Obfuscated name the push library uses for smackx provider.DiscoverItemsProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class m extends org.jivesoftware.smackx.provider.DiscoverItemsProvider {
}
