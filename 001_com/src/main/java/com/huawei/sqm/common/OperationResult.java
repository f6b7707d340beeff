package com.huawei.sqm.common;

import java.util.Arrays;
import java.util.Objects;

import lombok.Data;

/**
 * Outcome of an operation: success flag, message (an i18n key or text) and the message's
 * arguments as text.
 */
@Data
public class OperationResult {
    private boolean success = true;

    private String msg;

    private String[] args;

    public OperationResult() {
    }

    /**
     * An outcome whose arguments are given as objects (each taken as its text; an array or
     * collection argument is given in its place element by element).
     *
     * @param success success flag
     * @param msg message
     * @param args arguments
     */
    public OperationResult(boolean success, String msg, Object... args) {
        this.success = success;
        this.msg = msg;
        this.args = args == null ? null : Arrays.stream(args).flatMap(a -> a instanceof Object[]
            ? Arrays.stream((Object[]) a) : a instanceof java.util.Collection
            ? ((java.util.Collection<?>) a).stream() : java.util.stream.Stream.of(a))
            .map(a -> Objects.toString(a, null)).toArray(String[]::new);
    }
}
