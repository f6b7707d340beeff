/*
 * Lombok-generated data holder for a resource's id, name and key map. Fields start with an empty
 * map, so getters never see a missing key map unless null is passed in.
 */
package com.syberel.ifit.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class NeResourceItem {
  /**
   * Stores the caller's map reference directly, and extendData stays empty.
   */
  public NeResourceItem(String resUUID, String resName, Map<String,String> resKeyMap) {
    this.resUUID = resUUID;
    this.resName = resName;
    this.resKeyMap = resKeyMap;
  }

  private String resUUID = null;
  private String resName = null;
  private Map<String, String> resKeyMap = new HashMap<>();
  private Map<String, String> extendData = new HashMap<>();
}
