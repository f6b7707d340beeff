/*
 * Wraps a list of strings under the JSON key messageLegacy; the list starts empty.
 */
package com.syberel.srv.network.monitor.model.collector;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class RestResponseForLegacy {
  @JsonProperty("messageLegacy")
  private List<String> messageLegacy = new ArrayList<>();

  /**
   * This replaces Lombok's setter and keeps the caller's list reference without copying; null is
   * accepted.
   */
  @JsonProperty("messageLegacy")
  public void setMessageLegacy(List<String> messageLegacy) {
    this.messageLegacy = messageLegacy;
  }
}
