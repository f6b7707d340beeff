/*
 * Declares three performance-monitor-instance operations, each able to throw ServiceException:
 * creating one for a single EvpnY1731Test from an OamNodeType with a RetInfo, operating on a list
 * of tests using a TaskOperationCache, and checking test case status.
 */
package com.syberel.y1731.deploy.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamNodeType;
import com.syberel.y1731.model.RetInfo;
import com.syberel.y1731.model.TaskOperationCache;

import java.util.List;

/**
 * Y1731PerfInstanceService
 *
 */
public interface Y1731PerfInstanceService {
    public boolean createPerformanceMonitorInstance(OamNodeType deleteOamMap, EvpnY1731Test tmpTest,
            RetInfo job)
            throws ServiceException;

    void operatePerformanceMonitorInstance(TaskOperationCache map,
            List<EvpnY1731Test> testList) throws ServiceException;

    public void checkerTestCasesStatus() throws ServiceException;

}
