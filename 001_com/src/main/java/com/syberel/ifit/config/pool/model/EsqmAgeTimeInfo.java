/*
 * Lombok @Data holder of device id, protocol and age time; ageTime defaults to 0.
 */
package com.syberel.ifit.config.pool.model;

import lombok.Data;

/**
 * ESQM老化时间
 */
@Data
public class EsqmAgeTimeInfo {

    private Integer devId;

    private String protocol;

    private int ageTime;
}
