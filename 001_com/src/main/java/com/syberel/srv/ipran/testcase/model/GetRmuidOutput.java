/*
 * Jackson response model that splits a lookup result into rmUID-to-uuid pairs and rmUID errors.
 * Both lists start empty, so a reply missing either key still gives a non-null list. Lombok
 * generates toString over both fields, which lets the whole result be logged in one call.
 */
package com.syberel.srv.ipran.testcase.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@ToString
public class GetRmuidOutput {
    /**
     * Successful entries, one RmuidUuidMap per resolved rmUID.
     */
    @JsonProperty("rmuid-and-uuid-map")
    private List<RmuidUuidMap> rmuidUuidMaps = new ArrayList<>();
    /**
     * Failed entries, each pairing an rmUID with its error text.
     */
    @JsonProperty("error-rmuid-map")
    private List<ErrorRmuidMap> errorRmuidMaps = new ArrayList<>();

    @JsonProperty("rmuid-and-uuid-map")
    public List<RmuidUuidMap> getRmuidUuidMaps() {
        return rmuidUuidMaps;
    }

    @JsonProperty("error-rmuid-map")
    public List<ErrorRmuidMap> getErrorRmuidMaps() {
        return errorRmuidMaps;
    }

    @JsonProperty("rmuid-and-uuid-map")
    public void setRmuidUuidMaps(List<RmuidUuidMap> rmuidUuidMaps) {
        this.rmuidUuidMaps = rmuidUuidMaps;
    }

    @JsonProperty("error-rmuid-map")
    public void setErrorRmuidMaps(List<ErrorRmuidMap> errorRmuidMaps) {
        this.errorRmuidMaps = errorRmuidMaps;
    }
}
