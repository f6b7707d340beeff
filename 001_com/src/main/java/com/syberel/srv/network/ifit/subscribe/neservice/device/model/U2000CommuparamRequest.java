/*
 * JSON request body that lists the resource ids whose communication parameters are asked for.
 * Unknown JSON properties are ignored.
 */
package com.syberel.srv.network.ifit.subscribe.neservice.device.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class U2000CommuparamRequest {

    /**
     * Serialised under the capitalised name "ResourceID" as an array of strings.
     */
    @JsonProperty("ResourceID")
    private List<String> resourceID;

    public List<String> getResourceID() {
        return resourceID;
    }

    @JsonProperty("ResourceID")
    public void setResourceID(List<String> resourceID) {
        this.resourceID = resourceID;
    }
}
