/*
 * Stand-in for the baize resource failure (com.huawei.baize.resource.exception.BaizeResourceException): JSON that
 * cannot be read or written.
 */
package com.huawei.baize.resource.exception;

public class BaizeResourceException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaizeResourceException(String message) {
        super(message);
    }

    public BaizeResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
