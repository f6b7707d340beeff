/*
 * Works out which Y1731 measurement instances still have to be created for a test at its source
 * end and its sink end. judgeReuseLogic passes the existing source and sink measurements to two
 * filters. Each filter removes, from the caller's list, every entry whose hyphen-separated name
 * does not match the test's mdName and maName or whose local mep id differs, and it collects the
 * leading indicator of each entry that matches. The matching generate method then builds one
 * EthOAMLMDMMeasureInfo for each required indicator not already found. The source end needs a loss
 * indicator and a two-way delay indicator; the sink end needs only the delay indicator.
 */
package com.syberel.y1731.deploy.impl;

import com.huawei.sqm.network.y1731.ems.EthOAMLMDMInstanceKey;
import com.huawei.sqm.network.y1731.ems.EthOAMLMDMMeasureInfo;
import com.huawei.sqm.network.y1731.ems.EthOAMMeasureParaInfo;
import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
import com.huawei.sqm.network.y1731.ems.NameAndValueString;
import com.syberel.y1731.deploy.inf.OamMeasureReuseLogicService;
import com.syberel.y1731.model.EnumVpnType;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("oamMeasureReuseLogicServiceImpl")
public class OamMeasureReuseLogicServiceImpl implements OamMeasureReuseLogicService {
    /**
     * The minimum number of hyphen-separated parts a sink measurement name must have to be
     * compared at all; NAME_ARR_INDEX is the part that must equal maName.
     */
    private static final int NAME_ARR_LENGTH = 3;

    /**
     * The same minimum and position rules applied to source measurement names.
     */
    private static final int NAME_SLICE_LENGTH = 3;

    private static final int NAME_ARR_INDEX = 2;

    private static final int NAME_SLICE_INDEX = 2;

    private static final int IENCAPTYPE_DUAL = 2;

    private static final int IENDTYPE_DELAY = 2;

    private static final int IMEASURETYPE_VPLS = 2;

    private static final int IPOMEASUREMODE = 2;

    private static final int IMAPTYPE5 = 5;

    private static final int IMEASURETYPE4 = 4;
    
    /**
     * A null or empty list means nothing can be reused, so the full sink set is built. Example:
     * the name "hwY1731TwoDelayIsContinue-md1-ma1" splits into three parts. With a test whose
     * mdName is md1, whose maName is ma1 and whose sink mep id equals poiLmepID, every check
     * passes, the delay indicator is recorded, and the returned list is empty.
     */
    private static List<EthOAMLMDMMeasureInfo> judgeIsSinkOamMeasureReuse(List<EthOAMLMDMMeasureInfo> srcMeasures,
        EvpnY1731Test test) {
        if (CollectionUtils.isEmpty(srcMeasures)) {
            return generateSinkMeasureReq(test, null);
        }
        String mdName = test.getMdName();
        String maName = test.getMaName();
        int mepId = test.getSinkMepId();
        List<String> indicators = new ArrayList<>(20);
        Iterator<EthOAMLMDMMeasureInfo> iter = srcMeasures.iterator();
        while (iter.hasNext()) {
            EthOAMLMDMMeasureInfo next = iter.next();
            // Only the first parameter entry is read. Its strName holds the indicator, mdName and
            // maName in that order, and any parts after the third are ignored.
            EthOAMMeasureParaInfo para = next.getLstParaInfo().get(0);
            String[] nameArr = para.getStrName().split("-");
            if (nameArr.length < NAME_ARR_LENGTH) {
                // Removing through the iterator shortens the caller's list, so after the call it
                // holds only the measurements that are reused.
                iter.remove();
                continue;
            }
            if (!mdName.equals(nameArr[1]) || !maName.equals(nameArr[NAME_ARR_INDEX]) || mepId != para.getPoiLmepID()) {
                iter.remove();
                continue;
            }
            indicators.add(nameArr[0]);
        }
        return generateSinkMeasureReq(test, indicators);
    }

