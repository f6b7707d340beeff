package com.syberel.srv.network.ifit.subscribe;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

public final class UtrafficLogFactory
{
    private static final Logger RUN_LOGGER = OssLogFactory.getLog("runLogger");

    private UtrafficLogFactory()
    {
    }

    /**
     * get run logger by class.
     *
     * @param clazz class
     * @return Log
     */
    public static Logger getRunLogger(Class<?> clazz)
    {
        return RUN_LOGGER;
    }
}
