// Obfuscated name the push library uses for smackx provider.AdHocCommandDataProvider.SessionExpiredError (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class f extends org.jivesoftware.smackx.provider.AdHocCommandDataProvider.SessionExpiredError {
}
