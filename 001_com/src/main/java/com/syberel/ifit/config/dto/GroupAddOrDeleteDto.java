/*
 * Holds one whitelist group request body for Jackson: a group name, a node id and the group's
 * rules, each under a hyphenated JSON key.
 */
package com.syberel.ifit.config.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class GroupAddOrDeleteDto {

  @JsonProperty("whitelist-group-name")
  String groupName;
  @JsonProperty("ne-id")
  String nodeRssId;
  /**
   * Starts as an empty list, so getRules is non-null until setRules is given null; setRules keeps
   * the list it is given instead of copying it.
   */
  @JsonProperty("whitelist-rules")
  List<RuleInfoForAddOrDel> rules = new ArrayList<>();


  public String getGroupName() {
    return groupName;
  }

  public String getNodeRssId() {
    return nodeRssId;
  }

  public List<RuleInfoForAddOrDel> getRules() {
    return rules;
  }

  @JsonProperty("whitelist-group-name")
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  @JsonProperty("ne-id")
  public void setNodeRssId(String nodeRssId) {
    this.nodeRssId = nodeRssId;
  }

  @JsonProperty("whitelist-rules")
  public void setRules(List<RuleInfoForAddOrDel> rules) {
    this.rules = rules;
  }
}
