/*
 * Builds EMS model objects for Y.1731 OAM configuration with default values: MD, MA, MEP, remote
 * MEP and MIP, plus a measurement receive enable request. Each model factory calls its base
 * factory, so every model gets its own new base. Each base gets its own fresh EthOAMModelKey as
 * fdn, and the MOC string on that key tells the object kinds apart. Callers receive new mutable
 * objects and fill in the remaining fields themselves.
 */
package com.syberel.y1731.model;

import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
import com.huawei.sqm.network.y1731.ems.MABase;
import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.MDBase;
import com.huawei.sqm.network.y1731.ems.MDModel;
import com.huawei.sqm.network.y1731.ems.MEPBase;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.MIPBase;
import com.huawei.sqm.network.y1731.ems.MIPModel;
import com.huawei.sqm.network.y1731.ems.MeasureRecEnableReq;
import com.huawei.sqm.network.y1731.ems.RMEPModel;

public final class ConstructModelUtil {
    /**
     * The private constructor means the class is only used through its static factories.
     */
    private ConstructModelUtil() {
        // constructor
    }

    public static MABase newMABase() {
        MABase base = new MABase();
        base.setStrMAName("NceIpEvpnMa_1");
        // The fdn is assigned before getFdn().setStrMOC, so the MOC lands on this new key.
        base.setFdn(new EthOAMModelKey());
        base.getFdn().setStrMOC("MA");
        return base;
    }

    public static MAModel newMAModel() {
        MAModel model = new MAModel();
        model.setBaseInfo(newMABase());
        return model;

    }

    public static MDBase newMDBase() {
        MDBase mDBase = new MDBase();
        mDBase.setFdn(new EthOAMModelKey());
        mDBase.setMDName("NceIpEvpnMd_1");
        mDBase.getFdn().setStrMOC("MD");
        return mDBase;
    }

    public static MDModel newMDModel() {
        MDModel model = new MDModel();
        model.setMDBase(newMDBase());
        return model;
    }

    /**
     * This base leaves the MOC unset. newMEPModel and newRMEPModel each write their own value,
     * "MEP" or "RMEP", after calling it.
     */
    public static MEPBase newMEPBase() {
        MEPBase mEPBase = new MEPBase();
        mEPBase.setFdn(new EthOAMModelKey());
        return mEPBase;
    }

    public static MEPModel newMEPModel() {
        MEPModel model = new MEPModel();
        model.setOBase(newMEPBase());
        model.getOBase().getFdn().setStrMOC("MEP");
        // The CTP key gets a separate empty EthOAMModelKey, distinct from the base's fdn.
        model.setOCTPKey(new EthOAMModelKey());
        return model;
    }

    public static RMEPModel newRMEPModel() {
        RMEPModel model = new RMEPModel();
        model.setoBase(newMEPBase());
        model.getoBase().getFdn().setStrMOC("RMEP");
        return model;
    }

    private static MIPBase newMIPBase() {
        MIPBase base = new MIPBase();
        base.setFdn(new EthOAMModelKey());
        base.getFdn().setStrMOC("MIP");
        return base;
    }

    public static MIPModel newMIPModel() {
        MIPModel model = new MIPModel();
        model.setoBase(newMIPBase());
        return model;
    }

    /**
     * lmName is stored as the MA name. isLoss maps to 1 when true and to -1 when false, so a call
     * with isLoss false sends -1.
     */
    public static MeasureRecEnableReq newMeasureRecEnableReq(String ineId, String mdName,
                                                             String lmName, int iMepId, boolean isLoss) {
        MeasureRecEnableReq req = new MeasureRecEnableReq();
        req.setiNEID(ineId);
        req.setStrMDName(mdName);
        req.setStrMAName(lmName);
        req.setiEnableSingleLossReceiveC8021p(isLoss ? 1 : -1);
        req.setiMepID(iMepId);
        return req;
    }
}
