package com.syberel.y1731.deploy.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.y1731.model.ParamConfig;
import com.syberel.y1731.model.UpdateParamResponse;

/**
 * Reads and updates OAM monitoring parameters; a query without a key returns the default entry,
 * otherwise the entry for that key.
 */
public interface ParamMgrService {
    /**
     * 查询Oam监测参数配置
     *
     * @param networkType 设备类型
     * @param key         如果不传key，则查找默认值，如果有key查找对应key的
     * @return
     * @throws ServiceException
     */
    public ParamConfig queryParamConfig(String networkType, String key) throws ServiceException;

    /**
     * 查询上下班时间段周期
     *
     * @return 获取当前上下班时间段并返回周期
     */
    public String queryPeriod();

    /**
     * 更新Oam监测参数
     *
     * @param paramConfig
     * @return
     * @throws ServiceException
     */
    public UpdateParamResponse updateParamConfig(ParamConfig paramConfig)
            throws ServiceException;
}
