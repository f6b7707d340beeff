package com.syberel.ifit.config.util;

import com.syberel.ifit.config.pool.staticflow.model.AnlyFlowIdMaterial;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * Makes the analysis flow id of a static flow on an interface from the VRF, the node, the interface index and the
 * flow's match fields (address family, protocol, addresses, masks, ports, DSCP, VLAN): the same values always give
 * the same id, so an id made again (for example on upgrade) finds the flow.
 */
public final class GenAnlyFlowIdUtil {
    private GenAnlyFlowIdUtil() {
    }

    /**
     * analysis flow id
     *
     * @param material VRF, node, interface index and match fields of the flow
     * @return id (a name-based UUID of those values)
     */
    public static String genFlowId(AnlyFlowIdMaterial material) {
        StringJoiner key = new StringJoiner("|");
        key.add(Objects.toString(material.getVrfName()))
            .add(Objects.toString(material.getNodeId()))
            .add(Objects.toString(material.getIfIndex()))
            .add(Objects.toString(material.getIpAddrFamily()))
            .add(String.valueOf(material.getProtocol()))
            .add(Objects.toString(material.getSrcIp()))
            .add(String.valueOf(material.getSrcIpMask()))
            .add(Objects.toString(material.getDstIp()))
            .add(String.valueOf(material.getDstIpMask()))
            .add(String.valueOf(material.getSrcPort()))
            .add(String.valueOf(material.getDstPort()))
            .add(String.valueOf(material.getDscp()))
            .add(String.valueOf(material.getVlan()));
        return UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
