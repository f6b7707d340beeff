package com.syberel.cbb.common.async;

/**
 * Receives the results of an asynchronous operation on several objects, one by one, then the end of the operation.
 *
 * @param <T> type of the operated objects
 * @param <R> type of the results
 */
public interface IResultListener<T, R> {
    /**
     * result of one object
     *
     * @param obj object
     * @param result its result
     */
    void addOperResult(T obj, R result);

    /**
     * the operation has ended; no more results follow
     */
    void finish();
}
