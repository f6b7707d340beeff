/*
 * A success flag, a message and a list of string arguments.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class DCOperationResult {
    private Boolean success;
    private String msg;
    private List<String> args;
}
