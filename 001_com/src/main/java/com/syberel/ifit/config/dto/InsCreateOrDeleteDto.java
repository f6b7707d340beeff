/*
 * Carries a node id, a whitelist group name and an interface name, each mapped by Jackson to a
 * hyphenated JSON key.
 */
package com.syberel.ifit.config.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InsCreateOrDeleteDto {

  @JsonProperty("ne-id")
  private String neId;

  @JsonProperty("whitelist-group")
  private String groupName;

  @JsonProperty("interface-name")
  private String ifcName;


  /**
   * This is the only constructor, so every instance starts with all three values; it does no null
   * checks, and the setters can replace any value afterwards.
   */
  public InsCreateOrDeleteDto(String neId,
      String groupName, String ifcName){
    this.neId = neId;
    this.groupName = groupName;
    this.ifcName = ifcName;
  }

  public String getNeId() {
    return neId;
  }

  public String getGroupName() {
    return groupName;
  }

  public String getIfcName() {
    return ifcName;
  }

  @JsonProperty("ne-id")
  public void setNeId(String neId) {
    this.neId = neId;
  }

  @JsonProperty("whitelist-group")
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  @JsonProperty("interface-name")
  public void setIfcName(String ifcName) {
    this.ifcName = ifcName;
  }
}
