package com.syberel.srv.network.monitor;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Map;

/**
 * Builds a device sub-version string from inventory NE key/value pairs. Throws ServiceException
 * when that is not possible.
 */
public interface IDevSubVersionParser {

    /**
     * parse DevSubVersion
     *
     * @param invNeKeyValues
     * @return
     * @throws ServiceException
     */
    String parse(Map<String,String> invNeKeyValues)throws ServiceException;

}
