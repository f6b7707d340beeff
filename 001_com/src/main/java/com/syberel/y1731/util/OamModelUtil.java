/*
 * Builds the request models for creating MD, MA, MEP and RMEP entries on a network element, and
 * picks existing MDs that can be reused instead. Each generator fills a fresh base object and an
 * EthOAMModelKey whose serial number joins the NE id with the MD, MA and MEP identifiers. The
 * generators chain: an MD model gives generateQAsnCrtMAReq its NE id, name, ID and level. An MA
 * model gives generateQAsnAddMEPReq its names, and a local MEP plus the peer MEP give
 * generateQAsnAddRMEPReq its key.
 */
package com.syberel.y1731.util;

import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
import com.huawei.sqm.network.y1731.ems.MABase;
import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.MDBase;
import com.huawei.sqm.network.y1731.ems.MDModel;
import com.huawei.sqm.network.y1731.ems.MEPBase;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.RMEPModel;
import com.syberel.y1731.model.ConstructModelUtil;
import com.syberel.y1731.model.OamIndexParam;
import com.syberel.y1731.model.ReuseMdParams;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public final class OamModelUtil {
    private static final String ZERO = "0";

    private static final String VLANID = "vlanId";

    private static final Logger LOGGER = LoggerFactory.getLogger(OamModelUtil.class);

    private OamModelUtil() {

    }

    /**
     * Returns a new MD model carrying the base, MA list, MIP list and MIP policy of the first MD
     * that already holds an MA for this service. MDs and their MAs are scanned in list order, MDs
     * without MAs are skipped, and null is returned when the list is empty or nothing matches.
     */
    public static MDModel generateReuseMdModel(int currentL2vcid, String eviName,
        List<MDModel> currentMdModels, boolean isEvpn) {
        if (CollectionUtils.isEmpty(currentMdModels)) {
            return null;
        }
        for (MDModel mdModel : currentMdModels) {
            List<MAModel> mas = mdModel.getMAList();
            if (CollectionUtils.isEmpty(mas)) {
                continue;
            }
            for (MAModel ma : mas) {
                // isEvpn picks the test: EVPN compares the MA's service FDN with eviName, while
                // other services compare the MA's VLL id with currentL2vcid.
                if (isEvpn ? ma.getBaseInfo().getPoServiceFdn().equals(eviName)
                    : ma.getBaseInfo().getiVLL() == currentL2vcid) {
                    MDModel reuseMdModel = ConstructModelUtil.newMDModel();
                    reuseMdModel.setMDBase(mdModel.getMDBase());
                    reuseMdModel.setMAList(mdModel.getMAList());
                    reuseMdModel.setMIPList(mdModel.getMIPList());
                    reuseMdModel.setPoMipPolicy(mdModel.getPoMipPolicy());
                    return reuseMdModel;
                }
            }
        }
        return null;
    }

    /**
     * 过滤md级别与名称匹配的md对象
     *
     * @param reuseMdParams 复用MD参数体
     * @return 过滤结果
     */
    public static boolean filterReuseMDModel(ReuseMdParams reuseMdParams) {
        // Without current-device MDs nothing can be reused, so false is returned before either
        // fill model is touched.
        List<MDModel> currentMDModels = reuseMdParams.getCurrentMDModels();
        if (CollectionUtils.isEmpty(currentMDModels)) {
            return false;
        }
        List<MDModel> oppositeMDModels = reuseMdParams.getOppositeMDModels();
        MDModel fillCurrMDModel = reuseMdParams.getFillCurrMDModel();
        // 单向操作,过滤任意一个即可
        if (CollectionUtils.isEmpty(oppositeMDModels)) {
            fillCurrMDModel.setMDBase(currentMDModels.get(0).getMDBase());
            return true;
        }
        // 双向过滤时,反向设备和正向设备都要求过滤
        MDModel fillOppMDModel = reuseMdParams.getFillOppMDModel();
        // Opposite MDs are the outer loop, so the first opposite MD with any matching current MD
        // wins, and both caller-supplied fill models receive that pair's bases.
        for (MDModel oppositeTmpMdModel : oppositeMDModels) {
            for (MDModel currentTmpMdModel : currentMDModels) {
                if (OamConfigUtil.isMdLevelAndNameMatch(currentTmpMdModel, oppositeTmpMdModel)) {
                    fillCurrMDModel.setMDBase(currentTmpMdModel.getMDBase());
                    fillOppMDModel.setMDBase(oppositeTmpMdModel.getMDBase());
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * With no source base, a default base from ConstructModelUtil is named using maxCustomId;
     * otherwise the given base supplies the level and name, and only those two fields plus the new
     * key reach the result.
     */
    public static MDModel generateQAsnCrtMDReq(String neNativeId, MDBase mdBase, String maxCustomId) {
        MDBase oppsiteMDBase;
        if (null == mdBase) {
            oppsiteMDBase = ConstructModelUtil.newMDBase();
            // String.replace swaps every "1" in the default name for maxCustomId.
            oppsiteMDBase.setMDName(oppsiteMDBase.getMDName().replace("1", maxCustomId));
        } else {
            oppsiteMDBase = mdBase;
        }
        EthOAMModelKey fdn = new EthOAMModelKey();
        fdn.setNeID(neNativeId);
        fdn.setStrMOC("MD");
        // For NE id "12" and MD name "md" the serial number is "120md".
        fdn.setPoSerialNum(neNativeId + ZERO + oppsiteMDBase.getMDName());
        MDBase oBase = ConstructModelUtil.newMDBase();
        oBase.setFdn(fdn);
        oBase.setLevel(oppsiteMDBase.getLevel());
        oBase.setMDName(oppsiteMDBase.getMDName());
        MDModel ret = ConstructModelUtil.newMDModel();
        ret.setMDBase(oBase);
        return ret;
    }

    /**
     * Names the MA after the source MA base when one is given, else generates a name. Returns null
     * when a name must be generated but the "srcMdMaMap" or "sinkMdMaMap" entry is absent.
     */
    public static MAModel generateQAsnCrtMAReq(MDModel mdModel, Map<String, Object> valueMap, MABase maBase,
        Map<String, Map<Long, Long>> mdMaMap, boolean isEvpn) {
        String mdName = mdModel.getMDBase().getMDName();
        mdName = Objects.isNull(mdName) ? "NceIpEvpnMd_1" : mdName;
        Map<Long, Long> currentMdMaMap = mdMaMap.get("srcMdMaMap");
        Map<Long, Long> oppsiteMdMaMap = mdMaMap.get("sinkMdMaMap");
        Integer vcid = (Integer) valueMap.get("vcId");
        String eviName = (String) valueMap.get("eviName");
        MABase oppsiteMABase;
        if (null == maBase) {
            oppsiteMABase = ConstructModelUtil.newMABase();
            // A name is generated only when no source base is given and the MD name has the
            // prefix; a null MD name took the default above and so passes this check.
            if (mdName.contains("NceIpEvpnMd_")) {
                if (currentMdMaMap == null || oppsiteMdMaMap == null) {
                    LOGGER.error("Distribute MA id failed. currentMdMaMap is {},oppsiteMdMaMap is {}", currentMdMaMap,
                        oppsiteMdMaMap);
                    return null;
                }
                String timeStampSub = String.valueOf(System.currentTimeMillis());
                // The index is the last five digits of the current millisecond time, an
                // underscore, then the EVI name's hash code for EVPN or the VC id otherwise. A
                // time ending in 12345 with VC id 100 gives "12345_100", which replaces each "1"
                // in the default MA name.
                String maIndex = timeStampSub.substring(timeStampSub.length() - 5) + "_"
                    + (isEvpn ? eviName.hashCode() : vcid.toString());
                oppsiteMABase.setStrMAName(oppsiteMABase.getStrMAName().replace("1", maIndex));
            }
        } else {
            oppsiteMABase = maBase;
        }
        String nativeId = mdModel.getMDBase().getFdn().getNeID();
        EthOAMModelKey fdn = new EthOAMModelKey();
        fdn.setNeID(nativeId);
        fdn.setStrMOC("MA");
        // NE "12", MD "md" and MA "ma" give "120md0ma".
        fdn.setPoSerialNum(nativeId + ZERO + mdName + ZERO + oppsiteMABase.getStrMAName());
        MABase resultMaBase = ConstructModelUtil.newMABase();
        resultMaBase.setFdn(fdn);
        resultMaBase.setStrMDName(mdName);
        resultMaBase.setiMDID(mdModel.getMDBase().getMDID());
        resultMaBase.setiMdLevel(mdModel.getMDBase().getLevel());
        if (isEvpn) {
            resultMaBase.setPoServiceFdn(eviName);
        } else {
            resultMaBase.setiVLL(vcid);
        }
        resultMaBase.setStrMAName(
            StringUtils.isEmpty(oppsiteMABase.getStrMAName()) ? "NceIpEvpnMa_1"
                : oppsiteMABase.getStrMAName());
        // These three settings come from the source base, or from the newly created base when none
        // was given.
        resultMaBase.setiPacketPriority(oppsiteMABase.getiPacketPriority());
        resultMaBase.setiCCInterval(oppsiteMABase.getiCCInterval());
        resultMaBase.setPoProtocalStandard(oppsiteMABase.getPoProtocalStandard());
        MAModel ret = ConstructModelUtil.newMAModel();
        ret.setBaseInfo(resultMaBase);
        return ret;
    }

    /**
     * 用于生成mep
     *
     * @param valueMap 业务属性集合
     * @return MEPModel
     */
    public static MEPModel generateQAsnAddMEPReq(MAModel maModel, Map<String, String> valueMap,
        MEPBase oppositeRmepBase, OamIndexParam oamIndexParam, boolean isEvpn) {
        String nativeId = maModel.getBaseInfo().getFdn().getNeID();
        String mdName = maModel.getBaseInfo().getStrMDName();
        String maName = maModel.getBaseInfo().getStrMAName();
        MEPBase oBase = ConstructModelUtil.newMEPBase();
        oBase.setStrMDName(mdName);
        oBase.setStrMAName(maName);
        // The id starts from the shared counter in oamIndexParam, which advances on every call
        // even when the id is replaced below.
        oBase.setiMPID(oamIndexParam.getGolobalMepId());
        oamIndexParam.incrementMepId();
        // Without a peer RMEP base, the id becomes one more than the largest of the counter value
        // and every MEP id already in the MA; counter 5 with existing ids 3 and 8 gives 9.
        if (oppositeRmepBase == null && !CollectionUtils.isEmpty(maModel.getPolstMEPInfo())) {
            int maxMPID = oBase.getiMPID();
            for (MEPModel tempModel : maModel.getPolstMEPInfo()) {
                if (maxMPID < tempModel.getOBase().getiMPID()) {
                    maxMPID = tempModel.getOBase().getiMPID();
                }
            }
            oBase.setiMPID(maxMPID + 1);
        }
        // A peer RMEP base overrides both rules, so this MEP takes the peer's MPID.
        if (null != oppositeRmepBase) {
            oBase.setiMPID(oppositeRmepBase.getiMPID());
        }
        EthOAMModelKey fdn = new EthOAMModelKey();
        fdn.setNeID(nativeId);
        fdn.setStrMOC("MEP");
        // The MPID follows the MA name with no separator; MA "ma" with MPID 9 ends the serial
        // number in "ma9".
        fdn.setPoSerialNum(nativeId + ZERO + mdName + ZERO + maName + oBase.getiMPID());
        oBase.setFdn(fdn);
        EthOAMModelKey oCTPKey = new EthOAMModelKey();
        oCTPKey.setStrMOC("SUBIF");
        oCTPKey.setNeID(nativeId);
        MEPModel mepModel = ConstructModelUtil.newMEPModel();
        mepModel.setOBase(oBase);
        mepModel.setOCTPKey(oCTPKey);
        mepModel.setIDirection(1);
        mepModel.setPoMepType(1);
        mepModel.setStrIfName(valueMap.get("iFName"));
        // The VLAN id is parsed only for EVPN and only when present; a non-numeric value throws
        // NumberFormatException.
        if (isEvpn && !StringUtils.isEmpty(valueMap.get(VLANID))) {
            mepModel.setVlanID(Integer.parseInt(valueMap.get(VLANID)));
        }
        mepModel.setPoCcmSendStatus(1);
        return mepModel;
    }


    /**
     * NE id and MD and MA names come from the local MEP, while the MPID in the base and in the
     * serial number comes from the opposite MEP. The local MEP's CTP key must be set, as
     * generateQAsnAddMEPReq does.
     */
    public static RMEPModel generateQAsnAddRMEPReq(MEPModel mepModel, MEPModel oppsiteMEPModel) {
        String nativeId = mepModel.getOCTPKey().getNeID();
        String mdName = mepModel.getOBase().getStrMDName();
        String maName = mepModel.getOBase().getStrMAName();
        int iMPID = oppsiteMEPModel.getOBase().getiMPID();
        EthOAMModelKey fdn = new EthOAMModelKey();
        fdn.setNeID(nativeId);
        fdn.setStrMOC("RMEP");
        fdn.setPoSerialNum(nativeId + ZERO + mdName + ZERO + maName + iMPID);
        MEPBase oBase = ConstructModelUtil.newMEPBase();
        oBase.setFdn(fdn);
        oBase.setiMPID(iMPID);
        oBase.setStrMDName(mdName);
        oBase.setStrMAName(maName);
        RMEPModel rmepModel = ConstructModelUtil.newRMEPModel();
        rmepModel.setoBase(oBase);
        rmepModel.setPoStatus(1);
        rmepModel.setPoPortTrigger(2);
        return rmepModel;
    }
}
