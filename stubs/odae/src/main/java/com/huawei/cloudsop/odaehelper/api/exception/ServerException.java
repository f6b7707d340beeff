// Stands for the analytics engine's dataset client: the dataset store failed.
package com.huawei.cloudsop.odaehelper.api.exception;

public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
