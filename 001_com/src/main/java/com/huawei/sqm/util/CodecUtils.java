package com.huawei.sqm.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Decodes text the web client sends URL-encoded.
 */
public final class CodecUtils {
    private CodecUtils() {
    }

    /**
     * The URL-decoded (UTF-8) text; text that is not validly encoded is returned as it is.
     *
     * @param text text
     * @return decoded text, null for null
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }
}
