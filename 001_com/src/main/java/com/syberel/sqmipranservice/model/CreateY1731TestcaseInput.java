/*
 * Envelope for creating Y1731 testcases; Jackson writes and reads the body under the
 * module-qualified input key.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class CreateY1731TestcaseInput {
    @JsonProperty("huawei-nce-common-oam-insights:input")
    private CreateY1731TestcaseInputBody huaweiNceCommonOamInsightsinput;
}
