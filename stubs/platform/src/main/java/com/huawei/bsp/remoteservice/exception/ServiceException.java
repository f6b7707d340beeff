/*
 * Stand-in for the platform's checked service exception (com.huawei.bsp.remoteservice.exception.ServiceException):
 * a message, an optional error id and the HTTP status that a REST route answers with when it escapes.
 */
package com.huawei.bsp.remoteservice.exception;

import java.util.Locale;

public class ServiceException extends Exception {
    /** The id given when the code names none. */
    public static final String DEFAULT_ID = "framwork.remote.SystemError";

    /** The status a route answers with when the code names none. */
    public static final int DEFAULT_HTTP_CODE = 500;

    private static final long serialVersionUID = 1L;

    private String id = DEFAULT_ID;

    private int httpCode = DEFAULT_HTTP_CODE;

    private Object[] args = new Object[0];

    public ServiceException() {
        super();
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(String message, int httpCode) {
        super(message);
        this.httpCode = httpCode;
    }

    public ServiceException(String message, int httpCode, Throwable cause) {
        super(message, cause);
        this.httpCode = httpCode;
    }

    /**
     * An exception with an error id and a message.
     *
     * @param id the error id
     * @param message the message
     */
    public ServiceException(String id, String message) {
        super(message);
        this.id = id;
    }

    public ServiceException(String id, String message, Throwable cause) {
        super(message, cause);
        this.id = id;
    }

    /**
     * A message pattern with its arguments; "{}" and "%s" place holders are both filled in.
     *
     * @param pattern the message pattern
     * @param args the arguments
     */
    public ServiceException(String pattern, Object... args) {
        super(format(pattern, args));
        this.args = args == null ? new Object[0] : args.clone();
    }

    static String format(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        if (pattern.contains("%")) {
            try {
                return String.format(Locale.ROOT, pattern, args);
            } catch (java.util.IllegalFormatException e) {
                return pattern;
            }
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int next = 0;
        int at;
        while ((at = pattern.indexOf("{}", from)) >= 0 && next < args.length) {
            sb.append(pattern, from, at).append(args[next++]);
            from = at + 2;
        }
        return sb.append(pattern.substring(from)).toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public Object[] getArgs() {
        return args.clone();
    }

    /**
     * The detail message as the code gave it.
     *
     * @return the message
     */
    public String getOriginDetailMessage() {
        return super.getMessage();
    }

    @Override
    public String toString() {
        return "ServiceException [id=" + id + ", httpCode=" + httpCode + ", message=" + getMessage() + "]";
    }
}
