/*
 * Requests tunnel relations for one service ID against a list of remote network elements. Lombok
 * generates the accessors and toString, while the written equals and hashCode compare the ID and
 * the list.
 */
package com.syberel.app.topo.vo;

import lombok.Data;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@ToString
@Data
public class TunnelrelationsReq {
    private String serviceId;
    /**
     * Starts empty, so a request built without remotes still has a non-null list to iterate.
     */
    private List<NeRemote> neRemotes=new ArrayList<>();


    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TunnelrelationsReq)) return false;
        final TunnelrelationsReq other = (TunnelrelationsReq) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$serviceId = this.getServiceId();
        final Object other$serviceId = other.getServiceId();
        if (this$serviceId == null ? other$serviceId != null : !this$serviceId.equals(other$serviceId)) return false;
        final Object this$neRemotes = this.getNeRemotes();
        final Object other$neRemotes = other.getNeRemotes();
        // This uses each NeRemote's equals in list order, so the result is only as precise as that
        // class's equality.
        if (this$neRemotes == null ? other$neRemotes != null : !this$neRemotes.equals(other$neRemotes)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TunnelrelationsReq;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $serviceId = this.getServiceId();
        result = result * PRIME + ($serviceId == null ? 43 : $serviceId.hashCode());
        final Object $neRemotes = this.getNeRemotes();
        result = result * PRIME + ($neRemotes == null ? 43 : $neRemotes.hashCode());
        return result;
    }

}
