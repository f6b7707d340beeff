/*
 * Describes one network element for JSON exchange: address, version, type, online flag, SNMP
 * parameters and manufacturer. Unknown JSON properties are ignored, and the two uuid fields are
 * never serialized. Equality and hashing use only neId, so sets of devices deduplicate by element
 * id.
 */
package com.syberel.srv.network.monitor.model.collector;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Two devices with equal neId are equal even if every other field differs, and two with null neId
 * are also equal.
 */
@Data
@EqualsAndHashCode(of = "neId")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfo {

    /**
     * Default value of online, so a freshly built device counts as online unless set otherwise.
     */
    public static final int ONLINE = 1;

    private String address;
    
    private String devSubVersion;
    
    private int devVerID;
    
    private String devVersion;
    
    //1在线
    private int online = ONLINE;
    
    private Integer neId;
    
    private String neName;
    
    private int neTypeID;
    
    private String neTypeName;
    
    /**
     * Starts as an empty string rather than null, so it prints as empty in toString.
     */
    private String sccName = "";
    
    private SnmpPara snmpPara;
    
    /**
     * Starts at 1 rather than 0 when not supplied.
     */
    private int versionId = 1;
    
    private String manufacturer;
    
    /**
     * Excluded from JSON in both directions, together with uuid below.
     */
    @JsonIgnore
    private String pmeUuid;
    
    @JsonIgnore
    private String uuid;

    /**
     * Lists the fields by hand so snmpPara goes through snmpParaToString and pmeUuid and uuid are
     * left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DeviceInfo [address=").append(address).append(", devSubVersion=")
                .append(devSubVersion).append(", devVerID=").append(devVerID).append(", devVersion=")
                .append(devVersion).append(", Online=").append(online)
                .append(", neId=").append(neId).append(", neName=").append(neName)
                .append(", neTypeID=").append(neTypeID).append(", neTypeName=")
                .append(neTypeName).append(", sccName=").append(sccName)
                .append(", versionId=").append(versionId)
                .append(", manufacturer=").append(manufacturer)
                .append(", snmpPara=").append(snmpParaToString())
                .append(']');
        return builder.toString();
    }

    /**
     * Reports only whether SNMP parameters exist: null when absent, "{}" when present, so their
     * contents never reach the string.
     */
    private String snmpParaToString() {
        if(null == snmpPara) {
            return null;
        }
        return "{}";
    }
}
