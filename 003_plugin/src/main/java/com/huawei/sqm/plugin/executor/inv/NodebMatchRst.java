/*
 * Chainable data holder pairing a NodeB's IP and name with a flow direction, with Lombok-generated
 * accessors, equality and toString.
 */
package com.huawei.sqm.plugin.executor.inv;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter

@Setter

@EqualsAndHashCode

@ToString

@Accessors(chain = true)
public class NodebMatchRst {

    private String nodebIp;

    private String nodebName;

    private EnumFlowDirection direction;

}
