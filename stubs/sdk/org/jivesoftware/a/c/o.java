// Obfuscated name the push library uses for smackx bytestreams.ibb.provider.CloseIQProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class o extends org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider {
}
