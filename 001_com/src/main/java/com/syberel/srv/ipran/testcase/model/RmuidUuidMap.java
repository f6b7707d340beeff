/*
 * Jackson model for one resolved pair, mapping the JSON key "rmUID" to rmuid and "uuid" to uuid.
 * Accessor auto-detection is off, so only fields and the annotated accessors bind, and unknown
 * keys are skipped.
 */
package com.syberel.srv.ipran.testcase.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class RmuidUuidMap {

    /**
     * The JSON key keeps the mixed-case spelling "rmUID", which differs from the field name.
     */
    @JsonProperty("rmUID")
    private String rmuid;
    @JsonProperty("uuid")
    private String uuid;

    @JsonProperty("rmUID")
    public String getRmuid() {
        return rmuid;
    }

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    @JsonProperty("rmUID")
    public void setRmuid(String rmuid) {
        this.rmuid = rmuid;
    }

    @JsonProperty("uuid")
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
