/*
 * Stand-in for the analyzer library's service exception (com.huawei.nce.analyzer.util.AnlyServiceException): a
 * com.huawei.bsp.remoteservice.exception.ServiceException of the analyzer libraries.
 */
package com.huawei.nce.analyzer.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public class AnlyServiceException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public AnlyServiceException() {
        super();
    }

    public AnlyServiceException(String message) {
        super(message);
    }

    public AnlyServiceException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        if (cause instanceof ServiceException) {
            setId(((ServiceException) cause).getId());
            setHttpCode(((ServiceException) cause).getHttpCode());
        }
    }

    public AnlyServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public AnlyServiceException(String message, int httpCode) {
        super(message, httpCode);
    }

    public AnlyServiceException(String id, String message) {
        super(id, message);
    }

    public AnlyServiceException(String pattern, Object... args) {
        super(pattern, args);
    }
}
