/*
 * Wraps the ids of the test cases to start under the module-qualified input key that JsonProperty
 * sets.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class StartTestcasesInput {
    @JsonProperty("huawei-nce-common-oam-insights:input")
    private TestcaseIdsInputBody huaweiNceCommonOamInsightsinput;
}
