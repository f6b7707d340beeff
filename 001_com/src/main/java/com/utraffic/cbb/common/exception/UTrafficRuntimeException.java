/*
 * Unchecked, so callers need not declare it; one constructor takes only a message, the other also
 * keeps the cause, which shows chained in stack traces.
 */
package com.utraffic.cbb.common.exception;

/**
 * Unchecked failure of a service operation.
 */
public class UTrafficRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UTrafficRuntimeException(String message) {
        super(message);
    }

    public UTrafficRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
