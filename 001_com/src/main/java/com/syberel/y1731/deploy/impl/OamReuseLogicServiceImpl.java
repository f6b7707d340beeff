/*
 * Decides, side by side for the source and sink device of an OAM connection, which existing Y.1731
 * configuration can be reused, and fills an OamModel with it. judgeReuseLogic walks down the
 * hierarchy MD, MA, MEP, RMEP. Each level is checked only for a side whose flags in the shared
 * ReuseLogicParams allow it, and each judge method writes its verdict back into those params
 * before the next level reads them. The judge methods also copy matched device data into model
 * shells created up front, so call order matters: a later level reads what the earlier one filled.
 * When a level is reusable on neither side, the walk stops and the OamModel holds only the levels
 * accepted so far.
 */
package com.syberel.y1731.deploy.impl;

import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.MDModel;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.RMEPModel;
import com.syberel.y1731.deploy.inf.OamConfigReuseService;
import com.syberel.y1731.model.ConstructModelUtil;
import com.syberel.y1731.model.JudgeIsMaReuseParams;
import com.syberel.y1731.model.JudgeIsMdReuseParams;
import com.syberel.y1731.model.OamModel;
import com.syberel.y1731.model.OamType;
import com.syberel.y1731.model.ReuseLogicParams;
import com.syberel.y1731.model.ReuseMdParams;
import com.syberel.y1731.model.ReuseMepParams;
import com.syberel.y1731.model.ReuseRmepParams;
import com.syberel.y1731.util.OamConfigUtil;
import com.syberel.y1731.util.OamModelUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 若源端RMEP的远端Id与sink端MEPId相同，则可复用，否则不可复用
 */

