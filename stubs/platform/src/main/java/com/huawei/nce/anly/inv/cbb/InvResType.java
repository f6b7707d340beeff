/*
 * Stand-in for the analytics inventory's resource type (com.huawei.nce.anly.inv.cbb.InvResType): a type name within
 * the model of an owner. (com.syberel.y1731.model.InvResType of the service is another thing: an enum of inventory
 * type codes.)
 */
package com.huawei.nce.anly.inv.cbb;

import java.util.Objects;

public class InvResType {
    private final InvModelSource owner;

    private final String resType;

    public InvResType(InvModelSource owner, String resType) {
        this.owner = owner;
        this.resType = resType;
    }

    public InvModelSource getOwner() {
        return owner;
    }

    public String getResType() {
        return resType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InvResType)) {
            return false;
        }
        InvResType other = (InvResType) obj;
        return owner == other.owner && Objects.equals(resType, other.resType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, resType);
    }

    @Override
    public String toString() {
        return owner + "." + resType;
    }
}
