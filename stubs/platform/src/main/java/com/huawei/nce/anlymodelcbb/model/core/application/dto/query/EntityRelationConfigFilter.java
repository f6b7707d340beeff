/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityRelationConfigFilter:
 * whether the entity that a property refers to (relationKey, e.g. nodeId, naming an entity of measurableType, e.g.
 * Node) carries (configured true) or lacks (false) the configuration of a class (by simple name, e.g. NodeCfgEsqm).
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class EntityRelationConfigFilter {
    private String configName;

    private String relationKey;

    private String measurableType;

    private Boolean configured;

    public EntityRelationConfigFilter(String configName, String relationKey, String measurableType,
        String configured) {
        this(configName, relationKey, measurableType, configured == null ? null : Boolean.valueOf(configured));
    }

    public EntityRelationConfigFilter(String configName, String relationKey, String measurableType,
        Boolean configured) {
        this.configName = configName;
        this.relationKey = relationKey;
        this.measurableType = measurableType;
        this.configured = configured;
    }
}
