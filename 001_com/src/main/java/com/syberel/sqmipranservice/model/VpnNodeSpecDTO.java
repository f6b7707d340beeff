/*
 * Wrapper bean whose only field is a VrfSpecDTO. It is the middle layer of VpnNodeDTO's spec
 * nesting.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VpnNodeSpecDTO {
    private VrfSpecDTO vrfSpec;
}
