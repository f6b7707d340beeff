package com.syberel.y1731.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Result of a Y.1731 operation: success flag, message and the arguments the message refers to.
 */
@Data
public class OperationResult {
    private boolean success;

    private String msg;

    /**
     * Starts empty, so callers add to it directly.
     */
    private List<String> args = new ArrayList<>();
}
