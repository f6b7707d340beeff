/*
 * A VLL end-to-end result row that extends the common VPN result with source interface, mode, PWE3
 * and access-area fields. Lombok generates getters, chained setters and toString, and equals and
 * hashCode include the superclass fields.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnE2eRst;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode(callSuper = true)
public final class VllE2eRst extends VpnE2eRst {
    @JsonProperty("SRC_IF_NATIVE_NAME")
    private String srcIfNativeName;
    @JsonProperty("MANUAL_MODE")
    private String manualMode;
    @JsonProperty("PWE3_ID")
    private String pwe3Id;
    private long devFlowId;
    private String srcAccessArea1;
    private String srcAccessArea2;
    private String srcAccessArea3;
    private String dstAccessArea1;
    private String dstAccessArea2;
    private String dstAccessArea3;
}
