/*
 * Represents one tunnel hop as JSON: an index plus inbound and outbound port IDs. Jackson binds
 * directly to the fields, and equals and hashCode cover all three fields so that hops can be
 * compared inside TunnelPath lists.
 */
package com.syberel.app.topo.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.ToString;

import javax.validation.Valid;

/**
 * Unknown JSON keys are dropped instead of causing a failure. Getters and setters are ignored for
 * binding, so the JsonProperty names on the fields decide the keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@ToString
@Data
public class TunnelHop {
    @JsonProperty("hopIndex")
    @Valid
    private int hopIndex;

    @JsonProperty("inPortId")
    @Valid
    private String inPortId;

    @JsonProperty("outPortId")
    @Valid
    private String outPortId;

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TunnelHop)) return false;
        final TunnelHop other = (TunnelHop) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass narrows it.
        if (!other.canEqual((Object) this)) return false;
        if (this.getHopIndex() != other.getHopIndex()) return false;
        final Object this$inPortId = this.getInPortId();
        final Object other$inPortId = other.getInPortId();
        if (this$inPortId == null ? other$inPortId != null : !this$inPortId.equals(other$inPortId)) return false;
        final Object this$outPortId = this.getOutPortId();
        final Object other$outPortId = other.getOutPortId();
        if (this$outPortId == null ? other$outPortId != null : !this$outPortId.equals(other$outPortId)) return false;
        return true;
    }
    protected boolean canEqual(final Object other) {
        return other instanceof TunnelHop;
    }

    @Override
    public int hashCode() {
        // Example: hopIndex 2 with both ports null gives 1*59+2=61, then 61*59+43=3642, then
        // 3642*59+43=214921.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getHopIndex();
        final Object $inPortId = this.getInPortId();
        result = result * PRIME + ($inPortId == null ? 43 : $inPortId.hashCode());
        final Object $outPortId = this.getOutPortId();
        result = result * PRIME + ($outPortId == null ? 43 : $outPortId.hashCode());
        return result;
    }

}
