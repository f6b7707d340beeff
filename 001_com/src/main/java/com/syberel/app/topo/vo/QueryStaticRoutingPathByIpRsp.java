/*
 * Response to the static routing path query, carrying a success flag, a message and lists of
 * destination nodes, source nodes and segment paths. The segment-path entries use
 * QueryStaticRoutePathByIpOutputBodySegmentPaths.
 */
package com.syberel.app.topo.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, 
getterVisibility=JsonAutoDetect.Visibility.NONE, 
setterVisibility= JsonAutoDetect.Visibility.NONE)
@Data
public class QueryStaticRoutingPathByIpRsp {
    /**
     * The JSON key is spelled "sucess", and clients must send and read it exactly so.
     */
    @Valid
    @JsonProperty("sucess")
    private Boolean sucess;
    
    /**
     * Lists start empty, so a body without these keys gives [] rather than null.
     */
    @Valid
    @JsonProperty("destnation-nodes")
    private List<QueryStaticRoutePathByIpOutputBodyDestnationNodes> destnationNodes = new ArrayList<>();
    
    @Valid
    @JsonProperty("source-nodes")
    private List<QueryStaticRoutePathByIpOutputBodySourceNodes> sourceNodes = new ArrayList<>();
    
    @Valid
    @JsonProperty("message")
    private String message;
    
    @Valid
    @JsonProperty("segment-paths")
    private List<QueryStaticRoutePathByIpOutputBodySegmentPaths> segmentPaths = new ArrayList<>();
}
