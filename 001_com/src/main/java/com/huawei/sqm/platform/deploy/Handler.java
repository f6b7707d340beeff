package com.huawei.sqm.platform.deploy;

/**
 * Told how a task deployed to another service ended.
 */
public interface Handler {
    /**
     * The task succeeded.
     */
    void handOk();

    /**
     * The task failed.
     *
     * @param errorMsg the other service's message
     */
    void handFail(String errorMsg);
}
