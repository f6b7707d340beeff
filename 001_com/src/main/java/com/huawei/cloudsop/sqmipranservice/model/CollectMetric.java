/*
 * Pairs one resource string with a list of metric names.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class CollectMetric {
    private String resource;

    private List<String> names;
}
