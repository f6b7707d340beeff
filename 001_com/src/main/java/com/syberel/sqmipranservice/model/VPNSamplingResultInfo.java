/*
 * Result of sampling one VPN, with its description and object id.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Data;

@Data
public class VPNSamplingResultInfo {
    private String desc;
    /**
     * Incoming JSON may name this either objectId or object-id, and output always uses objectId.
     */
    @JsonAlias("object-id")
    private String objectId;
    private String vpnName;
}
