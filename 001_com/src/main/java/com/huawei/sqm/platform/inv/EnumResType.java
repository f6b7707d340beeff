package com.huawei.sqm.platform.inv;

/**
 * Inventory resource types: their resource spec name in the inventory and the resource type id
 * of monitor instances on the collector (0 for types that carry none).
 */
public enum EnumResType {
    NE("NE", 0),
    IP_INTERFACE("IPInterface", 0),
    PW("PW", 1),
    EVI("EVI", 2);

    private final String name;

    private final int emsResTypeID;

    EnumResType(String name, int emsResTypeID) {
        this.name = name;
        this.emsResTypeID = emsResTypeID;
    }

    public String getName() {
        return name;
    }

    public int getEmsResTypeID() {
        return emsResTypeID;
    }
}
