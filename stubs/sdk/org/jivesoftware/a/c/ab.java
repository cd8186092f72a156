// Obfuscated name the push library uses for smackx provider.XHTMLExtensionProvider (the real class from smackx 3.2.1).
package org.jivesoftware.a.c;

public class ab extends org.jivesoftware.smackx.provider.XHTMLExtensionProvider {
}
