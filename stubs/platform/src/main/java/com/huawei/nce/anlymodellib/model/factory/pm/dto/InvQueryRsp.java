/*
 * Stand-in for the analytics model service's inventory answer (com.huawei.nce.anlymodellib.model.factory.pm.dto.InvQueryRsp):
 * the rows of one page and the number of all matches, as /rest/anlymodelservice/v1/res/inventory answers.
 */
package com.huawei.nce.anlymodellib.model.factory.pm.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class InvQueryRsp {
    private List<Map<String, Object>> items = new ArrayList<>();

    private long totalNum;
}
