package com.huawei.cloudsop.common.tokenhelper.exception;

public class AuthServiceException extends Exception {
}
