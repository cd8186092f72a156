// Obfuscated name the push library uses for smackx search.UserSearch.Provider (the real class from smackx 3.2.1).
package org.jivesoftware.a.d;

public class c extends org.jivesoftware.smackx.search.UserSearch.Provider {
}
