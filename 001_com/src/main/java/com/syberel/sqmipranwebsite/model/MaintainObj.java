/*
 * Lombok bean naming a node, an ltpId, and whether the object is a LINK or a NODE.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class MaintainObj {
    public enum TypeEnum {
        LINK,
        NODE
    }

    private String nodeId;

    private String ltpId;

    private TypeEnum type;
}
