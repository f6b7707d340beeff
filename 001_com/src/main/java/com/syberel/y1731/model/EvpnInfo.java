/*
 * Describes one EVPN object. Its identity is the NE UUID plus three entries of keyVals: l2VcId,
 * eviName and iTestID. equals and hashCode use only those four values, so objects that differ in
 * resType, dsrcResID, uuid or resInsId still compare equal. toString prints the same three keys
 * followed by the other fields, except resInsId.
 */
package com.syberel.y1731.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;

public class EvpnInfo {

    /**
     * 3020测试任务中l2VcId字段key
     */
    private static final String L2V_CID = "l2VcId";

    /**
     * 3020测试任务中eviName字段key
     */
    private static final String EVI_NAME = "eviName";

    /**
     * 3020测试任务中测试任务主键id字段key
     */
    private static final String I_TEST_ID = "iTestID";

    /**
     * 3020测试任务中keyvals各字段的值, 唯一标识exm中的evi
     */
    @NotNull
    private Map<String, Object> keyVals = new HashMap<>();

    /**
     * 对象类型
     */
    @NotNull
    private String resType;

    /**
     * 网元UUID
     */
    @NotNull
    private String neEmsUuid;

    /**
     * 若为exm资源，为资源uuid。单网元的都为空
     */
    private String dsrcResID;

    /**
     * EVPN对象uuid
     */
    private String uuid;

    /**
     * 对应srm的资源实例id
     */
    @JsonIgnore
    private String resInsId;


    /**
     * A key missing from keyVals prints as "null" in its slot.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EvpnInfo [")
                .append(keyVals.get(L2V_CID))
                .append(',')
                .append(keyVals.get(EVI_NAME))
                .append(',')
                .append(keyVals.get(I_TEST_ID))
                .append(',')
                .append(resType)
                .append(',')
                .append(neEmsUuid)
                .append(',')
                .append(dsrcResID)
                .append(',')
                .append(uuid)
                .append(']');
        return builder.toString();
    }

    /**
     * Example: with an empty keyVals and a neEmsUuid whose hash is h, the result steps through 31,
     * 961 and 29791, then ends at 923521 + h.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((keyVals.get(L2V_CID) == null) ? 0 : keyVals.get(L2V_CID).hashCode());
        result = prime * result + ((keyVals.get(EVI_NAME) == null) ? 0 : keyVals.get(EVI_NAME).hashCode());
        result = prime * result + ((keyVals.get(I_TEST_ID) == null) ? 0 : keyVals.get(I_TEST_ID).hashCode());
        result = prime * result + ((neEmsUuid == null) ? 0 : neEmsUuid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance never equals an EvpnInfo.
        if (getClass() != obj.getClass()) {
            return false;
        }
        EvpnInfo other = (EvpnInfo) obj;
        // Objects.equals counts a key missing on both sides as a match. Map values are compared by
        // their own equals, so Integer 5 and Long 5 do not match.
        return Objects.equals(neEmsUuid, other.neEmsUuid)
                && Objects.equals(keyVals.get(L2V_CID), other.keyVals.get(L2V_CID))
                && Objects.equals(keyVals.get(EVI_NAME), other.keyVals.get(EVI_NAME))
                && Objects.equals(keyVals.get(I_TEST_ID), other.keyVals.get(I_TEST_ID));
    }

    /**
     * This returns the live map. Changing an identity key after the object is placed in a
     * hash-based collection changes its hashCode.
     */
    public Map<String, Object> getKeyVals() {
        return keyVals;
    }

    public String getResType() {
        return resType;
    }

    public String getNeEmsUuid() {
        return neEmsUuid;
    }

    public String getDsrcResID() {
        return dsrcResID;
    }

    public String getUuid() {
        return uuid;
    }

    public String getResInsId() {
        return resInsId;
    }

    public void setKeyVals(Map<String, Object> keyVals) {
        this.keyVals = keyVals;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setNeEmsUuid(String neEmsUuid) {
        this.neEmsUuid = neEmsUuid;
    }

    public void setDsrcResID(String dsrcResID) {
        this.dsrcResID = dsrcResID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setResInsId(String resInsId) {
        this.resInsId = resInsId;
    }
}
