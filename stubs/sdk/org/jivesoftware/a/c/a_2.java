// Obfuscated name the push library uses for smackx provider.AdHocCommandDataProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class a_2 extends org.jivesoftware.smackx.provider.AdHocCommandDataProvider {
}
