/*
 * Another hop record for a static routing path. It differs from
 * QueryStaticRoutePathByIpOutputBodySegmentPaths in its camelCase JSON keys, its node limit of 128
 * characters and its primitive preference.
 */
package com.syberel.app.topo.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, 
getterVisibility=JsonAutoDetect.Visibility.NONE, 
setterVisibility= JsonAutoDetect.Visibility.NONE)
@Data
public class QueryStaticRoutingPathByIpSegmentPaths {
    
    @Size(min = 1, max = 128)
    @Valid
    @JsonProperty("startNode")
    private String startNode;
    
    @Size(min = 1, max = 128)
    @Valid
    @JsonProperty("nexthopNode")
    private String nexthopNode;
    
    /**
     * A primitive int becomes 0 when "preference" is absent, so that case passes the 0–255 check
     * and can't be told from an explicit 0.
     */
    @Min(value = 0)
    @Max(value = 255)
    @Valid
    @JsonProperty("preference")
    private int preference;
}
