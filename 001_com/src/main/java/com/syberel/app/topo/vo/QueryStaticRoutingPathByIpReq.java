/*
 * Request body for a static routing path query, giving a start address, a destination address and
 * an l3vpn-id under hyphenated JSON keys.
 */
package com.syberel.app.topo.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.app.network.IpInfo;

import javax.validation.Valid;
import javax.validation.constraints.Size;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, 
getterVisibility=JsonAutoDetect.Visibility.NONE, 
setterVisibility= JsonAutoDetect.Visibility.NONE)
@Data
public class QueryStaticRoutingPathByIpReq {
    @Valid
    @JsonProperty("destnation-ip")
    private IpInfo destnationIp;
    
    /**
     * The 1–128 length rule applies only when a validator runs, and a null id passes it.
     */
    @Size(min = 1, max = 128)
    @Valid
    @JsonProperty("l3vpn-id")
    private String l3vpnId;
    
    @Valid
    @JsonProperty("start-ip")
    private IpInfo startIp;
}
