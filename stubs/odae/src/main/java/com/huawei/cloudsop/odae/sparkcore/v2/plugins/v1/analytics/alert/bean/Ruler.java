// Stands for the analytics engine's alert rule bean: a rule id and its groups of thresholds.
package com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ruler implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ruleId;

    private List<Group> groups = new ArrayList<>();
}
