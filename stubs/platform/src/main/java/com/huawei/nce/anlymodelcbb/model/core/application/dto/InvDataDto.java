/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.InvDataDto:
 * one page of inventory rows (property name to value), the number of all matches and the kind of result.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InvDataDto {
    private List<Map<String, Object>> items = new ArrayList<>();

    private Long totalNum;

    private String resultType;
}
