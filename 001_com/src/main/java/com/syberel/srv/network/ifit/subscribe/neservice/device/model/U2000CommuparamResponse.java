/*
 * JSON reply that holds one MECommuParam entry for each device returned. Unknown JSON properties
 * are ignored.
 */
package com.syberel.srv.network.ifit.subscribe.neservice.device.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class U2000CommuparamResponse {

    /**
     * Bound to the JSON array named "MECommuParam"; the field annotation sets that name.
     */
    @JsonProperty("MECommuParam")
    private List<MECommuParam> meCommuParam;

    public List<MECommuParam> getMECommuParam() {
        return meCommuParam;
    }

    public void setMECommuParam(List<MECommuParam> MECommuParam) {
        this.meCommuParam = MECommuParam;
    }
}
