/*
 * Reflector side of a TWAMP test case: its end point, IP address and port.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Reflector {
    private TestcaseEndpoint reflectorEndpoint;
    private String reflectorIpAddr;
    private Integer reflectorPort;
}
