// Stands for the analytics engine's assertion helper.
package com.huawei.cloudsop.odae.common.util;

public final class Assert {
    private Assert() {
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
