/*
 * Lombok data holder for one task's network-element status, with one of four states.
 */
package com.syberel.ifit.model;

import lombok.Data;

@Data
public class NeStatus {

  private String taskId;

  private String neIp;

  private StatusEnum status;

  private String statusMsg;

  private String instanceId;

  private String neId;

  private String neVendor;

  private String neType;

  private String neVersion;

  public enum StatusEnum {
    WAITING, RUNNING, FAILED, FINISHED
  }

}
