/*
 * Stand-in for the message-queue failure (com.huawei.cloudsop.mq.exception.MqException).
 */
package com.huawei.cloudsop.mq.exception;

public class MqException extends Exception {
    private static final long serialVersionUID = 1L;

    public MqException(String message) {
        super(message);
    }

    public MqException(String message, Throwable cause) {
        super(message, cause);
    }
}
