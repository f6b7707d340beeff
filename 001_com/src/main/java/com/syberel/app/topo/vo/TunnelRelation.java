/*
 * Links a network element ID and a peer IP to a list of tunnel names. Lombok supplies the getters,
 * setters and toString, while equals and hashCode are written out and cover all three fields.
 */
package com.syberel.app.topo.vo;

import lombok.Data;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@ToString
@Data
public class TunnelRelation{
    /**
     * The defaults mark an unfilled relation: neID -1, peerIP null and no tunnels. Two untouched
     * instances are therefore equal.
     */
    private Integer neID=-1;
    private String peerIP=null;
    private List<String>tunnels=new ArrayList<>();

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TunnelRelation)) return false;
        final TunnelRelation other = (TunnelRelation) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$neID = this.getNeID();
        final Object other$neID = other.getNeID();
        // neID is a boxed Integer, so it is compared with equals rather than ==, which would fail
        // for values outside the cached small-integer range.
        if (this$neID == null ? other$neID != null : !this$neID.equals(other$neID)) return false;
        final Object this$peerIP = this.getPeerIP();
        final Object other$peerIP = other.getPeerIP();
        if (this$peerIP == null ? other$peerIP != null : !this$peerIP.equals(other$peerIP)) return false;
        final Object this$tunnels = this.getTunnels();
        final Object other$tunnels = other.getTunnels();
        // Tunnel lists must match element by element in order, and duplicates count.
        if (this$tunnels == null ? other$tunnels != null : !this$tunnels.equals(other$tunnels)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TunnelRelation;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $neID = this.getNeID();
        result = result * PRIME + ($neID == null ? 43 : $neID.hashCode());
        final Object $peerIP = this.getPeerIP();
        result = result * PRIME + ($peerIP == null ? 43 : $peerIP.hashCode());
        final Object $tunnels = this.getTunnels();
        result = result * PRIME + ($tunnels == null ? 43 : $tunnels.hashCode());
        return result;
    }

}
