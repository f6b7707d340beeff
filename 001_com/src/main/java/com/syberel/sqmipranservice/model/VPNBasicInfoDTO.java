/*
 * Basic VPN info: service type and detail type, topology, and extra name-value pairs as
 * NVStringDTO.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class VPNBasicInfoDTO {
    private List<NVStringDTO> additionalInfo;
    private String serviceDetailType;
    private String serviceType;
    private String topology;
}
