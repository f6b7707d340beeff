/*
 * Maps each supported resource type to an InvResType that holds a model source and a type name;
 * request routing looks a constant up by that pair.
 */
package com.syberel.srv.ipran.collector;

import com.huawei.nce.anly.inv.cbb.InvModelSource;
import com.huawei.nce.anly.inv.cbb.InvResType;

import java.util.Objects;

/**
 * 资源类型
 * 
 */
public enum EnumInvResType {

    /**
     * 基站字符串资源
     */
    BASE_STATION("BaseStation"),

    /**
     * 基站接口资源
     */
    BASE_STATION_INTERFACE("BaseStationInterface"),

    /**
     * 复合VPN资源
     */
    LEASED_LINE_COMPOSED_VPN(InvModelSource.CROSS, "ComposedVpn"),

    /**
     * 专线业务资源
     */
    LEASED_LINE_SERVICE(InvModelSource.CROSS, "Service"),

    /**
     * VPN节点资源
     */
    LEASED_LINE_VPN_NODE(InvModelSource.CROSS, "VPNNode"),

    /**
     * VRF资源
     */
    LEASED_LINE_VRF(InvModelSource.CROSS, "Vrf"),

    /**
     * EVI资源
     */
    LEASED_LINE_EVI(InvModelSource.CROSS, "Evi"),

    /**
     * EVPL资源
     */
    LEASED_LINE_EVPL(InvModelSource.CROSS, "Evpl"),

    /**
     * BD资源
     */
    LEASED_LINE_BD(InvModelSource.CROSS, "Bd"),

    /**
     * 接口资源
     */
    LEASED_LINE_INTERFACE(InvModelSource.CROSS, "Interface"),

    /**
     * AP资源
     */
    LEASED_LINE_AP(InvModelSource.CROSS, "AP");

    private InvResType resType;

    /**
     * The single-name form defaults the source to IPRAN, so BASE_STATION and
     * BASE_STATION_INTERFACE are the IPRAN types and every other constant is CROSS.
     */
    EnumInvResType(String name) {
        this(InvModelSource.IPRAN, name);
    }

    EnumInvResType(InvModelSource source, String name) {
        this.resType = new InvResType(source, name);
    }

    /**
     * Scans all constants, comparing the string form of each owner and the exact, case-sensitive
     * type name with the arguments. It returns null when nothing matches, and
     * InvCollectorService.sync then finds no handler and answers with the failure code.
     */
    public static EnumInvResType valueOf(String owner, String name) {
        for (EnumInvResType invResType : EnumInvResType.values()) {
            if (Objects.equals(Objects.toString(invResType.resType.getOwner()), owner)
                    && Objects.equals(invResType.resType.getResType(), name)) {
                return invResType;
            }
        }
        return null;
    }

    public InvResType getResType() {
        return resType;
    }

}