@Component("oamReuseLogicServiceImpl")
public class OamReuseLogicServiceImpl implements OamConfigReuseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OamReuseLogicServiceImpl.class);

    /**
     * Entry point. Null VC ids become 0, so in the non-EVPN case a side without one is matched
     * against MAs whose iVLL is 0. Returns an empty OamModel when neither MD can be reused.
     */
    @Override
    public OamModel judgeReuseLogic(List<MDModel> srcMdModels, List<MDModel> sinkMdModels, ReuseLogicParams reuseLogicParams,
        Boolean isEvpn) {
        // 判断源端sink端MD能否复用
        int sourceDevL2vcId = reuseLogicParams.getSrcVcid() == null ? 0 : reuseLogicParams.getSrcVcid();
        int sinkDevL2vcId = reuseLogicParams.getSinkVcid() == null ? 0 : reuseLogicParams.getSinkVcid();
        String sourceEviName = reuseLogicParams.getSrcEviName();
        String sinkEviName = reuseLogicParams.getSinkEviName();
        // These empty MD shells are filled in place by judgeIsMdReuse. Both calls receive both
        // shells, once as the current side and once as the opposite side.
        MDModel srcMdModel = ConstructModelUtil.newMDModel();
        MDModel dstMdModel = ConstructModelUtil.newMDModel();
        // The source call runs first, so when the sink side is judged, its ReuseMdParams already
        // hold the filled source MD.
        reuseLogicParams.setSrcMDReuse(judgeIsMdReuse(new ReuseMdParams(srcMdModels, sinkMdModels, srcMdModel, dstMdModel),
            new JudgeIsMdReuseParams(sourceDevL2vcId, sourceEviName, sinkDevL2vcId, sinkEviName, isEvpn)));
        reuseLogicParams.setDstMDReuse(judgeIsMdReuse(new ReuseMdParams(sinkMdModels, srcMdModels, dstMdModel, srcMdModel),
            new JudgeIsMdReuseParams(sinkDevL2vcId, sinkEviName, sourceDevL2vcId, sourceEviName, isEvpn)));
        OamModel oamModel = new OamModel();
        if (reuseLogicParams.isNoMDReuse()) {
            // 源端sink端MD都无法复用，则源端sink端MA不可复用，直接返回全部新建oamModel配置
            return oamModel;
        }
        // 判断源端sink端MA能否复用
        MAModel srcMaModel = ConstructModelUtil.newMAModel();
        // MA reuse is judged only against an MD that was reused. The current side's L2VC id or EVI
        // name selects the MA; the opposite L2VC id is only logged.
        if (reuseLogicParams.isSrcMDReuse()) {
            oamModel.setSourceMD(srcMdModel);
            JudgeIsMaReuseParams judgeIsMaReuseParams =
                JudgeIsMaReuseParams.builder().currentConfig(srcMdModel).oppositeConfig(dstMdModel).ma(srcMaModel)
                    .currentL2vcid(sourceDevL2vcId).oppositeL2vcid(sinkDevL2vcId).currentEviName(sourceEviName)
                    .isEvpn(isEvpn).build();
            reuseLogicParams.setSrcMAReuse(judgeIsMaReuse(judgeIsMaReuseParams));
        }
        MAModel dstMaModel = ConstructModelUtil.newMAModel();
        if (reuseLogicParams.isDstMDReuse()) {
            oamModel.setSinkMD(dstMdModel);
            JudgeIsMaReuseParams judgeIsMaReuseParams =
                JudgeIsMaReuseParams.builder().currentConfig(dstMdModel).oppositeConfig(srcMdModel).ma(dstMaModel).currentL2vcid(sinkDevL2vcId).oppositeL2vcid(sourceDevL2vcId).currentEviName(sinkEviName).isEvpn(isEvpn).build();
            reuseLogicParams.setDstMAReuse(judgeIsMaReuse(judgeIsMaReuseParams));
        }

        return getOamModel(reuseLogicParams, oamModel, srcMaModel, dstMaModel);
    }

    /**
     * Judges MEPs first and fills mepMap. Stops before RMEPs when isNoMAReuse reports that no MA
     * is reusable; otherwise dealRmep reads back the MEPs that dealMep chose.
     */
    private OamModel getOamModel(ReuseLogicParams reuseLogicParams, OamModel oamModel, MAModel srcMaModel, MAModel dstMaModel) {
        // Only SOURCE_MEP and SINK_MEP are ever stored here, both by judgeIsMepReuse.
        Map<OamType.OamTypeEnum, MEPModel> mepMap = new HashMap<>(2);
        dealMep(oamModel, reuseLogicParams, srcMaModel, dstMaModel, mepMap);
        if (reuseLogicParams.isNoMAReuse()) {
            // 源端sink端MA都无法复用，则源端sink端MEP都不可复用，直接返回仅复用MD配置oamModel
            return oamModel;
        }
        dealRmep(oamModel, reuseLogicParams, srcMaModel, dstMaModel, mepMap);
        return oamModel;
    }

    /**
     * A side's MEP is attached, and its RMEP judged, only when isSrcMDMAMEPReuse or
     * isSinkMDMAMEPReuse allows it. RMEPs are placed into the OamModel only after both sides are
     * judged, because the combined MD-MA-MEP-RMEP flags read the verdicts set here.
     */
    private void dealRmep(OamModel oamModel, ReuseLogicParams reuseLogicParams, MAModel srcMaModel, MAModel dstMaModel,
        Map<OamType.OamTypeEnum, MEPModel> mepMap) {
        Map<OamType.OamTypeEnum, RMEPModel> rmepMap = new HashMap<>(2);
        String sourceTpName = reuseLogicParams.getSrcIFName();
        String sinkTpName = reuseLogicParams.getSinkIFName();
        if (reuseLogicParams.isSrcMDMAMEPReuse()) {
            oamModel.setSourceMEP(mepMap.get(OamType.OamTypeEnum.SOURCE_MEP));
            ReuseRmepParams reuseRmepParams = new ReuseRmepParams(srcMaModel, dstMaModel, sourceTpName, sinkTpName, rmepMap);
            reuseLogicParams.setSrcRMEPReuse(judgeIsRmepReuse(reuseRmepParams, OamType.OamTypeEnum.SOURCE_RMEP));
        }
        if (reuseLogicParams.isSinkMDMAMEPReuse()) {
            oamModel.setSinkMEP(mepMap.get(OamType.OamTypeEnum.SINK_MEP));
            // Arguments are swapped, so the sink MA is current and the source MA with its
            // interface name is opposite.
            ReuseRmepParams reuseRmepParams = new ReuseRmepParams(dstMaModel, srcMaModel, sinkTpName, sourceTpName, rmepMap);
            reuseLogicParams.setDstRMEPReuse(judgeIsRmepReuse(reuseRmepParams, OamType.OamTypeEnum.SINK_RMEP));
        }
        if (reuseLogicParams.isSrcMDMAMEPRMEPReuse()) {
            oamModel.setSourceRMEP(rmepMap.get(OamType.OamTypeEnum.SOURCE_RMEP));
        }
        if (reuseLogicParams.isSinkMDMAMEPRMEPReuse()) {
            oamModel.setSinkRMEP(rmepMap.get(OamType.OamTypeEnum.SINK_RMEP));
        }
    }

    /**
     * Mirrors dealRmep one level up. The MA chosen by judgeIsMaReuse is attached and the MEP on
     * that side's interface is judged, each side gated by its combined MD-MA flag.
     */
    private void dealMep(OamModel oamModel, ReuseLogicParams reuseLogicParams, MAModel srcMaModel, MAModel dstMaModel,
        Map<OamType.OamTypeEnum, MEPModel> mepMap) {
        String sourceTpName = reuseLogicParams.getSrcIFName();
        String sinkTpName = reuseLogicParams.getSinkIFName();
        if (reuseLogicParams.isSrcMDMAReuse()) {
            oamModel.setSourceMA(srcMaModel);
            ReuseMepParams reuseMepParams = new ReuseMepParams(srcMaModel, dstMaModel, sourceTpName, sinkTpName, mepMap);
            reuseLogicParams.setSrcMEPReuse(judgeIsMepReuse(reuseMepParams, OamType.OamTypeEnum.SOURCE_MEP));
        }
        if (reuseLogicParams.isSinkMDMAReuse()) {
            oamModel.setSinkMA(dstMaModel);
            ReuseMepParams reuseMepParams = new ReuseMepParams(dstMaModel, srcMaModel, sinkTpName, sourceTpName, mepMap);
            reuseLogicParams.setDstMEPReuse(judgeIsMepReuse(reuseMepParams, OamType.OamTypeEnum.SINK_MEP));
        }
    }

    /**
     * Returns true and fills getFillCurrMDModel when an MD on the current device can be reused. If
     * both device lists are empty nothing can match, so the answer is false at once.
     */
    private boolean judgeIsMdReuse(ReuseMdParams reuseMdParams, JudgeIsMdReuseParams judgeIsMdReuseParams) {
        List<MDModel> currentMdModels = reuseMdParams.getCurrentMDModels();
        List<MDModel> oppositeMdModels = reuseMdParams.getOppositeMDModels();
        if (CollectionUtils.isEmpty(currentMdModels) && CollectionUtils.isEmpty(oppositeMdModels)) {
            return false;
        }

        // 首先先按照傻瓜模式去复用，后面再走判断复用相关逻辑
        int currentL2vcid = judgeIsMdReuseParams.getCurrentL2vcid();
        String currentEviName = judgeIsMdReuseParams.getCurrentEviName();
        boolean isEvpn = judgeIsMdReuseParams.isEvpn();
        // First choice is an MD that generateReuseMdModel picks from the current device's own list
        // by L2VC id or EVI name. Its MD base, MA list, MIP list and MIP policy are all copied
        // into the shell.
        MDModel srcReuseMdModel = OamModelUtil.generateReuseMdModel(currentL2vcid, currentEviName, currentMdModels, isEvpn);
        MDModel fillCurrMdModel = reuseMdParams.getFillCurrMDModel();
        if (null != srcReuseMdModel) {
            fillCurrMdModel.setMDBase(srcReuseMdModel.getMDBase());
            fillCurrMdModel.setMAList(srcReuseMdModel.getMAList());
            fillCurrMdModel.setMIPList(srcReuseMdModel.getMIPList());
            fillCurrMdModel.setPoMipPolicy(srcReuseMdModel.getPoMipPolicy());
            return true;
        }

        int oppositeL2vcid = judgeIsMdReuseParams.getOppositeL2vcid();
        String oppositeEviName = judgeIsMdReuseParams.getOppositeEviName();
        // Second choice is to look for such an MD on the opposite device. If none exists, the
        // decision is left to OamModelUtil.filterReuseMDModel with the full params.
        MDModel sinkReuseMdModel = OamModelUtil.generateReuseMdModel(oppositeL2vcid, oppositeEviName, oppositeMdModels, isEvpn);
        if (null == sinkReuseMdModel) {
            return OamModelUtil.filterReuseMDModel(reuseMdParams);
        } else {
            if (CollectionUtils.isEmpty(currentMdModels)) {
                return false;
            }
            // The opposite device has a matching MD, so the current device reuses its own MD with
            // the same level and name. Only the MD base is copied, so the shell keeps the MA list
            // it was created with, and later MA matching runs on that list.
            for (MDModel mdModel : currentMdModels) {
                if (OamConfigUtil.isMdLevelAndNameMatch(mdModel, sinkReuseMdModel)) {
                    fillCurrMdModel.setMDBase(mdModel.getMDBase());
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 除去行为掩码相关字段的对比逻辑
     */
    private boolean judgeIsMaReuse(JudgeIsMaReuseParams judgeIsMaReuseParams) {
        // Picks the first MA in the current MD that belongs to this service. In EVPN mode its
        // PoServiceFdn must equal the current EVI name; otherwise its iVLL must equal the current
        // L2VC id. For example, with L2VC id 100 and MAs whose iVLL are 50 and 100, the second MA
        // is chosen and true is returned. An empty MA list or no match returns false.
        MDModel currentConfig = judgeIsMaReuseParams.getCurrentConfig();
        MDModel oppositeConfig = judgeIsMaReuseParams.getOppositeConfig();
        int currentL2vcid = judgeIsMaReuseParams.getCurrentL2vcid();
        int oppositeL2vcid = judgeIsMaReuseParams.getOppositeL2vcid();
        String currentEviName = judgeIsMaReuseParams.getCurrentEviName();
        LOGGER.info("currentConfig is {}, oppositeConfig is {}", currentConfig, oppositeConfig);
        LOGGER.warn("TEST CURRENTCONFIG {}", JsonUtil.toJson(currentConfig));
        LOGGER.warn("TEST CURRENTEVINAME {}", JsonUtil.toJson(currentEviName));
        LOGGER.warn("current L2vcid is {}, oppositeL2Vcid is {}", currentL2vcid, oppositeL2vcid);
        boolean flag = false;
        List<MAModel> currentMas = currentConfig.getMAList();
        boolean isEvpn = judgeIsMaReuseParams.isEvpn();
        if (CollectionUtils.isEmpty(currentMas)) {
            return flag;
        }
        MAModel ma = judgeIsMaReuseParams.getMa();
        for (MAModel maModel : currentMas) {
            if (isEvpn) {
                if (!maModel.getBaseInfo().getPoServiceFdn().equals(currentEviName)) {
                    continue;
                }
            } else {
                if (maModel.getBaseInfo().getiVLL() != currentL2vcid) {
                    continue;
                }
            }
            LOGGER.warn("=====reuse maModel is {}==========", JsonUtil.toJson(maModel));
            // The matched MA's base info, MEP list, operation mask and RMEP list are copied into
            // the shell that dealMep and dealRmep later read.
            ma.setBaseInfo(maModel.getBaseInfo());
            ma.setPolstMEPInfo(maModel.getPolstMEPInfo());
            ma.setPoOperMask(maModel.getPoOperMask());
            ma.setRMEPList(maModel.getRMEPList());
            flag = true;
            break;
        }
        return flag;
    }

    /**
     * Finds the first MEP of the current MA whose interface name equals currTpName and records it
     * in mepMap under oamType, even when the result turns out false.
     */
    private boolean judgeIsMepReuse(ReuseMepParams reuseMepParams, OamType.OamTypeEnum oamType) {
        MAModel currentConfig = reuseMepParams.getCurrentConfig();
        MAModel oppositeConfig = reuseMepParams.getOppositeConfig();
        Map<OamType.OamTypeEnum, MEPModel> mepMap = reuseMepParams.getMepMap();
        String currTpName = reuseMepParams.getCurrTpName();
        MEPModel currMepModel = null;
        RMEPModel oppositeRmepModel = null;
        List<MEPModel> currMeps = currentConfig.getPolstMEPInfo();
        List<RMEPModel> oppRmeps = oppositeConfig.getRMEPList();
        if (!CollectionUtils.isEmpty(currMeps)) {
            for (MEPModel mepModel : currMeps) {
                if (currTpName.equals(mepModel.getStrIfName())) {
                    currMepModel = mepModel;
                    mepMap.put(oamType, currMepModel);
                    break;
                }
            }
        }
        // An opposite RMEP is kept only when its MPID equals the chosen MEP's MPID.
        if (null != currMepModel && !CollectionUtils.isEmpty(oppRmeps)) {
            for (RMEPModel rmepModel : oppRmeps) {
                if (currMepModel.getOBase().getiMPID() == rmepModel.getoBase().getiMPID()) {
                    oppositeRmepModel = rmepModel;
                    break;
                }
            }
        }
        // Because of that, the result comes down to whether a MEP on this interface exists with
        // MPID at least 1. Example: a MEP with MPID 5 returns true whether or not the opposite MA
        // has an RMEP with MPID 5; a MEP with MPID 0 returns false.
        return null != currMepModel && currMepModel.getOBase().getiMPID() >= 1
            && (null == oppositeRmepModel || currMepModel.getOBase().getiMPID() == oppositeRmepModel.getoBase().getiMPID());
    }

    /**
     * Looks up the opposite device's MEP on oppTpName, then selects a current RMEP that points at
     * it and records that RMEP in rmepMap.
     */
    private boolean judgeIsRmepReuse(ReuseRmepParams reuseRmepParams, OamType.OamTypeEnum oamType) {
        MAModel currentConfig = reuseRmepParams.getCurrentConfig();
        MAModel oppositeConfig = reuseRmepParams.getOppositeConfig();
        Map<OamType.OamTypeEnum, RMEPModel> rmepMap = reuseRmepParams.getRmepMap();
        String oppTpName = reuseRmepParams.getOppTpName();
        MEPModel oppMepModel = null;
        List<RMEPModel> currRmeps = currentConfig.getRMEPList();
        List<MEPModel> oppositeMeps = oppositeConfig.getPolstMEPInfo();
        if (!CollectionUtils.isEmpty(oppositeMeps)) {
            for (MEPModel mepModel : oppositeMeps) {
                if (oppTpName.equals(mepModel.getStrIfName())) {
                    oppMepModel = mepModel;
                    break;
                }
            }
        }
        // Takes the first current RMEP whose MPID equals the opposite MEP's MPID, or simply the
        // first RMEP if the opposite interface has no MEP. Example: opposite MEP MPID 7 and
        // current RMEPs 3 and 7 selects 7; with no opposite MEP, RMEP 3 is taken.
        RMEPModel currRmepModel = null;
        if (!CollectionUtils.isEmpty(currRmeps)) {
            for (RMEPModel rmepModel : currRmeps) {
                if (null == oppMepModel || oppMepModel.getOBase().getiMPID() == rmepModel.getoBase().getiMPID()) {
                    currRmepModel = rmepModel;
                    rmepMap.put(oamType, currRmepModel);
                    break;
                }
            }
        }
        // True only for a selected RMEP whose MPID is at least 1; the equality clause always holds
        // for a selection made in the loop.
        return null != currRmepModel && currRmepModel.getoBase().getiMPID() >= 1
            && (null == oppMepModel || currRmepModel.getoBase().getiMPID() == oppMepModel.getOBase().getiMPID());
    }

}
