package com.utraffic.cbb.ems.adapter.util;

/**
 * Failure of a call to the element manager.
 */
public class EmsCommException extends Exception {
    private static final long serialVersionUID = 1L;

    public EmsCommException(String message) {
        super(message);
    }

    public EmsCommException(String message, Throwable cause) {
        super(message, cause);
    }
}
