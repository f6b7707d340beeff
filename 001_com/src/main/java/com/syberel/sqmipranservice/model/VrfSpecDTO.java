/*
 * Bean holding a list of IpAddressFamilySpecDTO. It is the innermost shown layer of the VpnNodeDTO
 * spec chain.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class VrfSpecDTO {
    private List<IpAddressFamilySpecDTO> ipAddressFamilySpecs;
}
