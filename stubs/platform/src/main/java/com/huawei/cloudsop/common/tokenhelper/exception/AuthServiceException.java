/*
 * Stand-in for the token helper's failure (com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException):
 * a token that cannot be read.
 */
package com.huawei.cloudsop.common.tokenhelper.exception;

public class AuthServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthServiceException(String message) {
        super(message);
    }
}
