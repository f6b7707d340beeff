/*
 * Holds the ResultInfo returned for an ep learning request.
 */
package com.syberel.sqmipranservice.model;

import com.syberel.ifit.config.pool.model.ResultInfo;

import lombok.Data;

@Data
public class SetEpLearningResult {
    private ResultInfo resultInfo;
}
