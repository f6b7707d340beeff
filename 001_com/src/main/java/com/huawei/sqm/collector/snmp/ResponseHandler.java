package com.huawei.sqm.collector.snmp;

import com.huawei.sqm.SqmException;

import java.util.List;

/**
 * Receives the outcome of an SNMP task.
 */
public interface ResponseHandler {
    /**
     * Called with the results of the task's operations.
     *
     * @param result results
     */
    void handleResponse(List<?> result);

    /**
     * Called when the task could not run.
     *
     * @param exception failure
     */
    void handleError(SqmException exception);
}
