/*
 * Jackson-mapped response carrying an error code, an error message and a list of NeInfo, read from
 * the keys error_code, error_msg and data.
 */
package com.syberel.ifit.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class MatchedNeInfoResponse {

    @JsonProperty("error_code")
    private String errorCode;

    @JsonProperty("error_msg")
    private String errMsg;
    /**
     * The Java name neModels differs from its JSON key, so only "data" maps to it.
     */
    @JsonProperty("data")
    private List<NeInfo> neModels;

}
