/*
 * Wraps the status query result, which is read from and written to the module-qualified output key
 * that JsonProperty names.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class QueryTestcaseStatusOutput {
    @JsonProperty("huawei-nce-common-oam-insights:output")
    private QueryTestcaseStatusOutputBody huaweiNceCommonOamInsightsoutput;
}
