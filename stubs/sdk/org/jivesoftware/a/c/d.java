// Obfuscated name the push library uses for smackx provider.AdHocCommandDataProvider.BadSessionIDError (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class d extends org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadSessionIDError {
}
