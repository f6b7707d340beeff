/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.InvTypeDto:
 * which inventory rows a query is about: app, solution, the query object and the resource type.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InvTypeDto {
    private String app;

    private String solution;

    private String queryObject;

    private String resourceType;
}
