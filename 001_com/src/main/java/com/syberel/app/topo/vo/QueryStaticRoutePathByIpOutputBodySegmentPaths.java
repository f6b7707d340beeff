/*
 * Holds one hop of a static route path as a JSON object, pairing a start node with its next-hop
 * node and a route preference. Jackson reads and writes the fields directly rather than through
 * Lombok's accessors, and ignores unknown keys on input.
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
public class QueryStaticRoutePathByIpOutputBodySegmentPaths {
    
    @Size(min = 1, max = 36)
    @Valid
    @JsonProperty("start-node")
    private String startNode;
    
    @Size(min = 1, max = 36)
    @Valid
    @JsonProperty("nexthop-node")
    private String nexthopNode;
    
    /**
     * Boxed Integer, so a missing "preference" stays null, and null passes the 0–255 checks.
     */
    @Min(value = 0)
    @Max(value = 255)
    @Valid
    @JsonProperty("preference")
    private Integer preference;
}
