// Stands for the analytics engine's dataset client: no dataset of that name.
package com.huawei.cloudsop.odaehelper.api.exception;

public class DatasetNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public DatasetNotFoundException(String message) {
        super(message);
    }
}
