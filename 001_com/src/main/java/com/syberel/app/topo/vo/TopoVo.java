/*
 * Topology payload that bundles link and network element lists with a status, a time, a sync flag
 * and a free-form extendInfos map.
 */
package com.syberel.app.topo.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class TopoVo {
  private Integer status;
  private boolean directAtn;
  private String id;
  private long time;
  /**
   * For a boolean field named with an is prefix, Lombok names the accessors isSyned() and
   * setSyned().
   */
  private boolean isSyned;
  private List<TopoLink> links;
  private List<TopoNetworkElement> devs;
  private Map<String, Object> extendInfos;

  /**
   * Leaves status, both lists and the map null, and directAtn false.
   */
  public TopoVo(String id,long time,boolean isSyned)
  {
    this.id = id;
    this.time = time;
    this.isSyned = isSyned;
  }

  public TopoVo() {
  }
}
