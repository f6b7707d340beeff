/*
 * Stand-in for the token helper's URL builder (com.huawei.cloudsop.common.tokenhelper.util.URIPathUtil): fills the
 * "{}" place holders of a path, in order, with the values given (which callers encode themselves). A value that
 * would change the path's shape ("/", "?", "#", "..") is refused with IllegalArgumentException.
 */
package com.huawei.cloudsop.common.tokenhelper.util;

public final class URIPathUtil {
    private URIPathUtil() {
    }

    public static String getUrl(String url, String... params) {
        if (url == null || params == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int next = 0;
        int at;
        while ((at = url.indexOf("{}", from)) >= 0 && next < params.length) {
            String value = params[next++];
            if (value == null || value.contains("/") || value.contains("?") || value.contains("#")
                || value.equals("..") || value.equals(".")) {
                throw new IllegalArgumentException("invalid path value: " + value);
            }
            sb.append(url, from, at).append(value);
            from = at + 2;
        }
        return sb.append(url.substring(from)).toString();
    }
}
