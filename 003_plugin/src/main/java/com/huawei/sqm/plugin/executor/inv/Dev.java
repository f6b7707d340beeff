/*
 * Mutable device inventory record with chained setters, because of @Accessors(chain = true), so
 * each setter returns this.
 */
package com.huawei.sqm.plugin.executor.inv;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Dev {

    private String id;
    private String ip;
    private String name;
    private String regionId;
    private String regionName;
    private EnumDevType type;
    /** 一级区域名称，适用于ne和bs */
    private String area1;
    /** 二级区域名称，适用于ne和bs */
    private String area2;
    /** 三级区域名称，适用于ne和bs */
    private String area3;

    private String rssUuid;
    private String productName;
    private String deviceSubType;
    private String detailProductVersion;
    private String realProductVersion;
    private String fdn;

    /**
     * Placeholder for a device absent from inventory. Id, name, productName, ip and rssUuid all
     * equal neId, and every other field stays null.
     */
    public static Dev noExist(String neId) {
        return new Dev()
                .setId(neId)
                .setName(neId)
                .setProductName(neId)
                .setIp(neId)
                .setRssUuid(neId);
    }
}
