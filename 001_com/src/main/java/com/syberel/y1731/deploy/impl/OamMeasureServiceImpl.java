/*
 * Creates, starts, enables reception for, queries and deletes Y.1731 measurement instances on a
 * test's source and sink devices. Each request goes through Y1731SouthDeployUtil with the device
 * owner id, or through Y1731RestUtil, depending on the SceneUtil deploy scene check. Creation runs
 * computeOamMeasure and then createOamMeasure: sink measures are created and started one by one
 * before source measures, and their comma-joined instance FDNs are written back to the test as
 * sinkIndis/srcIndis. Deletion rebuilds instance keys from those stored FDN strings, so the two
 * fields link both flows. Failures are reported through RetInfo and false or null returns, not
 * exceptions.
 */
package com.syberel.y1731.deploy.impl;

import com.huawei.sqm.common.ProxyResult;
import com.huawei.sqm.network.y1731.ems.BeanCreateOAMMeasureReq;
import com.huawei.sqm.network.y1731.ems.BeanCreateOAMMeasureRsp;
import com.huawei.sqm.network.y1731.ems.BeanGetAllOAMMeasureReq;
import com.huawei.sqm.network.y1731.ems.BeanGetAllOAMMeasureRsp;
import com.huawei.sqm.network.y1731.ems.EthOAMLMDMInstanceKey;
import com.huawei.sqm.network.y1731.ems.EthOAMLMDMInstanceKeyList;
import com.huawei.sqm.network.y1731.ems.EthOAMLMDMMeasureInfo;
import com.huawei.sqm.network.y1731.ems.LstDelOAMMeasureRspBean;
import com.huawei.sqm.network.y1731.ems.LstStartOAMMeasureRspBean;
import com.huawei.sqm.network.y1731.ems.MeasureRecBatchEnableReq;
import com.huawei.sqm.network.y1731.ems.MeasureRecBatchEnableRsp;
import com.huawei.sqm.network.y1731.ems.MeasureRecEnableReq;
import com.huawei.sqm.network.y1731.ems.MeasureRecEnableRsp;
import com.huawei.sqm.network.y1731.ems.NeIDStruct;
import com.syberel.y1731.dao.TestCaseDao;
import com.syberel.y1731.deploy.inf.OamMeasureReuseLogicService;
import com.syberel.y1731.deploy.inf.OamMeasureService;
import com.syberel.y1731.model.ConstructModelUtil;
import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamConfigType;
import com.syberel.y1731.model.OamNodeType;
import com.syberel.y1731.model.OamReq;
import com.syberel.y1731.model.OamType;
import com.syberel.y1731.model.OperationResult;
import com.syberel.y1731.model.RetInfo;
import com.syberel.y1731.util.CommonUtil;
import com.syberel.y1731.util.Y1731RestUtil;
import com.syberel.y1731.util.Y1731SouthDeployUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.mbbcbb.common.utils.SceneUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Registered as a Spring bean under the name oamMeasureServiceImpl; the only instance fields are
 * the two injected collaborators, so calls share no mutable state here.
 */
