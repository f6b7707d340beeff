package com.huawei.cloudsop.sqmipranservice.common;

/**
 * A REST call of a proxy that got no answer or an answer with a status that is not a success.
 */
public class FailedRequestException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * A failed call with its message.
     *
     * @param message what was called and with which parameters
     */
    public FailedRequestException(String message) {
        super(message);
    }
}
