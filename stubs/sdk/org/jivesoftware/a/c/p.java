// Obfuscated name the push library uses for smackx bytestreams.ibb.provider.DataPacketProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class p extends org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider {
}
