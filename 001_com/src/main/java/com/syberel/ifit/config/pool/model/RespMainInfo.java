package com.syberel.ifit.config.pool.model;

import lombok.Data;

/**
 * Main part of a device configuration answer: the object key, result code and message.
 */
@Data
public class RespMainInfo {
    private String key;
    private String code;
    private String msg;
}
