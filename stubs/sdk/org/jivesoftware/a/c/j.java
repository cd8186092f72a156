// Obfuscated name the push library uses for smackx provider.DelayInformationProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class j extends org.jivesoftware.smackx.provider.DelayInformationProvider {
}
