// Obfuscated name the push library uses for smackx bytestreams.socks5.provider.BytestreamsProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class g extends org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider {
}
