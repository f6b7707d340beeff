package com.huawei.sqm.network.inventory;

import com.huawei.sqm.common.IPAddress;

import lombok.Data;

/**
 * An interface of an NE.
 */
@Data
public class NeInterface {
    private int ifIndex;

    private IPAddress ipAddr;

    private String vrf;
}
