/*
 * One resource instance to be created under a network element, identified by emsResId. Equality
 * and hashing use only that id. The MIB index setter turns null into an empty string, so
 * emsResMibIndex is null only before the setter is first called.
 */
package com.syberel.srv.network.monitor.model.collector;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "emsResId")
public class Instance {

    /**
     * Constant value of type String ("1") for emsID; it has no use inside this class.
     */
    public static final String EMS_ID_COLLECTOR_CREATE_INSTANCE = "1";

    private String emsResId;

    private Long emsNeId;

    private String emsResMibIndex;

    private String emsResName;
    
    private int monitorStatus;

    /**
     * Defaults to empty rather than null.
     */
    private String emsID = "";
    
    private long resLongID;

    private List<ExtendedAttribute> lstextendedAttributes;

    /**
     * Replaces the Lombok setter; for example setEmsResMibIndex(null) stores "" and
     * setEmsResMibIndex("3") stores "3".
     */
    public void setEmsResMibIndex(String emsResMibIndex) {
        if(null != emsResMibIndex) {
            this.emsResMibIndex = emsResMibIndex;
        }
        else {
            this.emsResMibIndex = "";
        }
    }

    /**
     * Prints the extended attributes through the list's own toString.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Instance [emsResId=").append(emsResId).append(", emsNeId=")
                .append(emsNeId).append(", emsResMibIndex=").append(emsResMibIndex)
                .append(", emsResName=").append(emsResName).append(", monitorStatus=")
                .append(monitorStatus).append(", emsID=").append(emsID)
                .append(", resLongID=").append(resLongID).append(", lstextendedAttributes=")
                .append(lstextendedAttributes).append(']');
        return builder.toString();
    }
}
