package com.pelralia.droid.c;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without letting a failure to close escape.
 */
public final class IoUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException is swallowed; a runtime exception from close still escapes.
                closeable.close();
            } catch (IOException e) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }

    /**
     * The same as close.
     */
    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
