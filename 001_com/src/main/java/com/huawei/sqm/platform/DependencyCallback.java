package com.huawei.sqm.platform;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * Told by {@link DependencyMicroServiceCheckService} once a dependency it registered for
 * answers.
 */
public interface DependencyCallback {
    /**
     * Called once the dependency answers.
     *
     * @param checkUrl the dependency as registered
     * @return true when done; false (or an exception) makes the check service call again later
     * @throws ServiceException on failure, also retried later
     */
    boolean callback(String checkUrl) throws ServiceException;
}
