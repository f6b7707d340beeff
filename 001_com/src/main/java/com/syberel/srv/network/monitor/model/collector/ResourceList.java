/*
 * Holds one resource's identifiers, with Lombok generating the accessors, equality and toString.
 */
package com.syberel.srv.network.monitor.model.collector;

import lombok.Data;

@Data
public class ResourceList {

  private String resId;

  private String resMibIndex;

  private String neId;

}
