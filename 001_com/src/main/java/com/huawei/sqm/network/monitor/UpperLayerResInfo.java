/*
 * Names a resource above a monitored object by ids, type and uuid, with free-form key values.
 */
package com.huawei.sqm.network.monitor;

import java.util.Map;

import lombok.Data;

/**
 * A resource above a monitored object.
 */
@Data
public class UpperLayerResInfo {
    private String dsrcResID;

    private Map<String, Object> keyVals;

    private String neEmsUuid;

    private String resInsId;

    private String resType;

    private String uuid;
}
