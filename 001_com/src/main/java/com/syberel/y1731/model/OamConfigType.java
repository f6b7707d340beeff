/*
 * Five configuration kinds that OamReq combines with a side to pick an OamTypeEnum key.
 */
package com.syberel.y1731.model;

public enum OamConfigType {

    /**
     * 维护域配置
     */
    MD,

    /**
     * 维护域关联的服务实例配置
     */
    MA,

    /**
     * 维护端点配置
     */
    MEP,

    /**
     * 维护端点关联远端维护端点配置
     */
    RMEP,

    /**
     * 服务OAM检测实例配置
     */
    MEASURE


}
