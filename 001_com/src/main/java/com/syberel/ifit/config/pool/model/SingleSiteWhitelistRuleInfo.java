/*
 * Describes one named whitelist rule. It matches traffic by IP version, by source and destination
 * address with mask length, by source and destination port, and by protocol number. Each field
 * maps to a kebab-case JSON key on both the field and its setter, and the getters are paired by
 * name. Unknown keys are ignored.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SingleSiteWhitelistRuleInfo {
	   @Valid
	   @JsonProperty("rule-name")
	   private String ruleName;
	   /**
	    * IP version and addresses are plain strings with no format constraint in this class, so
	    * whether an address agrees with the version is left to whoever consumes the rule.
	    */
	   @Valid
	   @JsonProperty("ip-version")
	   private String ipVersion;
	   @Valid
	   @JsonProperty("src-ip")
	   private String srcIp;
	   /**
	    * Masks, ports and protocol are boxed Integers, so a key left out of the payload stays null
	    * rather than becoming 0, and callers must check before unboxing.
	    */
	   @Valid
	   @JsonProperty("src-mask")
	   private Integer srcMask;
	   @Valid
	   @JsonProperty("dest-ip" )
	   private String destIp;
	   @Valid
	   @JsonProperty("dest-mask" )
	   private Integer destMask;
	   @Valid
	   @JsonProperty("src-port" )
	   private Integer srcPort;
	   @Valid
	   @JsonProperty("dest-port" )
	   private Integer destPort;
	   @Valid
	   @JsonProperty("protocol" )
	   private Integer protocol;
	   
	public String getRuleName() {
		return ruleName;
	}
	public String getIpVersion() {
		return ipVersion;
	}
	public String getSrcIp() {
		return srcIp;
	}
	public Integer getSrcMask() {
		return srcMask;
	}
	public String getDestIp() {
		return destIp;
	}
	public Integer getDestMask() {
		return destMask;
	}
	public Integer getSrcPort() {
		return srcPort;
	}
	public Integer getDestPort() {
		return destPort;
	}
	public Integer getProtocol() {
		return protocol;
	}
	@JsonProperty("rule-name")
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
	 @JsonProperty("ip-version")
	public void setIpVersion(String ipVersion) {
		this.ipVersion = ipVersion;
	}
	 @JsonProperty("src-ip")
	public void setSrcIp(String srcIp) {
		this.srcIp = srcIp;
	}
	 @JsonProperty("src-mask")
	public void setSrcMask(Integer srcMask) {
		this.srcMask = srcMask;
	}
	 @JsonProperty("dest-ip" )
	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}
	 @JsonProperty("dest-mask" )
	public void setDestMask(Integer destMask) {
		this.destMask = destMask;
	}
	 @JsonProperty("src-port" )
	public void setSrcPort(Integer srcPort) {
		this.srcPort = srcPort;
	}
	 @JsonProperty("dest-port" )
	public void setDestPort(Integer destPort) {
		this.destPort = destPort;
	}
	 @JsonProperty("protocol" )
	public void setProtocol(Integer protocol) {
		this.protocol = protocol;
	}
	 
	
}
