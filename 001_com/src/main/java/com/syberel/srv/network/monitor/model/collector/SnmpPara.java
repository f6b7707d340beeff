/*
 * Holds SNMP polling and authentication settings as a Jackson-mapped bean with Lombok accessors,
 * and overrides toString to mask credentials.
 */
package com.syberel.srv.network.monitor.model.collector;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@JsonIgnoreProperties
@Data
public class SnmpPara {


    /**
     * String fields default to "" and int fields to 0, so a property absent from the JSON leaves
     * these values.
     */
    private String setCommunity = "";
    private String getCommunity = "";
    private int authProtocol;
    private String authPswd = "";
    private int confPollInterval;
    private String contextID = "";
    private String contextName = "";
    private String engID = "";
    private int maxRepeatCnt;
    private int nonRepeatCnt;
    private int portNum;
    private int privProtocl;
    private String privPswd = "";
    private int snmpVersion;
    private int statPollInterval;
    private String userName = "";
    /**
     * Jackson skips this field when reading and writing, so code must set it separately.
     */
    @JsonIgnore
    private String ipAddr;


    /**
     * Community strings, both passwords and userName print as fixed asterisks; contextID,
     * contextName, engID and ipAddr print their actual values.
     */
    @Override
    public String toString() {
        return "SnmpPara{" +
                "setCommunity=****''" +
                ", getCommunity=****''" +
                ", authProtocol=" + authProtocol +
                ", authPswd=****'" + '\'' +
                ", confPollInterval=" + confPollInterval +
                ", contextID='" + contextID + '\'' +
                ", contextName='" + contextName + '\'' +
                ", engID='" + engID + '\'' +
                ", maxRepeatCnt=" + maxRepeatCnt +
                ", nonRepeatCnt=" + nonRepeatCnt +
                ", portNum=" + portNum +
                ", privProtocl=" + privProtocl +
                ", privPswd=****'" + '\'' +
                ", snmpVersion=" + snmpVersion +
                ", statPollInterval=" + statPollInterval +
                ", userName=****'" + '\'' +
                ", ipAddr='" + ipAddr + '\'' +
                '}';
    }

}