    /**
     * Skips every indicator listed in indicators; a null or empty list skips none. Because
     * allIndicators has only the delay name, the result has zero or one entry. For EVPN_VPWS the
     * service name is the source EVI name and testFileEnable is "true"; for any other type it is
     * the source VC id as text and "false".
     */
    private static List<EthOAMLMDMMeasureInfo> generateSinkMeasureReq(EvpnY1731Test test, List<String> indicators) {
        String neId = test.getSinkDevUuid();
        int mepId = test.getSinkMepId();
        int rmepId = test.getSinkRmepId();
        List<String> allIndicators = Arrays.asList("hwY1731TwoDelayIsContinue");
        List<EthOAMLMDMMeasureInfo> lmdmInfoList = new ArrayList<>(allIndicators.size());
        // valueOf needs the exact constant name, so an unknown business type throws
        // IllegalArgumentException before any request is built.
        boolean isEvpn = EnumVpnType.EVPN_VPWS == EnumVpnType.valueOf(test.getBusinessType());
        for (String indicator : allIndicators) {
            if (!CollectionUtils.isEmpty(indicators) && indicators.contains(indicator)) {
                continue;
            }
            EthOAMLMDMInstanceKey oIndex = new EthOAMLMDMInstanceKey();
            oIndex.setNeID(neId);
            EthOAMModelKey oMaIndex = test.getSinkMaIndex();

            EthOAMMeasureParaInfo measureParaInfo = new EthOAMMeasureParaInfo();
            measureParaInfo.setNeID(neId);
            measureParaInfo.setPoiLmepID(mepId);
            measureParaInfo.setPoiRmepID(rmepId);

            EthOAMLMDMMeasureInfo measureInfo = new EthOAMLMDMMeasureInfo();
            // The interval is sent as the enum's ordinal, so reordering the send-interval
            // constants changes the value sent.
            measureParaInfo.setPoiInterval(test.getSendPkgInterval().ordinal());
            measureParaInfo.setPoiReceiveEnable(1);
            measureParaInfo.setPoiCount(0);
            measureParaInfo.setPoiPriority(-1);
            measureParaInfo.setPoiDirection(0);

            measureInfo.setiEncapType(IENCAPTYPE_DUAL);//双端
            measureParaInfo.setiEndType(IENDTYPE_DELAY);//双向时延
            measureInfo.setiMeasureType(IMEASURETYPE_VPLS);//VPLS时延
            measureInfo.setiMapType(isEvpn ? IMAPTYPE5 : 1);
            measureInfo.setPoMeasureMode(IPOMEASUREMODE);

            measureInfo.setoIndex(oIndex);
            measureInfo.setoMaIndex(oMaIndex);

            measureInfo.setLstParaInfo(Arrays.asList(measureParaInfo));
            measureInfo.setStrServiceName(isEvpn ? test.getSrcEviName() : String.valueOf(test.getSrcVcId()));
            NameAndValueString nameAndValue = new NameAndValueString();
            nameAndValue.setName("testFileEnable");
            nameAndValue.setValue(isEvpn ? "true" : "false");
            // The attribute is appended to the list that the new EthOAMLMDMMeasureInfo already
            // holds, so that list must exist as soon as the object is constructed.
            measureInfo.getPoExAttrList().add(nameAndValue);
            lmdmInfoList.add(measureInfo);
        }
        return lmdmInfoList;
    }

    /**
     * Filters in place like the sink check, but compares against the source mep id. Example: if
     * only "hwY1731SingleLossIsContinue-md1-ma1" matches, indicators holds the loss name, and only
     * the two-way delay request is built.
     */
    private static List<EthOAMLMDMMeasureInfo> judgeIsSrcOAMMeasureReuse(List<EthOAMLMDMMeasureInfo> srcMeasures,
        EvpnY1731Test test) {
        if (CollectionUtils.isEmpty(srcMeasures)) {
            return generateSrcMeasureReq(test, null);
        }

        String mdName = test.getMdName();
        String maName = test.getMaName();
        int mepId = test.getSrcMepId();
        List<String> indicators = new ArrayList<>(20);

        Iterator<EthOAMLMDMMeasureInfo> iter = srcMeasures.iterator();
        while (iter.hasNext()) {
            EthOAMLMDMMeasureInfo next = iter.next();
            EthOAMMeasureParaInfo para = next.getLstParaInfo().get(0);
            String[] nameSlice = para.getStrName().split("-");
            if (nameSlice.length < NAME_SLICE_LENGTH) {
                iter.remove();
                continue;
            }
            if (!mdName.equals(nameSlice[1]) || !maName.equals(nameSlice[NAME_SLICE_INDEX])
                || mepId != para.getPoiLmepID()) {
                iter.remove();
                continue;
            }
            indicators.add(nameSlice[0]);
        }
        return generateSrcMeasureReq(test, indicators);
    }

