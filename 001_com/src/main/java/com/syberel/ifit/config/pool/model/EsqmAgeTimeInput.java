/*
 * Wraps a batch of EsqmAgeTimeInfo entries; the list starts empty rather than null.
 */
package com.syberel.ifit.config.pool.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * ESQM批量老化时间参数实体类
 *
 */
@Data
public class EsqmAgeTimeInput {

    private List<EsqmAgeTimeInfo> inputList = new ArrayList<>();

}
