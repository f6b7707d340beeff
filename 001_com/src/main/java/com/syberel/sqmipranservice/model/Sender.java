/*
 * Sender side of a TWAMP test case: its end point, address, port and alias, the reflector address
 * and port it targets, and an extension.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Sender {
    private String aliasName;
    private Extention extention;
    private String reflectorIpAddr;
    private Integer reflectorPort;
    private TestcaseEndpoint senderEndpoint;
    private String senderIpAddr;
    private Integer senderPort;
}