    /**
     * Builds up to two requests, loss first and then delay, in allIndicators order, skipping any
     * indicator already listed in indicators.
     */
    private static List<EthOAMLMDMMeasureInfo> generateSrcMeasureReq(EvpnY1731Test test, List<String> indicators) {
        String neId = test.getSrcDevUuid();
        int mepId = test.getSrcMepId();
        int rmepId = test.getSrcRmepId();
        List<String> allIndicators = Arrays.asList("hwY1731SingleLossIsContinue", "hwY1731TwoDelayIsContinue");
        List<EthOAMLMDMMeasureInfo> lmdmInfoList = new ArrayList<>(allIndicators.size());
        boolean isEvpn = EnumVpnType.EVPN_VPWS == EnumVpnType.valueOf(test.getBusinessType());
        for (String indicator : allIndicators) {
            if (!CollectionUtils.isEmpty(indicators) && indicators.contains(indicator)) {
                continue;
            }
            EthOAMLMDMInstanceKey oIndex = new EthOAMLMDMInstanceKey();
            oIndex.setNeID(neId);
            EthOAMModelKey oMaIndex = test.getSrcMaIndex();

            EthOAMMeasureParaInfo measureParaInfo = new EthOAMMeasureParaInfo();
            measureParaInfo.setNeID(neId);
            measureParaInfo.setPoiLmepID(mepId);
            measureParaInfo.setPoiRmepID(rmepId);

            EthOAMLMDMMeasureInfo measureInfo = new EthOAMLMDMMeasureInfo();
            measureParaInfo.setPoiInterval(test.getSendPkgInterval().ordinal());
            measureParaInfo.setPoiCount(0);
            measureParaInfo.setPoiPriority(-1);
            measureParaInfo.setPoiDirection(0);

            measureInfo.setiEncapType(IENCAPTYPE_DUAL);//双端
            // For loss, the end type is 1, the receive enable is -1, and the measure type is 4 for
            // EVPN_VPWS and 1 otherwise. The delay branch below uses the same values as the sink
            // request.
            if ("hwY1731SingleLossIsContinue".equals(indicator)) {
                measureParaInfo.setiEndType(1);
                measureInfo.setiMeasureType(isEvpn ? IMEASURETYPE4 : 1);
                measureParaInfo.setPoiReceiveEnable(-1);
            }

            if ("hwY1731TwoDelayIsContinue".equals(indicator)) {
                measureParaInfo.setiEndType(IENDTYPE_DELAY);
                measureInfo.setiMeasureType(IMEASURETYPE_VPLS);//VPLS时延
                measureParaInfo.setPoiReceiveEnable(1);
            }

            measureInfo.setiMapType(isEvpn ? IMAPTYPE5 : 1);//Tunnel组网类型
            measureInfo.setPoMeasureMode(IPOMEASUREMODE);//组包

            measureInfo.setoIndex(oIndex);
            measureInfo.setoMaIndex(oMaIndex);

            measureInfo.setLstParaInfo(Arrays.asList(measureParaInfo));
            measureInfo.setStrServiceName(isEvpn ? test.getSrcEviName() : String.valueOf(test.getSrcVcId()));
            NameAndValueString nameAndValue = new NameAndValueString();
            nameAndValue.setName("testFileEnable");
            nameAndValue.setValue(isEvpn ? "true" : "false");
            measureInfo.getPoExAttrList().add(nameAndValue);
            lmdmInfoList.add(measureInfo);
        }
        return lmdmInfoList;
    }

    /**
     * Always returns exactly two entries, one for the source and one for the sink, and either list
     * may be empty when everything is reused. The source is computed first. Both input lists are
     * trimmed as a side effect, so the caller sees only the reused measurements in them
     * afterwards.
     */
    @Override
    public Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> judgeReuseLogic(EvpnY1731Test test,
        List<EthOAMLMDMMeasureInfo> srcMeasures, List<EthOAMLMDMMeasureInfo> sinkMeasures) {
        Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> map = new HashMap<>(2);

        List<EthOAMLMDMMeasureInfo> crtOamMeasures = judgeIsSrcOAMMeasureReuse(srcMeasures, test);
        map.put(OamType.OamTypeEnum.SOURCE_MEASUER, crtOamMeasures);

        List<EthOAMLMDMMeasureInfo> crtSinkOamMeasures = judgeIsSinkOamMeasureReuse(sinkMeasures, test);
        map.put(OamType.OamTypeEnum.SINK_MEASURE, crtSinkOamMeasures);
        return map;
    }
}
