/*
 * Holds one named feature and the list of support type strings read for it from a capability JSON
 * file; unknown JSON fields are ignored during binding.
 */
package com.syberel.ifit.config.feature;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * IFIT Feature configuration
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class IfitFeature {
    @JsonProperty("name")
    private String name;
    @JsonProperty("supportType")
    private List<String> supportType;

    public String getName() {
        return name;
    }

    public List<String> getSupportType() {
        return supportType;
    }

}
