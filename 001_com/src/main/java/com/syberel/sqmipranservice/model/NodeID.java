/*
 * Maps an NE ID to its integer node ID.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class NodeID {
    private String neId;
    private Integer nodeId;
}
