package com.syberel.sqmipranservice.model;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class OperationResult {
    private String msg;
    private Boolean success;
    private List<String> args;
    private Map<String, String> ports;
    private Map<String, String> uuids;

    /**
     * A result with the given outcome and message key and no arguments.
     *
     * @param success whether the operation succeeded
     * @param msg message key
     */
    public OperationResult(Boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }
}
