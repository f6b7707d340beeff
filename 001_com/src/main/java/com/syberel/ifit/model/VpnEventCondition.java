/*
 * Lombok data holder for a VpnInfo list, built only through its one-argument constructor.
 */
package com.syberel.ifit.model;

import java.util.List;

import lombok.Data;

@Data
public class VpnEventCondition {
  List<VpnInfo> vpnInfos;
  public VpnEventCondition(List<VpnInfo> vpnInfos) {
    this.vpnInfos = vpnInfos;

  }
}
