package com.melralin.apps.net;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps a gzip-compressed HTTP entity so that readers get the decompressed bytes.
 */
final class GzipEntity extends HttpEntityWrapper {
    public GzipEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    public final InputStream getContent() {
        try {
            InputStream content = wrappedEntity.getContent();
            return new GZIPInputStream(content);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final long getContentLength() {
        // The size after decompression is unknown, so -1 reports an unknown length.
        return -1L;
    }

    /**
     * Throws a checked exception, such as an IOException from getContent, without declaring it.
     * The return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
