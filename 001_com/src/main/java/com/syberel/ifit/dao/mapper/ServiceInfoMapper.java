package com.syberel.ifit.dao.mapper;

import com.syberel.sqmipranservice.model.ServiceInfo;

/**
 * This is a MyBatis mapper. Get it through getMapper so it is bound to DBConstant.DB_NAME.
 */
public interface ServiceInfoMapper {
    /**
     * 返回服务信息
     *
     * @return ServiceInfo
     */
    ServiceInfo getServiceInfo();

    /**
     * 保存服务信息
     *
     * @param serviceInfo ServiceInfo
     */
    void saveServiceInfo(ServiceInfo serviceInfo);

    /**
     * 清空服务信息
     */
    void clearServiceInfo();
}
