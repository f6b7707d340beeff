/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto:
 * which entities a call of EntityAppService is about: app and solution (informational here), the entity class,
 * the resource type (the store's table; default the class's simple name) and the capabilities concerned.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EntityTypeDto {
    private String app;

    private String solution;

    private Class<? extends Measurable> objectClazz;

    private String resourceType;

    private List<CapId> objectCapIds;
}
