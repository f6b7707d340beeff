/*
 * Reads and replaces the stored service info through ServiceInfoMapper, which each method fetches
 * from the inherited getMapper; mapperMgr must be set before either method is called.
 */
package com.syberel.ifit.dao;

import com.syberel.ifit.dao.mapper.ServiceInfoMapper;
import com.syberel.sqmipranservice.model.ServiceInfo;

public class ServiceInfoDao extends AbstractDao {
    /**
     * 获取服务信息
     *
     * @return ServiceInfo
     */
    public ServiceInfo getServiceInfo() {
        ServiceInfoMapper serviceInfoMapper = getMapper(ServiceInfoMapper.class);
        return serviceInfoMapper.getServiceInfo();
    }

    /**
     * 存储服务信息（先清空再保存）
     *
     * @param serviceInfo ServiceInfo
     */
    public void saveServiceInfo(ServiceInfo serviceInfo) {
        ServiceInfoMapper serviceInfoMapper = getMapper(ServiceInfoMapper.class);
        // The clear call runs before the save so the new record replaces the earlier contents
        // instead of being added next to them.
        serviceInfoMapper.clearServiceInfo();
        serviceInfoMapper.saveServiceInfo(serviceInfo);
    }
}
