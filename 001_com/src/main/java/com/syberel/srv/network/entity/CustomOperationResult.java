/*
 * Extends OperationResult with two string-to-string maps, ports and uuids, each starting empty,
 * and includes superclass state in equals and hashCode.
 */
package com.syberel.srv.network.entity;

import com.huawei.sqm.common.OperationResult;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class CustomOperationResult extends OperationResult
{
  private static final long serialVersionUID = 1664508115197978161L;

  private Map<String, String> ports = new HashMap<>();

  private Map<String, String> uuids = new HashMap<>();

  /**
   * Prints only the two maps and leaves superclass fields out of the string.
   */
  @Override
  public String toString()
  {
    return "CustomOperationResult(ports=" + getPorts() + ", uuids=" + getUuids() + ")";
  }

}
