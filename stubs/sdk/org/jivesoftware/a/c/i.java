// Obfuscated name the push library uses for smackx provider.DataFormProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class i extends org.jivesoftware.smackx.provider.DataFormProvider {
}
