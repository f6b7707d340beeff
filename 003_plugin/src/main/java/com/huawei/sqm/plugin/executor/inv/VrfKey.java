/*
 * Pairs a node id with a VRF name so Lombok equals and hashCode can key maps.
 */
package com.huawei.sqm.plugin.executor.inv;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@AllArgsConstructor
@Accessors(chain = true)
public class VrfKey {

    String nodeId;

    String vrfName;
}
