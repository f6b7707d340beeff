/*
 * Describes one whitelist rule: a name, an IP version, source and destination address, mask and
 * port, and a protocol number, each under a hyphenated JSON key for Jackson. Masks, ports and the
 * protocol are Integer, so absent values stay null rather than 0. Instances come from the
 * Lombok-generated builder or the package-private constructor, and the setters can change them
 * later.
 */
package com.syberel.ifit.config.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;

public class RuleInfoForAddOrDel {

  @JsonProperty("rule-name")
  private String ruleName;
  /**
   * The IP version is kept as a free string under the name ipType; no value is checked here.
   */
  @JsonProperty("ip-version")
  private String ipType;
  @JsonProperty("src-ip")
  private String srcIp;
  @JsonProperty("src-mask")
  private Integer srcMask;
  @JsonProperty("src-port")
  private Integer srcPort;
  @JsonProperty("dest-ip")
  private String dstIp;
  @JsonProperty("dest-mask")
  private Integer dstMask;
  @JsonProperty("dest-port")
  private Integer dstPort;
  /**
   * The Java name is protocal while the JSON key is protocol; the builder and accessor methods use
   * the Java spelling.
   */
  @JsonProperty("protocol")
  private Integer protocal;


  @Builder
  RuleInfoForAddOrDel(String ruleName,
      String ipType, String srcIp, Integer srcMask, Integer srcPort,
      String dstIp, Integer dstMask, Integer dstPort, Integer protocal) {
    this.ruleName = ruleName;
    this.ipType = ipType;
    this.srcIp = srcIp;
    this.srcMask = srcMask;
    this.srcPort = srcPort;
    this.dstIp = dstIp;
    this.dstMask = dstMask;
    this.dstPort = dstPort;
    this.protocal = protocal;
  }


  public String getRuleName() {
    return ruleName;
  }

  public String getIpType() {
    return ipType;
  }

  public String getSrcIp() {
    return srcIp;
  }

  public Integer getSrcMask() {
    return srcMask;
  }

  public Integer getSrcPort() {
    return srcPort;
  }

  public String getDstIp() {
    return dstIp;
  }

  public Integer getDstMask() {
    return dstMask;
  }

  public Integer getDstPort() {
    return dstPort;
  }

  public Integer getProtocal() {
    return protocal;
  }

  @JsonProperty("rule-name")
  public void setRuleName(String ruleName) {
    this.ruleName = ruleName;
  }

  @JsonProperty("ip-version")
  public void setIpType(String ipType) {
    this.ipType = ipType;
  }

  @JsonProperty("src-ip")
  public void setSrcIp(String srcIp) {
    this.srcIp = srcIp;
  }

  @JsonProperty("src-mask")
  public void setSrcMask(Integer srcMask) {
    this.srcMask = srcMask;
  }

  @JsonProperty("src-port")
  public void setSrcPort(Integer srcPort) {
    this.srcPort = srcPort;
  }

  @JsonProperty("dest-ip")
  public void setDstIp(String dstIp) {
    this.dstIp = dstIp;
  }

  @JsonProperty("dest-mask")
  public void setDstMask(Integer dstMask) {
    this.dstMask = dstMask;
  }

  @JsonProperty("dest-port")
  public void setDstPort(Integer dstPort) {
    this.dstPort = dstPort;
  }

  @JsonProperty("protocol")
  public void setProtocal(Integer protocal) {
    this.protocal = protocal;
  }
}
