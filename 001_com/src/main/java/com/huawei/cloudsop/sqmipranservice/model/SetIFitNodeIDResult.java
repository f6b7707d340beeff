/*
 * Carries the ResultInfo returned for an iFIT node ID setting operation.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.syberel.ifit.config.pool.model.ResultInfo;

import lombok.Data;

@Data
public class SetIFitNodeIDResult {
    private ResultInfo resultInfo;
}
