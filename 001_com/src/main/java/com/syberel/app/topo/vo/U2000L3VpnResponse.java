/*
 * Holds two separate lists of TunnelIdList entries. Equality and hashing cover both lists, element
 * by element in order.
 */
package com.syberel.app.topo.vo;

import lombok.Data;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@ToString
@Data
public class U2000L3VpnResponse {

    /**
     * Both lists start empty rather than null, so callers can add entries without a null check.
     */
    private List<TunnelIdList>pathList=new ArrayList<>();
    private List<TunnelIdList>tunnelTrailInfoList=new ArrayList<>();


    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof U2000L3VpnResponse)) return false;
        final U2000L3VpnResponse other = (U2000L3VpnResponse) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$pathList = this.getPathList();
        final Object other$pathList = other.getPathList();
        // TunnelIdList's equality comes from Lombok's @Data, so entries match when their ID lists
        // and info maps are equal.
        if (this$pathList == null ? other$pathList != null : !this$pathList.equals(other$pathList)) return false;
        final Object this$tunnelTrailInfoList = this.getTunnelTrailInfoList();
        final Object other$tunnelTrailInfoList = other.getTunnelTrailInfoList();
        if (this$tunnelTrailInfoList == null ? other$tunnelTrailInfoList != null : !this$tunnelTrailInfoList.equals(other$tunnelTrailInfoList))
            return false;
        return true;
    }
    protected boolean canEqual(final Object other) {
        return other instanceof U2000L3VpnResponse;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // With both lists empty, each hashes to 1: 1*59+1=60, then 60*59+1=3541. Setting either
        // list to null swaps its 1 for 43.
        final Object $pathList = this.getPathList();
        result = result * PRIME + ($pathList == null ? 43 : $pathList.hashCode());
        final Object $tunnelTrailInfoList = this.getTunnelTrailInfoList();
        result = result * PRIME + ($tunnelTrailInfoList == null ? 43 : $tunnelTrailInfoList.hashCode());
        return result;
    }

}
