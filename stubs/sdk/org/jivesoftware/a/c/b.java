// Obfuscated name the push library uses for smackx provider.AdHocCommandDataProvider.BadLocaleError (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class b extends org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadLocaleError {
}
