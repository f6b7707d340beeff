/*
 * Stand-in for the platform's IO helper (com.huawei.bsp.as.util.IOUtil): closes streams without throwing.
 */
package com.huawei.bsp.as.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {
    private IOUtil() {
    }

    /**
     * Closes a stream; null and failures are ignored.
     *
     * @param closeable the stream
     */
    public static void closeIgnoringException(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored, as the name says
        }
    }
}
