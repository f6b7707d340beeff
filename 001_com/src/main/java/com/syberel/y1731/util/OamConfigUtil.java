/*
 * Completes a reusable OAM chain of MD, MA, MEP and RMEP for both ends of a test and gathers the
 * create requests it needs, grouped by OamTypeEnum. fillRequestOam runs the fills in a fixed
 * order: MD, then MA, then MEP, then RMEP. Each step stores what it builds back into the OamModel,
 * and the next step reads it from there. The method then copies the final names and IDs onto the
 * test. The coll* methods merge one such request map into per-type lists, so requests from several
 * calls pile up; collMdBases also resets every collected MD to level 5.
 */
package com.syberel.y1731.util;

import static com.syberel.y1731.model.OamType.OamTypeEnum.SINK_MA;
import static com.syberel.y1731.model.OamType.OamTypeEnum.SINK_MD;
import static com.syberel.y1731.model.OamType.OamTypeEnum.SINK_MEP;
import static com.syberel.y1731.model.OamType.OamTypeEnum.SINK_RMEP;
import static com.syberel.y1731.model.OamType.OamTypeEnum.SOURCE_MA;
import static com.syberel.y1731.model.OamType.OamTypeEnum.SOURCE_MD;
import static com.syberel.y1731.model.OamType.OamTypeEnum.SOURCE_MEP;
import static com.syberel.y1731.model.OamType.OamTypeEnum.SOURCE_RMEP;

import com.huawei.sqm.network.y1731.ems.MABase;
import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.MDBase;
import com.huawei.sqm.network.y1731.ems.MDModel;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.RMEPModel;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.syberel.y1731.model.EnumVpnType;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamIndexParam;
import com.syberel.y1731.model.OamModel;
import com.syberel.y1731.model.OamType.OamTypeEnum;
import com.syberel.y1731.model.ReuseLogicParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * OAM配置数据处理类
 * 
 */
public final class OamConfigUtil
{
    /**
     * Private constructor: every member is static, so the class is used without instances.
     */
    private OamConfigUtil()
    {

    }
    /**
     * @param test   test
     * @param crtOamReq   crtOamReq
     * @param mdReq   req 
     * 
     */
    public static void collMdBases(EvpnY1731Test test, Map<OamTypeEnum, U2AMO> crtOamReq,
                                   Map<OamTypeEnum, List<MDBase>> mdReq)
    {
        // Each end is merged only when the request map holds a value for it. A null or missing
        // entry leaves mdReq untouched for that end.
        if (null != crtOamReq.get(SOURCE_MD))
        {
            List<MDBase> mdBases = new ArrayList<>();
            // An existing list is reused so requests from earlier calls accumulate; otherwise the
            // fresh list from the line above is used.
            if (mdReq.containsKey(SOURCE_MD))
            {
                mdBases = mdReq.get(SOURCE_MD);
            }
            // The value under SOURCE_MD must be an MDBase, or the cast throws ClassCastException.
            mdBases.add((MDBase)crtOamReq.get(SOURCE_MD));
            // The level reset walks the whole list, so earlier entries are also set to 5 again on
            // every call.
            initMdLevelDefaultValue(mdBases);
            // The put only matters when the list was newly created; a reused list is already the
            // mapped object.
            mdReq.put(SOURCE_MD, mdBases);
        }
        // The sink side is handled independently, so a map holding only SINK_MD still adds to the
        // sink list.
        if (null != crtOamReq.get(SINK_MD))
        {
            List<MDBase> sinkMdBases = new ArrayList<>();
            if (mdReq.containsKey(SINK_MD))
            {
                sinkMdBases = mdReq.get(SINK_MD);
            }
            sinkMdBases.add((MDBase)crtOamReq.get(SINK_MD));
            initMdLevelDefaultValue(sinkMdBases);
            mdReq.put(SINK_MD, sinkMdBases);
        }
    }
    
