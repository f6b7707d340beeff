/*
 * Describes one topology link by its from and to endpoints, each given as an element id and name
 * plus an interface id and name.
 */
package com.syberel.app.topo.vo;

import lombok.Data;

@Data
public class TopoLink {

    private String id;
    private String showName;
    private String topoid;
    private String invid;
    private String linkType;
    private String fromNeId;
    private String fromNeName;
    private String fromInterfaceId;
    private String fromInterfaceName;
    private String toNeId;
    private String toNeName;
    private String toInterfaceId;
    private String toInterfaceName;
    /**
     * Primitive, so an unset pathId reads as 0, not null.
     */
    private int    pathId;
}
