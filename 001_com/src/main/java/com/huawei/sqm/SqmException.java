package com.huawei.sqm;

import com.huawei.sqm.common.OperationResult;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * The service's own failure: a message (often an i18n key), an optional error code and an
 * optional operation result for the caller.
 */
public class SqmException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String errorCode;

    private final transient OperationResult operResult;

    /**
     * A failure with a message.
     *
     * @param message message
     */
    public SqmException(String message) {
        super(message);
        this.errorCode = null;
        this.operResult = null;
    }

    /**
     * A failure with an error code and a message.
     *
     * @param errorCode error code
     * @param message message
     */
    public SqmException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.operResult = null;
    }

    /**
     * A failure with a message pattern ("%s" or "{}" / "{0}" placeholders) and its values.
     *
     * @param pattern pattern
     * @param args values
     */
    public SqmException(String pattern, Object... args) {
        super(format(pattern, args));
        this.errorCode = null;
        this.operResult = null;
    }

    /**
     * A failure with a message and its cause.
     *
     * @param message message
     * @param cause cause
     */
    public SqmException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = null;
        this.operResult = null;
    }

    /**
     * A failure carrying the operation result for the caller.
     *
     * @param operResult operation result
     */
    public SqmException(OperationResult operResult) {
        super(operResult == null ? null : operResult.getMsg());
        this.errorCode = null;
        this.operResult = operResult;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The error code that tells this failure apart in messages ("exception" when there is none).
     *
     * @return error code
     */
    public String getSpecialErrCode() {
        return errorCode == null ? "exception" : errorCode;
    }

    public OperationResult getOperResult() {
        return operResult;
    }

    private static String format(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        if (pattern.contains("%")) {
            return String.format(Locale.ROOT, pattern, args);
        }
        if (pattern.contains("{0")) {
            return MessageFormat.format(pattern, args);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        for (int at = pattern.indexOf("{}"); at >= 0 && i < args.length; at = pattern.indexOf("{}", from)) {
            sb.append(pattern, from, at).append(args[i++]);
            from = at + 2;
        }
        sb.append(pattern.substring(from));
        return sb.toString();
    }
}