@Component(value = "oamMeasureServiceImpl")
public class OamMeasureServiceImpl implements OamMeasureService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OamMeasureServiceImpl.class);

    /**
     * Format for the step names passed to CommonUtil.fillErrorMsg: the step followed by the node
     * type name, e.g. Y1731_ENABLE_MEASURE and SRC give Y1731_ENABLE_MEASURE_SRC.
     */
    private static final String ERR_STEP = "%s_%s";

    /**
     * Used only after creation, to persist the ITestId that getEthOAMLMDMInstanceKeys copies onto
     * the test.
     */
    @Autowired
    private TestCaseDao testCaseDao;

    /**
     * Decides, from the measures already present on both devices, which measures still need to be
     * created.
     */
    @Autowired
    private OamMeasureReuseLogicService oamMeasureReuseLogicService;

    @Override
    public Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> computeOamMeasure(Map<String, List<EthOAMLMDMMeasureInfo>> devUuid2OamMeasureReq, EvpnY1731Test test) {
        // Either list may be null when the device has no measures or its owner's query failed in
        // queryOamMeasureByDevUuid; both are passed to the reuse service as they are.
        List<EthOAMLMDMMeasureInfo> srcList = devUuid2OamMeasureReq.get(test.getSrcDevUuid());
        List<EthOAMLMDMMeasureInfo> sinkList = devUuid2OamMeasureReq.get(test.getSinkDevUuid());
        Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> crtOamMeasures = oamMeasureReuseLogicService.judgeReuseLogic(test, srcList, sinkList);
        LOGGER.warn(" Test Id is {}, Compute OamMeasure {}", test.getId(), JsonUtil.toJson(crtOamMeasures));
        // An empty or null decision becomes null, so callers can skip deployment with a single
        // null check.
        if (CollectionUtils.isEmpty(crtOamMeasures)) {
            LOGGER.error("OAM Measure deployed is empty. test id is {}.", test.getId());
            return null;
        }
        return crtOamMeasures;
    }

    @Override
    public void deleteOamMeasure(OamNodeType oamNodeType, List<EvpnY1731Test> tests) {
        LOGGER.warn("deleteOamMeasure, tests.size:{}", tests.size());
        tests.stream().forEach(test -> {
            Map<OamType.OamTypeEnum, EthOAMLMDMInstanceKeyList> delOamMeasures = new HashMap<>(2);
            Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasures = new HashMap<>(2);
            dealTests(Arrays.asList(test), delOamMeasures, enableMeasures);
            LOGGER.warn("delOamMeasures:{}", JsonUtil.toJson(delOamMeasures));
            LOGGER.warn("enableMeasures:{}", JsonUtil.toJson(enableMeasures));
            // The delete map is empty only when the test is STOPPED or has neither srcIndis nor
            // sinkIndis, so nothing is deleted or re-flagged.
            if (CollectionUtils.isEmpty(delOamMeasures)) {
                LOGGER.error("no need delete current oam measure, reused.");
                return;
            }
            // The delete response is not inspected, so the enable step below runs whatever the
            // delete outcome.
            delOamMeasures(oamNodeType, delOamMeasures, test);
            if (CollectionUtils.isEmpty(enableMeasures)) {
                LOGGER.error("UnEnableOamMeasureReceive ownerId2EnableMeasures is empty.");
                return;
            }
            // The requests here carry enable flag 2 from dealTests; errors go into a RetInfo
            // created on this line and the returned response is dropped, so neither reaches the
            // caller.
            unEnableOamReceive(oamNodeType, enableMeasures, new RetInfo(), test);
        });
    }

    /**
     * Accumulates delete keys and enable requests for all given tests into the two caller-owned
     * maps, keyed by source or sink measure type; entries of the same type from several tests are
     * merged by appending to the list already stored.
     */
    private void dealTests(List<EvpnY1731Test> tests, Map<OamType.OamTypeEnum, EthOAMLMDMInstanceKeyList> delOamMeasures, Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasures) {
        for (EvpnY1731Test test : tests) {
            LOGGER.warn("test:{}", JsonUtil.toJson(test));
            // Stopped tests add neither delete keys nor enable requests.
            if (EnumTestStatus.STOPPED == test.getTestStatus()) {
                LOGGER.error("test status is Stopped. no need delete oam measure, testId is {}", test.getId());
                continue;
            }
            String srcIndis = test.getSrcIndis();
            if (!StringUtils.isEmpty(srcIndis)) {
                String devUuid = test.getSrcDevUuid();
                // For example, srcIndis "a,b" on device d1 gives the keys (d1,a) and (d1,b).
                List<EthOAMLMDMInstanceKey> keys = organizeDelOamMeasureReq(srcIndis, devUuid);
                EthOAMLMDMInstanceKeyList keyLst = new EthOAMLMDMInstanceKeyList();
                // Reuses the list stored by an earlier test so its keys are kept; the put below
                // then stores the same object again.
                if (delOamMeasures.containsKey(OamType.OamTypeEnum.SOURCE_MEASUER)) {
                    keyLst = delOamMeasures.get(OamType.OamTypeEnum.SOURCE_MEASUER);
                }
                keyLst.getLstOAMMeasureIndex().addAll(keys);
                delOamMeasures.put(OamType.OamTypeEnum.SOURCE_MEASUER, keyLst);
            }

            String sinkIndis = test.getSinkIndis();
            if (!StringUtils.isEmpty(sinkIndis)) {
                String devUuid = test.getSinkDevUuid();
                List<EthOAMLMDMInstanceKey> keys = organizeDelOamMeasureReq(sinkIndis, devUuid);
                EthOAMLMDMInstanceKeyList keyLst = new EthOAMLMDMInstanceKeyList();
                if (delOamMeasures.containsKey(OamType.OamTypeEnum.SINK_MEASURE)) {
                    keyLst = delOamMeasures.get(OamType.OamTypeEnum.SINK_MEASURE);
                }
                keyLst.getLstOAMMeasureIndex().addAll(keys);
                delOamMeasures.put(OamType.OamTypeEnum.SINK_MEASURE, keyLst);
            }

            // Rebuilt from the test's stored indis, with flag 2 written into whichever receive
            // switches those indis select.
            Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasMap = organizeEnableOamMeasureReq(test, 2);
            for (Map.Entry<OamType.OamTypeEnum, MeasureRecBatchEnableReq> entryItem : enableMeasMap.entrySet()) {
                // An existing entry for the type grows by the new per-device infos instead of
                // being replaced.
                if (enableMeasures.containsKey(entryItem.getKey())) {
                    enableMeasures.get(entryItem.getKey()).getLstMeasureRecEnableInfo().addAll(entryItem.getValue().getLstMeasureRecEnableInfo());
                } else {
                    enableMeasures.put(entryItem.getKey(), entryItem.getValue());
                }
            }
        }
    }

    /**
     * Splits a comma-joined FDN string, in the form written by the deploy methods, back into
     * instance keys that pair each FDN with the device uuid as NE id; duplicate FDNs yield
     * duplicate keys.
     */
    private List<EthOAMLMDMInstanceKey> organizeDelOamMeasureReq(String indis, String devUuid) {
        List<EthOAMLMDMInstanceKey> keys = new ArrayList<>(2);
        String[] indisArr = indis.split(",");
        for (String tmpIndi : indisArr) {
            EthOAMLMDMInstanceKey key = new EthOAMLMDMInstanceKey();
            key.setNeID(devUuid);
            key.setInstanceFDN(tmpIndi);
            keys.add(key);
        }
        return keys;
    }

    /**
     * Sends one measure info per create request, addressed to the source owner id for SRC and the
     * sink owner id otherwise, and returns the created instance keys. Any failure fills retInfo
     * and returns an empty list, which the deploy loops treat as failure.
     */
    private List<EthOAMLMDMInstanceKey> crtOAMMeasure(EthOAMLMDMMeasureInfo infoParam, StringBuffer srcIndis,
                                                      EvpnY1731Test test, RetInfo retInfo, OamNodeType oamNodeType) {
        BeanCreateOAMMeasureReq req = new BeanCreateOAMMeasureReq();
        req.setLmDmInfoList(Collections.singletonList(infoParam));
        LOGGER.warn("********** Start CrtOAMMeasure **********  StrReq is {}", JsonUtil.toJson(req));
        ProxyResult<EthOAMLMDMMeasureInfo, BeanCreateOAMMeasureRsp> rsp = SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                Y1731SouthDeployUtil.send2CreateOamMeasure(oamNodeType == OamNodeType.SRC ?
                                test.getSrcDevOwnerId() : test.getSinkDevOwnerId(),
                        req) : Y1731RestUtil.send2CreateOamMeasure(req);
        // A null result, a proxy error or an empty result list all count as a failed
        // Y1731_ADD_MEASURE step.
        if (Objects.isNull(rsp) || !rsp.getProxyErrorResult().isSuccess() || CollectionUtils.isEmpty(rsp.getRspResults())) {
            String errStep = "Y1731_ADD_MEASURE";
            CommonUtil.fillErrorMsg(errStep, test, retInfo);
            LOGGER.error("Exception, OAM Measure");
            return Collections.emptyList();
        }

        for (BeanCreateOAMMeasureRsp beanCreateOAMMeasureRsp : rsp.getRspResults()) {
            // One response bean with a non-empty error list fails the whole call, even if the
            // other beans succeeded.
            if (null != beanCreateOAMMeasureRsp.getoReturn() && beanCreateOAMMeasureRsp.getoReturn().getErrList().size() > 0) {
                LOGGER.error("Start CrtOAMMeasure failed, rspResult is {}", JsonUtil.toJson(rsp.getRspResults()));
                String errStep = "Y1731_ADD_MEASURE";
                CommonUtil.fillErrorMsg(errStep, beanCreateOAMMeasureRsp.getoReturn(), test, retInfo);
                return Collections.emptyList();
            }
        }
        LOGGER.warn("********** End CrtOAMMeasure ********** rspResult is {}", JsonUtil.toJson(rsp.getRspResults()));
        return getEthOAMLMDMInstanceKeys(srcIndis, test, rsp);
    }

    /**
     * Appends each returned FDN plus a trailing comma to the caller's buffer, e.g. FDNs x and y
     * turn an empty buffer into "x,y,". The test's ITestId ends up as the iTestID of the last info
     * seen, and updateY1731TestCaseTestId runs once per call when test is not null.
     */
    private List<EthOAMLMDMInstanceKey> getEthOAMLMDMInstanceKeys(StringBuffer srcIndis, EvpnY1731Test test, ProxyResult<EthOAMLMDMMeasureInfo, BeanCreateOAMMeasureRsp> rsp) {
        List<EthOAMLMDMInstanceKey> keyList = new ArrayList<>(rsp.getRspResults().size());
        for (BeanCreateOAMMeasureRsp tempRsp : rsp.getRspResults()) {
            List<EthOAMLMDMMeasureInfo> lmdms = tempRsp.getLmdmInfoList();
            for (EthOAMLMDMMeasureInfo info : lmdms) {
                LOGGER.warn("test itestid {}", info.getiTestID());
                if (!Objects.isNull(test)) {
                    test.setITestId(info.getiTestID());
                }
                srcIndis.append(info.getoIndex().getInstanceFDN()).append(',');
                keyList.add(info.getoIndex());
            }
        }
        if (test != null) {
            testCaseDao.updateY1731TestCaseTestId(test);
        }
        LOGGER.warn("test updatetestcase {}", JsonUtil.toJson(test));
        return keyList;
    }

    @Override
    public boolean createOamMeasure(Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> crtOamMeasures,
                                    EvpnY1731Test test, RetInfo retInfo) {
        if (!deployOamMeasures(test, crtOamMeasures, retInfo)) {
            return false;
        }
        Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasures = organizeEnableOamMeasureReq(test, 1);
        // Empty only if CommonUtil.add2Map stored neither of the two requests built there.
        if (CollectionUtils.isEmpty(enableMeasures)) {
            LOGGER.error("enableMeasures is empty.");
            return false;
        }
        if (!unEnableOamReceive(retInfo, enableMeasures, OamNodeType.DEST, test)) {
            return false;
        }
        return unEnableOamReceive(retInfo, enableMeasures, OamNodeType.SRC, test);
    }

    /**
     * Returns null and fills retInfo when the proxy call fails or yields no results. A batch with
     * a non-zero result records the error and also returns null.
     */
    private MeasureRecBatchEnableRsp unEnableOamReceive(OamNodeType oamNodeType,
                                                        Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasures,
                                                        RetInfo retInfo, EvpnY1731Test test) {
        List<MeasureRecBatchEnableRsp> rsps = new ArrayList<>();
        // OamReq picks the batch request for this node type from the map built by
        // organizeEnableOamMeasureReq.
        MeasureRecBatchEnableReq measureRecBatchEnableReq = (MeasureRecBatchEnableReq) (new OamReq().getOam(oamNodeType, OamConfigType.MEASURE, enableMeasures));
        ProxyResult<MeasureRecEnableReq, MeasureRecBatchEnableRsp> rsp = SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                Y1731SouthDeployUtil.send2EnableMeasure(oamNodeType == OamNodeType.SRC ?
                                test.getSrcDevOwnerId() : test.getSinkDevOwnerId(),
                        measureRecBatchEnableReq) : Y1731RestUtil.send2EnableMeasure(measureRecBatchEnableReq);
        // On a proxy error the results are dropped, so the empty check below reports a step such
        // as Y1731_ENABLE_MEASURE_DEST.
        if (rsp.getProxyErrorResult().isSuccess()) {
            rsps.addAll(rsp.getRspResults());
        }
        if (CollectionUtils.isEmpty(rsps)) {
            String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_ENABLE_MEASURE", oamNodeType.name());
            CommonUtil.fillErrorMsg(errStep, null, retInfo);
            return null;
        }
        List<MeasureRecEnableRsp> rspLst = new ArrayList<>();
        for (MeasureRecBatchEnableRsp tmpRsp : rsps) {
            // A non-zero result code in any batch returns null, and entries gathered from earlier
            // batches are discarded.
            if (tmpRsp.getoReturn() != null && tmpRsp.getoReturn().getResult() != 0) {
                String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_ENABLE_MEASURE", oamNodeType.name());
                CommonUtil.fillErrorMsg(errStep, tmpRsp.getoReturn(), null, retInfo);
                return null;
            }
            rspLst.addAll(tmpRsp.getLstMeasureRecEnableRsltInfo());
        }
        // The merged response carries only the per-entry result lists of all batches.
        MeasureRecBatchEnableRsp retRsp = new MeasureRecBatchEnableRsp();
        retRsp.setLstMeasureRecEnableRsltInfo(rspLst);
        return retRsp;
    }

    /**
     * Turns the call above into pass or fail. It returns false on a null response, on a top-level
     * error list, or when any per-entry result has errors; an empty per-entry list counts as
     * success.
     */
    private boolean unEnableOamReceive(RetInfo retInfo,
                                       Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasures, OamNodeType oamNodeType,
                                       EvpnY1731Test test) {
        MeasureRecBatchEnableRsp enableRsp = unEnableOamReceive(oamNodeType, enableMeasures, retInfo, test);
        LOGGER.warn("oamNodeType {},EnableOamMeasureReceive Result Response {}", oamNodeType.name(),
                JsonUtil.toJson(enableRsp));
        if (enableRsp == null) {
            LOGGER.error("deployOamMD failed");
            return false;
        }
        if (enableRsp.getoReturn() != null && enableRsp.getoReturn().getErrList().size() > 0) {
            LOGGER.error("Create createOamMeasure {} failed {}", JsonUtil.toJson(enableRsp),
                    JsonUtil.toJson(enableRsp.getoReturn().getErrList()));
            return false;
        }
        List<MeasureRecEnableRsp> lstMeasureRecEnableRsltInfo = enableRsp.getLstMeasureRecEnableRsltInfo();
        for (MeasureRecEnableRsp temMeasureRecEnableRsp : lstMeasureRecEnableRsltInfo) {
            if (null != temMeasureRecEnableRsp.getoReturn()
                    && temMeasureRecEnableRsp.getoReturn().getErrList().size() > 0) {
                return false;
            }
        }
        return true;
    }

    private boolean deployOamMeasures(EvpnY1731Test test, Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> crtOamMeasures, RetInfo retInfo) {
        // The sink side goes first; if it fails, no source instance is created.
        if (!deployDestOamMeasures(test, crtOamMeasures, retInfo)) {
            return false;
        }
        return deploySrcOamMeasures(test, crtOamMeasures, retInfo);
    }

    /**
     * Each source info gets the test's source MA index (mutating the caller's object) and is
     * created and started at once, so instances are started one at a time. The first failure
     * returns false and leaves srcIndis on the test unchanged, although earlier instances were
     * already created.
     */
    private boolean deploySrcOamMeasures(EvpnY1731Test test, Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> crtOamMeasures, RetInfo retInfo) {
        List<EthOAMLMDMMeasureInfo> srcMeasure = crtOamMeasures.get(OamType.OamTypeEnum.SOURCE_MEASUER);
        StringBuffer srcIndis = new StringBuffer();
        if (!CollectionUtils.isEmpty(srcMeasure)) {
            for (EthOAMLMDMMeasureInfo info : srcMeasure) {
                info.setoMaIndex(test.getSrcMaIndex());
                List<EthOAMLMDMInstanceKey> keys = crtOAMMeasure(info, srcIndis, test, retInfo, OamNodeType.SRC);
                if (CollectionUtils.isEmpty(keys)) {
                    return false;
                }
                Map<OamType.OamTypeEnum, List<EthOAMLMDMInstanceKey>> tempMap = new HashMap<>(1);
                tempMap.put(OamType.OamTypeEnum.SOURCE_MEASUER, keys);
                OperationResult operationResult = startOamMeasure(OamNodeType.SRC, tempMap, retInfo, test);
                if (!operationResult.isSuccess()) {
                    return false;
                }
            }
            String tmpStr = srcIndis.toString();
            if (!StringUtils.isEmpty(tmpStr)) {
                // Drops the trailing comma added in getEthOAMLMDMInstanceKeys, e.g. "x,y," becomes
                // "x,y".
                String indis = tmpStr.substring(0, srcIndis.length() - 1);
                test.setSrcIndis(indis);
            }
        }
        // Also true when there are no source measures, in which case srcIndis keeps its previous
        // value.
        return true;
    }

    /**
     * Follows the same steps as the source side, using the sink MA index, OamNodeType.DEST (and so
     * the sink owner id) and sinkIndis.
     */
    private boolean deployDestOamMeasures(EvpnY1731Test test, Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> crtOamMeasures, RetInfo retInfo) {
        StringBuffer sinkIndis = new StringBuffer();
        List<EthOAMLMDMMeasureInfo> sinkMeasure = crtOamMeasures.get(OamType.OamTypeEnum.SINK_MEASURE);
        if (!CollectionUtils.isEmpty(sinkMeasure)) {
            for (EthOAMLMDMMeasureInfo info : sinkMeasure) {
                info.setoMaIndex(test.getSinkMaIndex());
                List<EthOAMLMDMInstanceKey> keys = crtOAMMeasure(info, sinkIndis, test, retInfo, OamNodeType.DEST);
                if (CollectionUtils.isEmpty(keys)) {
                    return false;
                }
                Map<OamType.OamTypeEnum, List<EthOAMLMDMInstanceKey>> tempMap = new HashMap<>(1);
                tempMap.put(OamType.OamTypeEnum.SINK_MEASURE, keys);
                OperationResult operationResult = startOamMeasure(OamNodeType.DEST, tempMap, retInfo, test);
                if (!operationResult.isSuccess()) {
                    return false;
                }
            }
            String tmpStr = sinkIndis.toString();
            if (!StringUtils.isEmpty(tmpStr)) {
                String strSinkIndis = tmpStr.substring(0, sinkIndis.length() - 1);
                test.setSinkIndis(strSinkIndis);
            }
        }
        return true;
    }

    private OperationResult startOamMeasure(OamNodeType oamNodeType, Map<OamType.OamTypeEnum, List<EthOAMLMDMInstanceKey>> oamMeasureRsp, RetInfo retInfo, EvpnY1731Test test) {
        // The result starts as failure and is switched to success only after the proxy call and
        // the error-list check pass; each failure path adds a short reason to args.
        OperationResult op = new OperationResult();
        op.setSuccess(false);
        op.setMsg("start oam measure result failed. parameter args is ownerIds.");
        List<String> args = op.getArgs();
        // Selects the keys for this node type from the single-entry map built by the deploy loop.
        List<EthOAMLMDMInstanceKey> ethOAMLMDMInstanceKeys = new OamReq<EthOAMLMDMInstanceKey>().getOamList(oamNodeType, OamConfigType.MEASURE, oamMeasureRsp);
        EthOAMLMDMInstanceKeyList keyList = new EthOAMLMDMInstanceKeyList();
        keyList.setLstOAMMeasureIndex(ethOAMLMDMInstanceKeys);
        ProxyResult<EthOAMLMDMInstanceKey, LstStartOAMMeasureRspBean> rsp = getStartMeasureRsp(oamNodeType, test, keyList);
        if (Objects.isNull(rsp) || !rsp.getProxyErrorResult().isSuccess()) {
            args.add("Exception, OAM Measure-" + oamNodeType);
            LOGGER.warn(String.format(Locale.ENGLISH, "oamNodeType: %s, req: %s", oamNodeType, JsonUtil.toJson(keyList)));
            String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_START_OAM_MEASURE", oamNodeType.name());
            CommonUtil.fillErrorMsg(errStep, null, retInfo);
            return op;
        }
        // Only the first response bean's start list is checked, and an empty result list passes.
        if (!CollectionUtils.isEmpty(rsp.getRspResults())) {
            for (EthOAMLMDMInstanceKeyList ethOAMLMDMInstanceKeyList : rsp.getRspResults().get(0).getLstStartOAMMeasureRsp()) {
                if (null != ethOAMLMDMInstanceKeyList.getoReturn() && ethOAMLMDMInstanceKeyList.getoReturn().getErrList().size() > 0) {
                    LOGGER.error("startOamMeasure failed, rspResult is {}", JsonUtil.toJson(rsp.getRspResults()));
                    args.add("Exception, startOamMeasure failed" + oamNodeType.name());
                    String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_START_OAM_MEASURE", oamNodeType.name());
                    CommonUtil.fillErrorMsg(errStep, ethOAMLMDMInstanceKeyList.getoReturn(), null, retInfo);
                    return op;
                }
            }
        }

        List<String> instanceFdns = new ArrayList<>();
        Map<String, List<String>> dev2InstanceFdns = new HashMap<>();
        for (EthOAMLMDMInstanceKey tempKey : ethOAMLMDMInstanceKeys) {
            if (dev2InstanceFdns.containsKey(tempKey.getNeID())) {
                instanceFdns = dev2InstanceFdns.get(tempKey.getNeID());
            }
            instanceFdns.add(tempKey.getInstanceFDN());
            dev2InstanceFdns.put(tempKey.getNeID(), instanceFdns);
        }
        op.setSuccess(true);
        op.setMsg("start oam measure success");
        return op;
    }

    private ProxyResult<EthOAMLMDMInstanceKey, LstStartOAMMeasureRspBean> getStartMeasureRsp(OamNodeType oamNodeType, EvpnY1731Test test, EthOAMLMDMInstanceKeyList keyList) {
        // Uses the source owner id for SRC and the sink owner id for any other node type; when the
        // scene check is false the REST utility is used without an owner id.
        return SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                Y1731SouthDeployUtil.send2StartMeasure(oamNodeType == OamNodeType.SRC ?
                        test.getSrcDevOwnerId() : test.getSinkDevOwnerId(), keyList) :
                Y1731RestUtil.send2StartMeasure(keyList);
    }

    @Override
    public Map<String, List<EthOAMLMDMMeasureInfo>> queryOamMeasureByDevUuid(List<EvpnY1731Test> tests) {
        Map<String, List<EthOAMLMDMMeasureInfo>> devUuid2OamMeasure = new HashMap<>(tests.size() * 2);
        Set<String> delNeIds = new HashSet<>(tests.size() * 2);
        Map<String, Set<String>> ownerId2DevUuids = CommonUtil.getOwnerId2DevUuids(tests);
        Set<Map.Entry<String, Set<String>>> set = ownerId2DevUuids.entrySet();
        Iterator<Map.Entry<String, Set<String>>> iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Set<String>> next = iter.next();
            String ownerId = next.getKey();
            Set<String> devUuids = next.getValue();
            List<NeIDStruct> neIds = CommonUtil.generateIdStruct(devUuids);
            // The live iterator is passed so that a failed query can remove the current owner
            // entry during the loop.
            List<BeanGetAllOAMMeasureRsp> rspResult = getBeanGetAllOAMMeasureRsps(delNeIds, iter, ownerId, devUuids, neIds);
            if (rspResult == null){
                continue;
            }
            BeanGetAllOAMMeasureRsp rsp = new BeanGetAllOAMMeasureRsp();
            List<EthOAMLMDMMeasureInfo> lst = new ArrayList<>();
            for (BeanGetAllOAMMeasureRsp tempRsp: rspResult){
                lst.addAll(tempRsp.getLmdmInfoList());
            }
            rsp.setLmdmInfoList(lst);
            // An owner whose query succeeds but returns no infos is skipped without marking its
            // devices for removal.
            if (CollectionUtils.isEmpty(rsp.getLmdmInfoList())) {
                LOGGER.error("[Y.1731]queryOamMeasureByDevUuid, lmdmInfoList is empry. ownerId is {}, neIds is {}.", ownerId, JsonUtil.toJson(neIds));
                continue;
            }
            Map<String, List<EthOAMLMDMMeasureInfo>> tempMap = new HashMap<>();
            List<EthOAMLMDMMeasureInfo> list = rsp.getLmdmInfoList();
            // Example: infos with NE ids d1, d1 and d2 give d1 mapped to two infos and d2 to one.
            for (EthOAMLMDMMeasureInfo oamMeasure : list) {
                String devUuid = oamMeasure.getoIndex().getNeID();
                List<EthOAMLMDMMeasureInfo> infos = new ArrayList<>();
                if (tempMap.containsKey(devUuid)) {
                    infos = tempMap.get(devUuid);
                }
                infos.add(oamMeasure);
                tempMap.put(String.valueOf(devUuid), infos);
            }
            // A device uuid returned under two owners keeps the list from the owner iterated last.
            devUuid2OamMeasure.putAll(tempMap);
        }
        CommonUtil.removeTestByNeIds(tests, delNeIds);
        return devUuid2OamMeasure;
    }

    /**
     * Must be called between iter.next() and the next advance, because iter.remove() drops the
     * current entry and throws IllegalStateException outside that window.
     */
    private List<BeanGetAllOAMMeasureRsp> getBeanGetAllOAMMeasureRsps(Set<String> delNeIds, Iterator<Map.Entry<String, Set<String>>> iter, String ownerId, Set<String> devUuids, List<NeIDStruct> neIds) {
        BeanGetAllOAMMeasureReq req = new BeanGetAllOAMMeasureReq();
        req.setNeIdList(neIds);
        ProxyResult<NeIDStruct, BeanGetAllOAMMeasureRsp> rsp = SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                Y1731SouthDeployUtil.send2GetOamMeasure(ownerId, req) : Y1731RestUtil.send2GetAllOamMeasure(req);
        if (Objects.isNull(rsp) || CollectionUtils.isEmpty(rsp.getRspResults()) || !rsp.getProxyErrorResult().isSuccess()) {
            LOGGER.error("[Y.1731]queryOamMeasureByDevUuid,LmdmInfoList is empry.ownerId is {} neIds is {}.", ownerId, JsonUtil.toJson(neIds));
            delNeIds.addAll(devUuids);
            iter.remove();
            return null;
        }
        return rsp.getRspResults();
    }

    /**
     * Builds one enable request for the source device and one for the sink device from the MD/MA
     * names and MEP ids. It then sets receive switches according to the instances the test holds,
     * writing enableFlag into them (1 when creating, 2 when deleting).
     */
    private Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> organizeEnableOamMeasureReq(EvpnY1731Test test, int enableFlag) {
        LOGGER.warn("test case is {}", JsonUtil.toJson(test));
        Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasures = new HashMap<>();
        String mdName = test.getMdName();
        String maName = test.getMaName();
        MeasureRecEnableReq srcReq = ConstructModelUtil.newMeasureRecEnableReq(test.getSrcDevUuid(), mdName,
                maName, test.getSrcMepId(), true);
        MeasureRecEnableReq sinkReq = ConstructModelUtil.newMeasureRecEnableReq(test.getSinkDevUuid(), mdName,
                maName, test.getSinkMepId(), true);
        String strIndis = test.getSrcIndis();
        String[] indisArr = Objects.isNull(strIndis) ? new String[0] : strIndis.split(",");
        // Each source FDN containing hwY1731SingleLossIsContinue sets the sink's single-loss
        // receive switch, and any other source FDN sets the source's two-delay switch; a srcIndis
        // with one FDN of each kind sets both.
        for (String tmpIndi : indisArr) {
            if (tmpIndi.contains("hwY1731SingleLossIsContinue")) {
                sinkReq.setiEnableSingleLossReceiveC(enableFlag);
            } else {
                srcReq.setiEnableTwoDelayReceiveC(enableFlag);
            }
        }
        String sinkIndis = test.getSinkIndis();
        String[] sinkInidsArr = Objects.isNull(sinkIndis) ? new String[0] : sinkIndis.split(",");
        // Any sink instance at all sets the sink's two-delay receive switch.
        if (sinkInidsArr.length > 0) {
            sinkReq.setiEnableTwoDelayReceiveC(enableFlag);
        }

        // Both requests are handed to add2Map even when no switch was set on them.
        CommonUtil.add2Map(OamNodeType.SRC, srcReq, enableMeasures);
        CommonUtil.add2Map(OamNodeType.DEST, sinkReq, enableMeasures);
        return enableMeasures;
    }

    /**
     * Sends one delete request holding the keys OamReq selects for this node type, addressed by
     * source or sink owner id, and merges the per-batch result lists. It returns null on a null
     * result, a proxy error or no results; deleteOamMeasure does not use the return value.
     */
    private LstDelOAMMeasureRspBean delOamMeasures(OamNodeType oamNodeType, Map<OamType.OamTypeEnum, EthOAMLMDMInstanceKeyList> oamMeasures, EvpnY1731Test test) {
        List<LstDelOAMMeasureRspBean> delRsps = new ArrayList<>(oamMeasures.size());
        EthOAMLMDMInstanceKeyList ethOAMLMDMInstanceKeyList = new OamReq<EthOAMLMDMInstanceKeyList>().getOam(oamNodeType, OamConfigType.MEASURE, oamMeasures);
        ProxyResult<EthOAMLMDMInstanceKey, LstDelOAMMeasureRspBean> rsp = SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                Y1731SouthDeployUtil.send2DelMeasure(oamNodeType == OamNodeType.SRC ?
                        test.getSrcDevOwnerId() : test.getSinkDevOwnerId(),
                        ethOAMLMDMInstanceKeyList) : Y1731RestUtil.send2DelMeasure(ethOAMLMDMInstanceKeyList);
        if (!Objects.isNull(rsp) && rsp.getProxyErrorResult().isSuccess()) {
            delRsps.addAll(rsp.getRspResults());
        }
        if (CollectionUtils.isEmpty(delRsps)) {
            return null;
        }
        List<EthOAMLMDMInstanceKeyList> delRspInstances = new ArrayList<>();
        for (LstDelOAMMeasureRspBean bean : delRsps) {
            delRspInstances.addAll(bean.getLstDelOAMMeasureRsp());
        }
        LstDelOAMMeasureRspBean delRsp = new LstDelOAMMeasureRspBean();
        delRsp.setLstDelOAMMeasureRsp(delRspInstances);
        return delRsp;
    }
}
