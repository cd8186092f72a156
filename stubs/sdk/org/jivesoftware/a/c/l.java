// Obfuscated name the push library uses for smackx provider.DiscoverInfoProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class l extends org.jivesoftware.smackx.provider.DiscoverInfoProvider {
}
