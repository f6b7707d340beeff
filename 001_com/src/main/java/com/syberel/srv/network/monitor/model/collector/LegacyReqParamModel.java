/*
 * Carries a request description that Jackson serializes under the listed JSON keys, with Lombok
 * supplying the accessors, equals, hashCode and toString.
 */
package com.syberel.srv.network.monitor.model.collector;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class LegacyReqParamModel {
  /**
   * Every instance starts as "utraffic" because the constructor never assigns it; only the setter
   * changes it.
   */
  @JsonProperty("regionId")
  private String regionId = "utraffic";

  @JsonProperty("operationType")
  private String operationType;

  @JsonProperty("urlPath")
  private String urlPath;

  @JsonProperty("method")
  private String method;

  @JsonProperty("requestData")
  private String requestData;


  /**
   * Arguments run method, urlPath, operationType, requestData, which is not the field order, so
   * positional callers must follow this order.
   */
  public LegacyReqParamModel(String method, String urlPath, String operationType,
      String requestData) {
    this.method = method;
    this.urlPath = urlPath;
    this.operationType = operationType;
    this.requestData = requestData;
  }
}