    /**
     * 将MDBase设备填充MD级别默认值：5
     * @param mdBases mdBases
     */
    private static void initMdLevelDefaultValue(List<MDBase> mdBases)
    {
        // A null list is treated as empty and nothing happens. Any level already set on an entry
        // is overwritten.
        Optional.ofNullable(mdBases).orElse(new ArrayList<>()).forEach(mdBase->mdBase.setLevel(5));
    }

    /**
     * @param test   test
     * @param crtOamReq   crtOamReq
     * @param maReq   req 
     * 
     */
    public static void collMaBases(EvpnY1731Test test, Map<OamTypeEnum, U2AMO> crtOamReq,
                                   Map<OamTypeEnum, List<MABase>> maReq)
    {
        // Same merge pattern as for MDs, but MA entries keep whatever level data they carry.
        if (null != crtOamReq.get(SOURCE_MA))
        {
            List<MABase> maBases = new ArrayList<>();
            if (maReq.containsKey(SOURCE_MA))
            {
                maBases = maReq.get(SOURCE_MA);
            }
            maBases.add((MABase)crtOamReq.get(SOURCE_MA));
            maReq.put(SOURCE_MA, maBases);
        }
        if (null != crtOamReq.get(SINK_MA))
        {
            List<MABase> sinkMaBases = new ArrayList<>();
            if (maReq.containsKey(SINK_MA))
            {
                sinkMaBases = maReq.get(SINK_MA);
            }
            sinkMaBases.add((MABase)crtOamReq.get(SINK_MA));
            maReq.put(SINK_MA, sinkMaBases);
        }
    }

    /**
     * @param test   test
     * @param crtOamReq   crtOamReq
     * @param ownerId2MepReq   req 
     * 
     */
    public static void collMepModels(EvpnY1731Test test, Map<OamTypeEnum, U2AMO> crtOamReq,
                                     Map<OamTypeEnum, List<MEPModel>> ownerId2MepReq)
    {
        // The whole MEPModel is collected here, while the MD and MA collectors take only base
        // objects.
        if (null != crtOamReq.get(SOURCE_MEP))
        {
            List<MEPModel> mepModels = new ArrayList<>();
            if (ownerId2MepReq.containsKey(SOURCE_MEP))
            {
                mepModels = ownerId2MepReq.get(SOURCE_MEP);
            }
            mepModels.add((MEPModel)crtOamReq.get(SOURCE_MEP));
            ownerId2MepReq.put(SOURCE_MEP, mepModels);
        }
        if (null != crtOamReq.get(SINK_MEP))
        {
            List<MEPModel> sinkMepModels = new ArrayList<>();
            if (ownerId2MepReq.containsKey(SINK_MEP))
            {
                sinkMepModels = ownerId2MepReq.get(SINK_MEP);
            }
            sinkMepModels.add((MEPModel)crtOamReq.get(SINK_MEP));
            ownerId2MepReq.put(SINK_MEP, sinkMepModels);
        }
    }

    /**
     * @param test   test
     * @param crtOamReq   crtOamReq
     * @param ownerId2RmepReq   req 
     * 
     */
    public static void collRmepModels(EvpnY1731Test test, Map<OamTypeEnum, U2AMO> crtOamReq,
                                      Map<OamTypeEnum, List<RMEPModel>> ownerId2RmepReq)
    {
        // Values under the RMEP keys are cast to RMEPModel, matching what fillMEPRMEP stores under
        // those keys.
        if (null != crtOamReq.get(SOURCE_RMEP))
        {
            List<RMEPModel> rmepModels = new ArrayList<>();
            if (ownerId2RmepReq.containsKey(SOURCE_RMEP))
            {
                rmepModels = ownerId2RmepReq.get(SOURCE_RMEP);
            }
            rmepModels.add((RMEPModel)crtOamReq.get(SOURCE_RMEP));
            ownerId2RmepReq.put(SOURCE_RMEP, rmepModels);
        }
        if (null != crtOamReq.get(SINK_RMEP))
        {
            List<RMEPModel> sinRmepModels = new ArrayList<>();
            if (ownerId2RmepReq.containsKey(SINK_RMEP))
            {
                sinRmepModels = ownerId2RmepReq.get(SINK_RMEP);
            }
            sinRmepModels.add((RMEPModel)crtOamReq.get(SINK_RMEP));
            ownerId2RmepReq.put(SINK_RMEP, sinRmepModels);
        }
    }
    
