/*
 * Bean for one device on a link: uuid and name, ingress and egress port id, name and link type,
 * plus a link id. Devs wraps a list of these.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class Dev {
    private String uuid;

    private String name;

    private String inPortId;

    private String inPortName;

    private String inLinkType;

    private String outPortId;

    private String outPortName;

    private String outLinkType;

    private String linkId;
}
