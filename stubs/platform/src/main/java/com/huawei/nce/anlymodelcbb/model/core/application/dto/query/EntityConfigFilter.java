/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityConfigFilter:
 * whether an entity carries (configured true) or lacks (false) the configuration of a class (by simple name, e.g.
 * VrfCfgEsqm), and conditions on that configuration's properties.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class EntityConfigFilter {
    private String configName;

    private Boolean configured;

    private List<EntityConfigProFilter> propertyFilters = new ArrayList<>();

    public EntityConfigFilter(String configName, String configured) {
        this(configName, configured == null ? null : Boolean.valueOf(configured), null);
    }

    public EntityConfigFilter(String configName, Boolean configured, List<EntityConfigProFilter> propertyFilters) {
        this.configName = configName;
        this.configured = configured;
        this.propertyFilters = propertyFilters == null ? new ArrayList<>() : propertyFilters;
    }
}
