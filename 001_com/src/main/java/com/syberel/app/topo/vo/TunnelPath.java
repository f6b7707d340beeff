/*
 * Describes one tunnel path as JSON: an ID and its ordered list of hops. Field-level Jackson
 * binding maps the keys tunnelPathId and tunnelhops. Equality compares the ID and the whole hop
 * list, using each TunnelHop's own equals.
 */
package com.syberel.app.topo.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@ToString
@Data
public class TunnelPath {
    @JsonProperty("tunnelPathId")
    @Valid
    private String tunnelPathId;

    @JsonProperty("tunnelhops")
    @Valid
    private List<TunnelHop> tunnelhops = new ArrayList<TunnelHop>();

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TunnelPath)) return false;
        final TunnelPath other = (TunnelPath) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$tunnelPathId = this.getTunnelPathId();
        final Object other$tunnelPathId = other.getTunnelPathId();
        if (this$tunnelPathId == null ? other$tunnelPathId != null : !this$tunnelPathId.equals(other$tunnelPathId))
            return false;
        final Object this$tunnelhops = this.getTunnelhops();
        final Object other$tunnelhops = other.getTunnelhops();
        // List equality depends on order, so two paths with the same hops in a different order are
        // not equal.
        if (this$tunnelhops == null ? other$tunnelhops != null : !this$tunnelhops.equals(other$tunnelhops))
            return false;
        return true;
    }
    protected boolean canEqual(final Object other) {
        return other instanceof TunnelPath;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Example: a null ID with an empty hop list gives 1*59+43=102, then 102*59+1=6019, because
        // an empty list hashes to 1.
        final Object $tunnelPathId = this.getTunnelPathId();
        result = result * PRIME + ($tunnelPathId == null ? 43 : $tunnelPathId.hashCode());
        final Object $tunnelhops = this.getTunnelhops();
        result = result * PRIME + ($tunnelhops == null ? 43 : $tunnelhops.hashCode());
        return result;
    }

}
