// Stands for the analytics engine's alert rule bean: an alert level, the formula applied to the
// value and the interval (such as "[5, 10)") the result is tested against.
package com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Threshold implements Serializable {
    private static final long serialVersionUID = 1L;

    private String level;

    private String formula;

    private String condition;
}
