// Stands for the analytics engine's alert rule bean: the objects a group applies to and its thresholds.
package com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.function.DimensionFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<DimensionFilter> objects = new ArrayList<>();

    private List<Threshold> thresholds = new ArrayList<>();
}