    /**
     * MDModel有效性检查
     * 
     * @param mdModel mdMode
     * @return boolean
     */
    public static boolean isMdBaseExist(MDModel mdModel)
    {
        // Returns true only when both the model and its MDBase are non-null.
        return null != mdModel && null != mdModel.getMDBase();
    }
    
    /**
     * 两端MD都存在时，检查MD级别和名称是否一致
     * 
     * @param currentTmpMdModel currentTmpMdModel
     * @param oppositeTmpMdModel oppositeTmpMdModel
     * @return true:满足配置规则；false:不满足配置规则
     */
    public static boolean isMdLevelAndNameMatch(MDModel currentTmpMdModel, MDModel oppositeTmpMdModel)
    {
        // The rule applies only when both ends already have an MD; otherwise the method falls
        // through to true below.
        if (OamConfigUtil.isMdBaseExist(currentTmpMdModel) && OamConfigUtil.isMdBaseExist(oppositeTmpMdModel))
        {
            // Example: levels 5 and 5 with names "md1" and "md1" give true, while levels 5 and 4
            // give false whatever the names.
            return currentTmpMdModel.getMDBase().getLevel() == oppositeTmpMdModel.getMDBase().getLevel()
                && currentTmpMdModel.getMDBase().getMDName().equals(oppositeTmpMdModel.getMDBase().getMDName());
        }
        return true;
    }
    
    /**
     * 补全OAM对象，生成缺失部分的请求
     * @param reuseLogicParams reuseLogicParams
     * @param test test
     * @param reuseOam reuseOam
     * @param oamIndexParam oamIndexParam
     * @return 需要下发的SDK对象，按OamTypeEnum分类
     */
    public static Map<OamTypeEnum, U2AMO> fillRequestOam(ReuseLogicParams reuseLogicParams, EvpnY1731Test test,
                                                         OamModel reuseOam, OamIndexParam oamIndexParam)
    {
        // computeIfAbsent registers an empty per-device map inside oamIndexParam when none exists,
        // so changes made through it persist in oamIndexParam across calls. If both ends share one
        // device UUID, both variables refer to the same map.
        Map<Long, Long> srcMdMaMap = oamIndexParam.getDevUuid2MaxOamMaCustomId()
            .computeIfAbsent(test.getSrcDevUuid(), k -> new HashMap<>());
        Map<Long, Long> sinkMdMaMap = oamIndexParam.getDevUuid2MaxOamMaCustomId()
            .computeIfAbsent(test.getSinkDevUuid(), k -> new HashMap<>());
        // Both per-device maps travel to the MA generator under these two fixed string keys.
        Map<String, Map<Long, Long>> mdMaMap = new HashMap<>();
        mdMaMap.put("srcMdMaMap", srcMdMaMap);
        mdMaMap.put("sinkMdMaMap", sinkMdMaMap);
        // 保存需要下发的SDK对象
        Map<OamTypeEnum, U2AMO> retReqMap = new HashMap<>(8);
        // The order matters: fillMA reads the MDs that fillMd stored in reuseOam, and MEP creation
        // reads the MAs.
        fillMd(reuseLogicParams, test, reuseOam, retReqMap);
        // Enum.valueOf throws IllegalArgumentException if the business type is not the exact name
        // of an EnumVpnType constant.
        boolean isEvpn = EnumVpnType.EVPN_VPWS == EnumVpnType.valueOf(test.getBusinessType());
        fillMA(reuseLogicParams, reuseOam, mdMaMap, retReqMap, isEvpn);
        // Runs once per call, before any MEP is generated, even when both MEPs are reused.
        oamIndexParam.incrementMepId();
        fillMEPRMEP(reuseLogicParams, reuseOam, retReqMap, oamIndexParam, isEvpn);
        // 更新OAM对象的关联信息
        test.setMdName(reuseOam.getSourceMD().getMDBase().getMDName());
        test.setMaName(reuseOam.getSourceMA().getBaseInfo().getStrMAName());
        test.setSrcVcId(reuseOam.getSourceMA().getBaseInfo().getiVLL());
        test.setSinkVcId(reuseOam.getSinkMA().getBaseInfo().getiVLL());
        test.setSrcMepId(reuseOam.getSourceMEP().getOBase().getiMPID());
        test.setSinkMepId(reuseOam.getSinkMEP().getOBase().getiMPID());
        test.setSrcRmepId(reuseOam.getSourceRMEP().getoBase().getiMPID());
        test.setSinkRmepId(reuseOam.getSinkRMEP().getoBase().getiMPID());
        return retReqMap;
    }
    
