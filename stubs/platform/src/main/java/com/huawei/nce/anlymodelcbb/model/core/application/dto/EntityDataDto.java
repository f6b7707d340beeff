/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityDataDto:
 * one page of entities, the number of all matches and the kind of result.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EntityDataDto<T extends Measurable> {
    private List<T> entities = new ArrayList<>();

    private Long totalNum;

    private String resultType;
}
