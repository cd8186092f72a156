// Obfuscated name the push library uses for smackx PrivateDataManager.PrivateDataIQProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a;

public class n extends org.jivesoftware.smackx.PrivateDataManager.PrivateDataIQProvider {
}
