/*
 * Holds the per-kind OAM request lists, each map keyed by OamType.OamTypeEnum so one map carries
 * both sides, e.g. SOURCE_MEP and SINK_MEP lists both live in mepReq. invoke must run before the
 * MD, MA, MEP and RMEP maps are used, because those fields start null; it returns this so creation
 * and use can be chained. OamReq.getOamList reads these maps by side and configuration kind.
 */
package com.syberel.y1731.model;

import com.huawei.sqm.network.y1731.ems.EthOAMLMDMMeasureInfo;
import com.huawei.sqm.network.y1731.ems.MABase;
import com.huawei.sqm.network.y1731.ems.MDBase;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.RMEPModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OamHolder {

    private Map<OamType.OamTypeEnum, List<MDBase>> mdReq;

    private Map<OamType.OamTypeEnum, List<MABase>> maReq;

    private Map<OamType.OamTypeEnum, List<MEPModel>> mepReq;

    private Map<OamType.OamTypeEnum, List<RMEPModel>> rmepReq;

    private Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> crtOamMeasures;

    /**
     * Replaces the four maps with new empty HashMaps, discarding any set earlier; crtOamMeasures
     * is left untouched and stays null unless setCrtOamMeasures supplied a map.
     */
    public OamHolder invoke() {
        mdReq = new HashMap<>();
        maReq = new HashMap<>();
        mepReq = new HashMap<>();
        rmepReq = new HashMap<>();
        return this;
    }

    /**
     * Getters return the live maps, so entries callers add land directly in this holder.
     */
    public Map<OamType.OamTypeEnum, List<MDBase>> getMdReq() {
        return mdReq;
    }

    public Map<OamType.OamTypeEnum, List<MABase>> getMaReq() {
        return maReq;
    }

    public Map<OamType.OamTypeEnum, List<MEPModel>> getMepReq() {
        return mepReq;
    }

    public Map<OamType.OamTypeEnum, List<RMEPModel>> getRmepReq() {
        return rmepReq;
    }

    public Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> getCrtOamMeasures() {
        return crtOamMeasures;
    }

    public void setMdReq(Map<OamType.OamTypeEnum, List<MDBase>> mdReq) {
        this.mdReq = mdReq;
    }

    public void setMaReq(Map<OamType.OamTypeEnum, List<MABase>> maReq) {
        this.maReq = maReq;
    }

    public void setMepReq(Map<OamType.OamTypeEnum, List<MEPModel>> mepReq) {
        this.mepReq = mepReq;
    }

    public void setRmepReq(Map<OamType.OamTypeEnum, List<RMEPModel>> rmepReq) {
        this.rmepReq = rmepReq;
    }

    public void setCrtOamMeasures(Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> crtOamMeasures) {
        this.crtOamMeasures = crtOamMeasures;
    }
}
