/*
 * Lombok data holder for a VPN name, event type and id.
 */
package com.syberel.ifit.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VpnInfo {
  /**
   * The argument order is name, event type, then id.
   */
  public VpnInfo(String vpnName, String eventType, String vpnId) {
    this.vpnName = vpnName;
    this.eventType = eventType;
    this.vpnId = vpnId;
  }
  private String vpnName;
  private String eventType;
  private String vpnId;
}
