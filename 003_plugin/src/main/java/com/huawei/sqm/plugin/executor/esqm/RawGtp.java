/*
 * Holds one GTP packet measurement read from a structured record. It adds currIpId, lastIpId and
 * label to the common perf fields and derives direction, position and transit flag from them.
 */
package com.huawei.sqm.plugin.executor.esqm;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.executor.perf.EnumDirection;
import com.huawei.sqm.plugin.executor.perf.EnumPosition;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@ToString(callSuper = true)
public class RawGtp extends RawPerf {

    private static final long serialVersionUID = -3778809594499052662L;

    private int currIpId;

    private int lastIpId;

    private long label;

    public static RawGtp from(StructuredRecord record) {
        RawGtp gtp = new RawGtp();
        gtp.setCurrIpId(record.getInt("currIpId"));
        gtp.setLastIpId(record.getInt("lastIpId"));
        gtp.setLabel(record.getLong("label"));

        gtp.setNeId(record.getString("resId"));
        gtp.setIfIndex(record.getLong("portIfIndex"));
        gtp.setVrf(record.getString("vpnName"));
        // Any flowDirection containing INGRESS, ignoring case, is ingress; every other value, null
        // included, is egress.
        gtp.setDirection(StringUtils.containsIgnoreCase(record.getString("flowDirection"), "INGRESS") ? EnumDirection.INGRESS : EnumDirection.EGRESS);
        gtp.setNceTime(record.getLong("kafkaTime"));
        // Seconds are scaled to nanoseconds in long arithmetic and the nanosecond part is added,
        // e.g. 3 s and 250 ns give 3000000250.
        gtp.setDevTimeNS(record.getLong("heartbeatTimestampSecond") * 1_000_000_000 + record.getLong("heartbeatTimestampNanosecond"));
        gtp.setPktCount(record.getLong("packetNum"));
        gtp.setPacketBytes(record.getLong("packetBytes"));
        // Only unlabelled ingress records are heads; egress records and labelled records are
        // tails.
        gtp.setPosition((gtp.getLabel() == 0 && gtp.getDirection() == EnumDirection.INGRESS) ? EnumPosition.HEAD : EnumPosition.TAIL);
        // Labelled ingress records and records on the "_public_" VRF are marked transit, and
        // createFlowFromPerf skips those.
        gtp.setTransitx((gtp.getLabel() > 0 && gtp.getDirection() == EnumDirection.INGRESS) || StringUtils.equals("_public_", gtp.getVrf()));
        return gtp;
    }

    public int getCurrIpId() {
        return currIpId;
    }

    public int getLastIpId() {
        return lastIpId;
    }

    public long getLabel() {
        return label;
    }

    public void setCurrIpId(int currIpId) {
        this.currIpId = currIpId;
    }

    public void setLastIpId(int lastIpId) {
        this.lastIpId = lastIpId;
    }

    public void setLabel(long label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RawGtp)) {
            return false;
        }
        final RawGtp other = (RawGtp) o;
        if (!other.canEqual((Object) this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (this.getCurrIpId() != other.getCurrIpId()) {
            return false;
        }
        if (this.getLastIpId() != other.getLastIpId()) {
            return false;
        }
        if (this.getLabel() != other.getLabel()) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof RawGtp;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + this.getCurrIpId();
        result = result * PRIME + this.getLastIpId();
        final long $label = this.getLabel();
        // The long label is folded into an int by XORing its high and low 32-bit halves, so a
        // label of 1 adds 1.
        result = result * PRIME + (int) ($label >>> 32 ^ $label);
        return result;
    }
}
