package com.huawei.sqm.platform.deploy;

import com.huawei.sqm.common.OperationResult;

/**
 * Receives the outcome of a deployment.
 */
public interface OperResultHandler {
    /**
     * Called with the outcome.
     *
     * @param result outcome
     */
    void handle(OperationResult result);
}
