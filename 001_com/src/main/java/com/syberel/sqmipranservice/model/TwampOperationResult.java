/*
 * Outcome of a TWAMP operation: a success flag, a message and its arguments.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class TwampOperationResult {
    private List<String> args;
    private String msg;
    private Boolean success;
}
