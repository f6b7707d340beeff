/*
 * Wraps the tunnel paths carried in one JSON payload under the key tunnelPaths. Unknown keys are
 * ignored and binding is done on the field. Equality and hashing depend only on that list,
 * comparing its TunnelPath elements in order.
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
public class TunnelPathInfo {
    @JsonProperty("tunnelPaths")
    @Valid
    private List<TunnelPath> tunnelPaths = new ArrayList<>();

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TunnelPathInfo)) return false;
        final TunnelPathInfo other = (TunnelPathInfo) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$tunnelPaths = this.getTunnelPaths();
        final Object other$tunnelPaths = other.getTunnelPaths();
        if (this$tunnelPaths == null ? other$tunnelPaths != null : !this$tunnelPaths.equals(other$tunnelPaths))
            return false;
        return true;
    }
    protected boolean canEqual(final Object other) {
        return other instanceof TunnelPathInfo;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $tunnelPaths = this.getTunnelPaths();
        // Example: an empty list hashes to 1, giving 59+1=60; a null list gives 59+43=102.
        result = result * PRIME + ($tunnelPaths == null ? 43 : $tunnelPaths.hashCode());
        return result;
    }

}
