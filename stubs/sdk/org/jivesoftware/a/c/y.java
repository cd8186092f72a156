// Obfuscated name the push library uses for smackx provider.StreamInitiationProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class y extends org.jivesoftware.smackx.provider.StreamInitiationProvider {
}