    /**
     * 填充MD对象，缺失时生成创建请求
     * @param reuseLogicParams reuseLogicParams
     * @param test test
     * @param reuseOam reuseOam
     * @param retReqMap 填充SDK对象返回
     */
    private static void fillMd(ReuseLogicParams reuseLogicParams, EvpnY1731Test test, OamModel reuseOam,
                               Map<OamTypeEnum, U2AMO> retReqMap)
    {
        MDModel srcMDModel = reuseOam.getSourceMD();
        MDModel sinkMDModel = reuseOam.getSinkMD();
        // Example: source MD missing and sink MD present gives one request, under SOURCE_MD, built
        // with the sink's MDBase as reference. If both are missing, the source is built with a
        // null reference first.
        if (null == srcMDModel)
        {
            srcMDModel = OamModelUtil.generateQAsnCrtMDReq(test.getSrcDevUuid(),
                null == sinkMDModel ? null : sinkMDModel.getMDBase(), reuseLogicParams.getMaxMdCustomId());
            reuseOam.setSourceMD(srcMDModel);
            retReqMap.put(SOURCE_MD, srcMDModel.getMDBase());
        }
        // Runs after the source branch, so srcMDModel is non-null here, either reused or just
        // created, and its MDBase is passed as the reference.
        if (null == sinkMDModel)
        {
            sinkMDModel = OamModelUtil.generateQAsnCrtMDReq(test.getSinkDevUuid(), srcMDModel.getMDBase(),
                reuseLogicParams.getMaxMdCustomId());
            reuseOam.setSinkMD(sinkMDModel);
            retReqMap.put(SINK_MD, sinkMDModel.getMDBase());
        }
    }
    
    /**
     * 填充MA对象
     * @param reuseLogicParams reuseLogicParams
     * @param reuseOam reuseOam
     * @param mdMaMap mdMaMap
     * @param retReqMap 返回SDK对象
     */
    private static void fillMA(ReuseLogicParams reuseLogicParams, OamModel reuseOam, Map<String, Map<Long, Long>> mdMaMap,
                               Map<OamTypeEnum, U2AMO> retReqMap, boolean isEvpn)
    {
        MAModel srcMAModel = reuseOam.getSourceMA();
        MAModel sinkMAModel = reuseOam.getSinkMA();
        if (null == srcMAModel)
        {
            // The MA generator takes its per-end values through a map keyed "vcId" and "eviName".
            HashMap<String, Object> srcValueMap = new HashMap<>();
            srcValueMap.put("vcId", reuseLogicParams.getSrcVcid());
            srcValueMap.put("eviName", reuseLogicParams.getSrcEviName());
            // The source MA is built under the source MD already stored in reuseOam. The sink MA's
            // base info is passed only when the sink MA exists.
            srcMAModel = OamModelUtil.generateQAsnCrtMAReq(reuseOam.getSourceMD(), srcValueMap,
                null == sinkMAModel ? null : sinkMAModel.getBaseInfo(), mdMaMap, isEvpn);
            reuseOam.setSourceMA(srcMAModel);
            retReqMap.put(SOURCE_MA, srcMAModel.getBaseInfo());
        }
        if (null == sinkMAModel)
        {
            HashMap<String, Object> sinkValueMap = new HashMap<>();
            sinkValueMap.put("vcId", reuseLogicParams.getSinkVcid());
            sinkValueMap.put("eviName", reuseLogicParams.getSinkEviName());
            // srcMAModel is set by this point, so the sink MA always receives the source MA's base
            // info.
            sinkMAModel = OamModelUtil.generateQAsnCrtMAReq(reuseOam.getSinkMD(), sinkValueMap,
                srcMAModel.getBaseInfo(), mdMaMap, isEvpn);
            reuseOam.setSinkMA(sinkMAModel);
            retReqMap.put(SINK_MA, sinkMAModel.getBaseInfo());
        }
    }
    
