/*
 * Holds one node of a flow's longest path, listed under "ne" in the hop-by-hop answer.
 */
package com.syberel.app.srv6.perf;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A node on a hop-by-hop path.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Ne {
    private String nodeId;
    private String nodeName;
    private String nodeType;
    private String nodePathType;
}
