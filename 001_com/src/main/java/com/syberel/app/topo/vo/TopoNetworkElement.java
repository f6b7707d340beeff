/*
 * Describes one network element with an ordinal, a product type, in and out port ids and names,
 * and a pathId like TopoLink's.
 */
package com.syberel.app.topo.vo;

import lombok.Data;

@Data
public class TopoNetworkElement {
    private String id;
    private String showName;
    private String topoid;
    private String invid;
    private int    ordinal;
    private String productType;
    private String inPortId;
    private String inPortName;
    private String outPortId;
    private String outPortName;
    private int    pathId;
}
