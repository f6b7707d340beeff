/*
 * Stateless lookup helper that turns a side (OamNodeType) and a configuration kind (OamConfigType)
 * into an OamType.OamTypeEnum key and reads that key from a caller's map. getOamList and getOam
 * differ only in whether map values are lists or single objects. Both go through the private
 * getSrcOamTypeEnum and getDestOamTypeEnum mappers, which getOamTypeEnumByNodeType also exposes
 * without a lookup. The type parameter T only ties the map's value type to the result.
 */
package com.syberel.y1731.model;

import java.util.List;
import java.util.Map;

public final class OamReq<T> {

    /**
     * Returns null when the map has no entry for the derived key, e.g. SRC with MEP reads
     * SOURCE_MEP and yields null if that key was never put; a null oamNodeType throws
     * NullPointerException at the switch, as does a null map once a key is derived.
     */
    public List<T> getOamList(OamNodeType oamNodeType, OamConfigType oamConfigType, Map<OamType.OamTypeEnum, List<T>> oamReq) {
        List<T> oamList = null;
        switch (oamNodeType) {
            case SRC:
                OamType.OamTypeEnum key1 = getSrcOamTypeEnum(oamConfigType);
                oamList = oamReq.get(key1);
                break;
            case DEST:
                OamType.OamTypeEnum key = getDestOamTypeEnum(oamConfigType);
                oamList = oamReq.get(key);
                break;
            default:
                break;
        }
        return oamList;
    }

    /**
     * Same key derivation as getOamList with no map lookup, so callers can store entries under
     * exactly the key getOamList and getOam later read; a null oamNodeType throws
     * NullPointerException at the switch.
     */
    public OamType.OamTypeEnum getOamTypeEnumByNodeType(OamNodeType oamNodeType, OamConfigType oamConfigType) {
        OamType.OamTypeEnum oamTypeEnum = null;
        switch (oamNodeType) {
            case SRC:
                oamTypeEnum = getSrcOamTypeEnum(oamConfigType);
                break;
            case DEST:
                oamTypeEnum = getDestOamTypeEnum(oamConfigType);
                break;
            default:
                break;
        }
        return oamTypeEnum;
    }

    /**
     * Sink mapping, one key per configuration kind, e.g. MEASURE gives SINK_MEASURE; a null
     * oamConfigType throws NullPointerException at the switch.
     */
    private OamType.OamTypeEnum getDestOamTypeEnum(OamConfigType oamConfigType) {
        OamType.OamTypeEnum key = null;
        switch (oamConfigType) {
            case MD:
                key = OamType.OamTypeEnum.SINK_MD;
                break;
            case MA:
                key = OamType.OamTypeEnum.SINK_MA;
                break;
            case MEP:
                key = OamType.OamTypeEnum.SINK_MEP;
                break;
            case RMEP:
                key = OamType.OamTypeEnum.SINK_RMEP;
                break;
            case MEASURE:
                key = OamType.OamTypeEnum.SINK_MEASURE;
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * Source counterpart; MEASURE maps to the constant SOURCE_MEASUER, so source measurement
     * entries must be stored under that exact constant to be found.
     */
    private OamType.OamTypeEnum getSrcOamTypeEnum(OamConfigType oamConfigType) {
        OamType.OamTypeEnum key = null;
        switch (oamConfigType) {
            case MD:
                key = OamType.OamTypeEnum.SOURCE_MD;
                break;
            case MA:
                key = OamType.OamTypeEnum.SOURCE_MA;
                break;
            case MEP:
                key = OamType.OamTypeEnum.SOURCE_MEP;
                break;
            case RMEP:
                key = OamType.OamTypeEnum.SOURCE_RMEP;
                break;
            case MEASURE:
                key = OamType.OamTypeEnum.SOURCE_MEASUER;
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * For maps holding one object per key rather than a list; DEST with RMEP reads SINK_RMEP, and
     * an absent key yields null.
     */
    public T getOam(OamNodeType oamNodeType, OamConfigType oamConfigType, Map<OamType.OamTypeEnum, T> oamReq) {
        T oam = null;
        switch (oamNodeType) {
            case SRC:
                OamType.OamTypeEnum key1 = getSrcOamTypeEnum(oamConfigType);
                oam = oamReq.get(key1);
                break;
            case DEST:
                OamType.OamTypeEnum key = getDestOamTypeEnum(oamConfigType);
                oam = oamReq.get(key);
                break;
            default:
                break;
        }
        return oam;
    }
}
