/*
 * Wraps a single CollectStatusInfo.StatusEnum status value.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.syberel.sqmipranservice.model.CollectStatusInfo;

import lombok.Data;

@Data
public class InstaceStatus {
    private CollectStatusInfo.StatusEnum status;
}