    /**
     * 填充MEP、RMEP
     * @param reuseLogicParams reuseLogicParams
     * @param reuseOam reuseOam
     * @param retReqMap 返回SDK对象
     * @param oamIndexParam oamIndexParam
     */
    private static void fillMEPRMEP(ReuseLogicParams reuseLogicParams, OamModel reuseOam,
                                    Map<OamTypeEnum, U2AMO> retReqMap, OamIndexParam oamIndexParam, boolean isEvpn)
    {
        MEPModel srcMEPModel = reuseOam.getSourceMEP();
        RMEPModel srcRMEPModel = reuseOam.getSourceRMEP();
        MEPModel sinkMEPModel = reuseOam.getSinkMEP();
        RMEPModel sinkRMEPModel = reuseOam.getSinkRMEP();
        
        // Each MEP is built under its own end's MA and receives the opposite end's RMEP base, when
        // that RMEP exists.
        if (null == srcMEPModel)
        {
            HashMap<String, String> srcValueMap = new HashMap<>();
            srcValueMap.put("iFName", reuseLogicParams.getSrcIFName());
            srcValueMap.put("vlanId", reuseLogicParams.getSrcVlanId());
            srcMEPModel = OamModelUtil.generateQAsnAddMEPReq(reuseOam.getSourceMA(), srcValueMap,
                null == sinkRMEPModel ? null : sinkRMEPModel.getoBase(), oamIndexParam, isEvpn);
            reuseOam.setSourceMEP(srcMEPModel);
            retReqMap.put(SOURCE_MEP, srcMEPModel);
        }
        // Uses srcRMEPModel as read at the start, so a source RMEP created later in this call is
        // not seen here.
        if (null == sinkMEPModel)
        {
            HashMap<String, String> sinkValueMap = new HashMap<>();
            sinkValueMap.put("iFName", reuseLogicParams.getSinkIFName());
            sinkValueMap.put("vlanId", reuseLogicParams.getSinkVlanId());
            sinkMEPModel = OamModelUtil.generateQAsnAddMEPReq(reuseOam.getSinkMA(), sinkValueMap,
                null == srcRMEPModel ? null : srcRMEPModel.getoBase(), oamIndexParam, isEvpn);
            reuseOam.setSinkMEP(sinkMEPModel);
            retReqMap.put(SINK_MEP, sinkMEPModel);
        }
        // RMEPs come last because each one is derived from its own MEP and the opposite MEP, and
        // both are set by this point.
        if (null == srcRMEPModel)
        {
            srcRMEPModel = OamModelUtil.generateQAsnAddRMEPReq(srcMEPModel, sinkMEPModel);
            reuseOam.setSourceRMEP(srcRMEPModel);
            ((Map) retReqMap).put(SOURCE_RMEP, srcRMEPModel);
        }
        // Arguments are mirrored from the source case: the local sink MEP first, then the opposite
        // source MEP.
        if (null == sinkRMEPModel)
        {
            sinkRMEPModel = OamModelUtil.generateQAsnAddRMEPReq(sinkMEPModel, srcMEPModel);
            reuseOam.setSinkRMEP(sinkRMEPModel);
            ((Map) retReqMap).put(SINK_RMEP, sinkRMEPModel);
        }
    }
}
