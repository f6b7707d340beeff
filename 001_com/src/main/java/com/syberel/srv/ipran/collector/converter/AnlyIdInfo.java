/*
 * Holds one id record: a resource id, a numeric resource instance id and the exchange id it
 * belongs to. It is built either from a service map or as a pending creation request, whose
 * resInsId stays 0.
 */
package com.syberel.srv.ipran.collector.converter;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class AnlyIdInfo {
    public static final String RES_ID_NAME = "uuid";
    public static final String RES_INS_ID_NAME = "longid";
    public static final String EX_ID_NAME = "exid";
    private String resId;
    private long resInsId;
    private String exId;

    AnlyIdInfo(String resId, String exId) {
        this.resId = resId;
        this.exId = exId;
    }

    /**
     * The longid entry must be a decimal number; if it is missing or not numeric, Long.parseLong
     * throws NumberFormatException.
     */
    AnlyIdInfo(Map<String, String> idMap) {
        resId = idMap.get(RES_ID_NAME);
        resInsId = Long.parseLong(idMap.get(RES_INS_ID_NAME));
        exId = idMap.get(EX_ID_NAME);
    }

    /**
     * Only uuid and exid go into the creation request; resInsId is not sent.
     */
    Map<String, String> toCreateIdMap() {
        return ImmutableMap.<String, String>builder()
                .put(RES_ID_NAME, resId)
                .put(EX_ID_NAME, exId)
                .build();
    }
}
