// Obfuscated name the push library uses for smackx provider.RosterExchangeProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class x extends org.jivesoftware.smackx.provider.RosterExchangeProvider {
}
