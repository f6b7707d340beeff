// Stands for the analytics engine's alert rule bean: a filter type (such as "blackList") and the ids it names.
package com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.function;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DimensionFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;

    private List<String> value = new ArrayList<>();
}
