package com.huawei.sqm.southapi.forward.model;

import lombok.Data;

/**
 * 连接器侧信息
 */
@Data
public class ConnectorInfo {
    /**
     * 分区名
     */
    private String partitionName;

    /**
     * 原生网元ID
     */
    private String nativeId;

    /**
     * 管理地址
     */
    private String url;

}
