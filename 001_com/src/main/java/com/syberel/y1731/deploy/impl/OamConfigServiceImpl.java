/*
 * Reads the Y.1731 OAM configuration (maintenance domains, maintenance associations and MEPs) of
 * the devices behind a batch of tests, builds the create requests each test needs, and deploys
 * them. queryOamByDevUuid sends one request per owner id, prunes the returned MDs, MAs and MEPs to
 * those that match the tests' services, and records per device the next free custom MD and MA ids
 * in the shared oamIndexParam. It must run before generateOamHolder, which reads those ids when it
 * combines reusable OAM with new requests into an OamHolder. deployOamConfig then sends MD, MA,
 * MEP and RMEP requests in that order, destination before source, and stops at the first failure.
 * Every southbound call goes through Y1731SouthDeployUtil with the side's owner id when the
 * NCE_SUPER scene is contained, and through Y1731RestUtil otherwise.
 */
package com.syberel.y1731.deploy.impl;

import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.ProxyResult;
import com.huawei.sqm.network.y1731.ems.BeanAddMEPReq;
import com.huawei.sqm.network.y1731.ems.BeanAddMEPRsp;
import com.huawei.sqm.network.y1731.ems.BeanAddRMEPReq;
import com.huawei.sqm.network.y1731.ems.BeanAddRMEPRsp;
import com.huawei.sqm.network.y1731.ems.BeanCreateMAReq;
import com.huawei.sqm.network.y1731.ems.BeanCreateMARsp;
import com.huawei.sqm.network.y1731.ems.BeanCreateMDReq;
import com.huawei.sqm.network.y1731.ems.BeanCreateMDRsp;
import com.huawei.sqm.network.y1731.ems.BeanGetEthOamByNeReq;
import com.huawei.sqm.network.y1731.ems.BeanGetEthOamByNeRsp;
import com.huawei.sqm.network.y1731.ems.ErrInfo;
import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
import com.huawei.sqm.network.y1731.ems.MABase;
import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.MDBase;
import com.huawei.sqm.network.y1731.ems.MDModel;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.NeIDStruct;
import com.huawei.sqm.network.y1731.ems.RMEPModel;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.y1731.dao.TestCaseDao;
import com.syberel.y1731.deploy.inf.OamConfigService;
import com.syberel.y1731.model.BusinessInfo;
import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.EnumVpnType;
import com.syberel.y1731.model.ErrDetail;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.NE;
import com.syberel.y1731.model.OamConfigType;
import com.syberel.y1731.model.OamHolder;
import com.syberel.y1731.model.OamIndexParam;
import com.syberel.y1731.model.OamModel;
import com.syberel.y1731.model.OamNodeType;
import com.syberel.y1731.model.OamReq;
import com.syberel.y1731.model.OamType;
import com.syberel.y1731.model.RetInfo;
import com.syberel.y1731.model.ReuseLogicParams;
import com.syberel.y1731.util.CommonUtil;
import com.syberel.y1731.util.InvQryUtil;
import com.syberel.y1731.util.OamConfigUtil;
import com.syberel.y1731.util.Y1731RestUtil;
import com.syberel.y1731.util.Y1731SouthDeployUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.mbbcbb.common.utils.SceneUtil;
import com.utraffic.cbb.data.inventory.InvQueryData;
import com.syberel.srv.network.testmgr.util.InvQueryDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component("oamConfigServiceImpl")
public class OamConfigServiceImpl implements OamConfigService {

    /**
     * Initial capacity of the per-device map from MD custom id to next MA custom id.
     */
    private static final int MAP_SIZE = 10;

    /**
     * Page size for the inventory query in preEnableAc; only the first page (offset 0) is ever
     * requested.
     */
    private static final int DEFAULT_PAGE_SIZE = 1000;

    /**
     * PoMeasure written to a MEP whose device product name contains "ATN", ignoring case.
     */
    private static final int INVALID_POMEASURE_VALUE = -1;

    /**
     * PoMeasure written to a MEP on any other device, including one whose product name is unknown
     * and comes back as an empty string.
     */
    private static final int AC_POMEASURE_VALUE = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(OamConfigServiceImpl.class);

    /**
     * Builds error step names from a step and a node side, e.g. "Y1731_ADD_MD" and SRC give
     * "Y1731_ADD_MD_SRC".
     */
    private static final String ERR_STEP = "%s_%s";

    /**
     * Holds, per device UUID, the next free MD custom id and a map from MD custom id to next free
     * MA custom id. The query path fills it and generateCrtModelReq reads it, and it is kept for
     * the bean's lifetime, so values from earlier batches remain until overwritten.
     */
    private final OamIndexParam oamIndexParam = new OamIndexParam();

    @Autowired
    private OamReuseLogicServiceImpl oamReuseLogic;

    @Autowired
    private MyBatisDao myBatisDao;

    @Autowired
    private TestCaseDao testCaseDao;

    /**
     * Returns the filtered MD list of each reachable device keyed by NE id. As side effects it
     * fills oamIndexParam, marks tests on unreachable devices as failed, and removes those tests
     * from the caller's list.
     */
    @Override
    public Map<String, List<MDModel>> queryOamByDevUuid(List<EvpnY1731Test> tests) {
        // Keyed by the NE id taken from each MD's FDN, which the rest of the class uses as the
        // device UUID.
        Map<String, List<MDModel>> retMap = new HashMap<>(tests.size());
        // Grouping by owner lets one request carry all devices of one owner, as the south path
        // needs the owner id.
        final Map<String, Set<String>> ownerId2DevUuids = CommonUtil.getOwnerId2DevUuids(tests);
        Set<String> removedNeIds = new HashSet<>();

        for (Map.Entry<String, Set<String>> entry : ownerId2DevUuids.entrySet()) {
            String ownerId = entry.getKey();
            Set<String> devUuid = entry.getValue();
            List<NeIDStruct> neIds = CommonUtil.generateIdStruct(devUuid);
            BeanGetEthOamByNeReq req = new BeanGetEthOamByNeReq();
            req.setNeIdList(neIds);
            ProxyResult<NeIDStruct, BeanGetEthOamByNeRsp> rsp = SceneUtil.DeployScene.NCE_SUPER.isContained()
                    ? Y1731SouthDeployUtil.send2GetOam(ownerId, req)
                    : Y1731RestUtil.send2GetAllOAM(req);
            // A null or failed response rejects every device of this owner; their tests are failed
            // and dropped further down.
            if (Objects.isNull(rsp) || !rsp.getProxyErrorResult().isSuccess()) {
                LOGGER.error("[Y.1731]queryOamByDevUuid, Exception. ownerId is {}, neIds is {}.", ownerId,
                        JsonUtil.toJson(neIds));
                removedNeIds.addAll(devUuid);
                continue;
            }
            // Null-safe flattening: each MD from each per-NE result is appended under its own NE
            // id, so devices that return nothing get no entry at all.
            Optional.ofNullable(rsp.getRspResults()).ifPresent(rspResults -> rspResults.stream()
                    .forEach(rspResult -> Optional.ofNullable(rspResult.getLstMD())
                            .ifPresent(lstMd -> lstMd.stream()
                                    .forEach(mdModel -> retMap
                                            .computeIfAbsent(mdModel.getMDBase().getFdn().getNeID(),
                                                    k -> new ArrayList<>())
                                            .add(mdModel)))));
        }
        // Prunes retMap in place and sets the next free MD and MA ids for every device of the
        // tests, including devices with no OAM.
        Optional.of(retMap).ifPresent(ele -> filterBusinessInfos(tests, retMap));
        LOGGER.error("[Y.1731]get oam error!!!");
        // A test fails if either its source or its sink device was in a rejected owner group.
        List<Long> failedIds = tests.stream()
                .filter(test -> removedNeIds.contains(test.getSrcDevUuid())
                        || removedNeIds.contains(test.getSinkDevUuid()))
                .map(EvpnY1731Test::getId)
                .collect(Collectors.toList());
        Set<Long> failedIdsSet = Sets.newHashSet(failedIds);
        if (!CollectionUtils.isEmpty(failedIds)) {
            updateStatus(tests, failedIds, failedIdsSet);
        }
        // Tests are removed only after their status is written, so later steps on the caller's
        // list see only tests whose devices answered.
        CommonUtil.removeTestByNeIds(tests, removedNeIds);
        return retMap;
    }

    /**
     * Writes a fixed "Y1731_GET_OAM" error JSON on each failed test, then sets FAILURE in the test
     * case table and the DEPLOY_FAILED ordinal in the VPN table, which takes ids as strings.
     */
    private void updateStatus(List<EvpnY1731Test> tests, List<Long> failedIds, Set<Long> failedIdsSet) {
        ErrDetail err = new ErrDetail();
        err.setErrStep("Y1731_GET_OAM");
        err.setErrMsg("get NE OAM is null");
        tests.stream().filter(test -> failedIdsSet.contains(test.getId()))
                .forEach(test -> test.setErrorMsg(JsonUtil.toJson(err)));
        // The whole list is passed, so tests that did not fail are written back as well.
        testCaseDao.updateY1731TestCase(tests);
        testCaseDao.updateY1731TestStatus(failedIds, EnumTestStatus.FAILURE);
        VpnMapper vpnmapper = myBatisDao.getMapper(VpnMapper.class);
        List<String> failedStringIds = new ArrayList<>(failedIds.size());
        failedIds.forEach(id -> failedStringIds.add(String.valueOf(id)));
        vpnmapper.updateY1731TestStatus(com.huawei.sqm.common.EnumTestStatus.DEPLOY_FAILED.ordinal(),
                failedStringIds);
    }

    /**
     * Builds one pool of source and sink service data from all tests, two entries per test, so an
     * MA or MEP on a device is kept when it matches any test in the batch, not only tests that use
     * that device.
     */
    private void filterBusinessInfos(List<EvpnY1731Test> tests, Map<String, List<MDModel>> devUuid2Oam) {
        List<BusinessInfo> businessInfos = new ArrayList<>();
        tests.stream().forEach(ele -> {
            BusinessInfo src = new BusinessInfo();
            src.setInterfaceName(ele.getSrcDevIfName());
            src.setEviName(ele.getSrcEviName());
            src.setVcId(ele.getSrcVcId());
            BusinessInfo sink = new BusinessInfo();
            sink.setInterfaceName(ele.getSinkDevIfName());
            sink.setEviName(ele.getSinkEviName());
            sink.setVcId(ele.getSinkVcId());
            businessInfos.addAll(Arrays.asList(src, sink));
        });

        // Each device is pruned once, with the EVPN flag of the first test that reaches it; a
        // device shared by an L2EVPN test and another kind is judged only by that first test.
        Set<String> filteredDevUuids = new HashSet<>();
        tests.stream().forEach(test -> {
            boolean isEvpn = Objects.equals(test.getVpnType(), "L2EVPN");
            if (filteredDevUuids.add(test.getSrcDevUuid())) {
                filterOams(devUuid2Oam, businessInfos, test.getSrcDevUuid(), isEvpn);
            }
            if (filteredDevUuids.add(test.getSinkDevUuid())) {
                filterOams(devUuid2Oam, businessInfos, test.getSinkDevUuid(), isEvpn);
            }
        });
    }

    /**
     * Seeds next MD id 1 and an empty MA map before filtering, so devices that returned no MDs
     * still have index entries for generateCrtModelReq.
     */
    private void filterOams(Map<String, List<MDModel>> devUuid2Oam, List<BusinessInfo> businessInfos, String devUuid,
            boolean isEvpn) {
        oamIndexParam.getDevUuid2MaxOamMdCustomId().putIfAbsent(devUuid, 1L);
        oamIndexParam.getDevUuid2MaxOamMaCustomId().putIfAbsent(devUuid, new HashMap<>(MAP_SIZE));
        Optional.ofNullable(devUuid2Oam.get(devUuid))
                .ifPresent(mds -> mdsFilter(mds, businessInfos, devUuid, isEvpn));
    }

    /**
     * Drops every MD whose name lacks "NceIpEvpnMd_" and reads the number after that marker as its
     * custom id. Example: MDs "NceIpEvpnMd_3" and "NceIpEvpnMd_7" leave ids 3 and 7, so the next
     * MD id stored is 8. A suffix that is not a number makes Long.parseLong throw
     * NumberFormatException, which this method does not catch.
     */
    private void mdsFilter(List<MDModel> mdModels, List<BusinessInfo> businessInfos, String devUuid, boolean isEvpn) {
        Map<Long, Long> mdMaMap = new HashMap<>();
        Iterator<MDModel> srcIter = mdModels.iterator();
        long currMaxMdId = 1L;
        // MD id 1 always has an entry with next MA id 1, even when no MD 1 exists on the device.
        mdMaMap.put(1L, 1L);
        // filter MD & MA
        while (srcIter.hasNext()) {
            MDModel mdModel = srcIter.next();
            String mdName = mdModel.getMDBase().getMDName();
            long tmpMdCustomId = 1L;
            if (mdName.contains("NceIpEvpnMd_")) {
                String[] tmpArr = mdName.split("NceIpEvpnMd_");
                if (!StringUtils.isEmpty(tmpArr[tmpArr.length - 1])) {
                    tmpMdCustomId = Long.parseLong(tmpArr[tmpArr.length - 1]);
                    // Every kept MD starts at next MA id 1; masFilter raises it from the MA names
                    // it finds.
                    mdMaMap.put(tmpMdCustomId, 1L);
                }
                currMaxMdId = Math.max(currMaxMdId, tmpMdCustomId);
            } else {
                // Removing through the iterator changes the list stored in the caller's map, not a
                // copy.
                srcIter.remove();
                continue;
            }
            masFilter(businessInfos, isEvpn, mdMaMap, mdModel, tmpMdCustomId);
        }

        // Overwrites the seeded value with one past the largest MD custom id found.
        oamIndexParam.getDevUuid2MaxOamMdCustomId().put(devUuid, currMaxMdId + 1);
        // Replaces the empty seeded map with the ids collected for this device.
        oamIndexParam.getDevUuid2MaxOamMaCustomId().put(devUuid, mdMaMap);
    }

    /**
     * Raises the MD's next MA id from its MA names, then removes MAs and MEPs that do not match
     * the test pool. Example: "NceIpEvpnMa_4_x" gives "4_x", the part before the first "_" is 4,
     * so the MD's next MA id becomes 5.
     */
    private void masFilter(List<BusinessInfo> businessInfos, boolean isEvpn, Map<Long, Long> mdMaMap, MDModel mdModel,
            long tmpMdCustomId) {
        List<MAModel> mas = mdModel.getMAList();
        Iterator<MAModel> masIter = mas.iterator();
        // Kept across iterations, so an MA whose name ends right at the marker reuses the previous
        // MA's id.
        long tmpMaCustomId = 1L;
        long currMaxMaId = 1L;
        String mdName = mdModel.getMDBase().getMDName();
        while (masIter.hasNext()) {
            MAModel ma = masIter.next();
            String maName = ma.getBaseInfo().getStrMAName();
            // Ids are counted before the service match below, so MAs that are removed still keep
            // their ids from being issued again.
            if (mdName.contains("NceIpEvpnMd_") && maName.contains("NceIpEvpnMa_")) {
                String[] tmpArr = maName.split("NceIpEvpnMa_");
                if (!StringUtils.isEmpty(tmpArr[tmpArr.length - 1])) {
                    tmpMaCustomId = Long.parseLong(tmpArr[tmpArr.length - 1].split("_")[0]);
                }
                currMaxMaId = Math.max(currMaxMaId, tmpMaCustomId);
                mdMaMap.put(tmpMdCustomId, currMaxMaId + 1);
            }
            // EVPN MAs match on the service FDN against EVI names; others match the VLL value
            // against VC ids, both compared as strings.
            String key = isEvpn ? ma.getBaseInfo().getPoServiceFdn()
                    : String.valueOf(ma.getBaseInfo().getiVLL());
            if (!businessInfos.stream().anyMatch(businessInfo -> (key
                    .equals((isEvpn ? businessInfo.getEviName() : String.valueOf(businessInfo.getVcId())))))) {
                masIter.remove();
                continue;
            }

            // Keeps a MEP only when its interface name equals a pool interface name, or when its
            // OCTP key FDN, with ",SUBIF=" turned into ".", ends with one; e.g. an FDN tail of
            // "X,SUBIF=100" matches the interface "X.100".
            ma.getPolstMEPInfo().removeIf(mep -> {
                if (!businessInfos.stream().anyMatch(ele -> mep.getStrIfName().equals(ele.getInterfaceName()))) {
                    // fall back to matching the interface by the OCTP key FDN
                    if (!businessInfos.stream()
                            .anyMatch(ele -> String
                                    .valueOf(Optional
                                            .ofNullable(mep.getOCTPKey()).orElseGet(() -> new EthOAMModelKey())
                                            .getFdn())
                                    .replace(",SUBIF=", ".").endsWith(ele.getInterfaceName()))) {
                        return true;
                    }
                }
                return false;
            });
        }
    }

    /**
     * Returns null when the reusable source and sink MDs differ in level or name; otherwise an
     * OamHolder of MD, MA, MEP and RMEP requests keyed by OAM type, and the chosen MA FDNs are
     * stored on the test.
     */
    @Override
    public OamHolder generateOamHolder(EvpnY1731Test test, Map<String, List<MDModel>> devUuid2Oam) {
        ReuseLogicParams reuseLogicParams = new ReuseLogicParams();
        // The EVPN flag here comes from the business type, while the query path uses the VPN type
        // field.
        boolean isEvpn = Objects.equals(EnumVpnType.EVPN_VPWS.name(), test.getBusinessType());
        if (isEvpn) {
            reuseLogicParams.setSrcEviName(test.getSrcEviName());
            reuseLogicParams.setSrcVlanId(test.getSrcVlanId());
            reuseLogicParams.setSinkEviName(test.getSinkEviName());
            reuseLogicParams.setSinkVlanId(test.getSinkVlanId());
        } else {
            reuseLogicParams.setSrcVcid(test.getSrcVcId());
            reuseLogicParams.setSinkVcid(test.getSinkVcId());
        }
        reuseLogicParams.setSrcIFName(test.getSrcDevIfName());
        reuseLogicParams.setSinkIFName(test.getSinkDevIfName());
        // The filtered lists from queryOamByDevUuid are handed to the reuse logic; a device with
        // no entry passes null.
        OamModel reuseOam = oamReuseLogic.judgeReuseLogic(devUuid2Oam.get(test.getSrcDevUuid()),
                devUuid2Oam.get(test.getSinkDevUuid()), reuseLogicParams, isEvpn);
        LOGGER.warn("------------ Reuse Oam Map ------------ Test Id is {}.Reuse Oam Map is {}", test.getId(),
                JsonUtil.toJson(reuseOam));

        MDModel srcTmpMd = reuseOam.getSourceMD();
        MDModel sinkTmpMd = reuseOam.getSinkMD();
        if (!OamConfigUtil.isMdLevelAndNameMatch(srcTmpMd, sinkTmpMd)) {
            LOGGER.error("conflict: srcMd is {}, sinkMd is {}.", JsonUtil.toJson(srcTmpMd),
                    JsonUtil.toJson(sinkTmpMd));
            return null;
        }
        MAModel srcTmpMa = reuseOam.getSourceMA();
        // Reuse may give no MA on a side; the test's MA index for that side is then left
        // unchanged.
        if (srcTmpMa != null) {
            test.setSrcMaIndex(srcTmpMa.getBaseInfo().getFdn());
        }
        MAModel sinkTmpMa = reuseOam.getSinkMA();
        if (sinkTmpMa != null) {
            test.setSinkMaIndex(sinkTmpMa.getBaseInfo().getFdn());
        }
        LOGGER.warn("devUuid2MaxOamMdCustomId is {} , devUuid2MaxOamMaCustomId is {}",
                JsonUtil.toJson(oamIndexParam.getDevUuid2MaxOamMdCustomId()),
                JsonUtil.toJson(oamIndexParam.getDevUuid2MaxOamMaCustomId()));
        // Reuse data and next free ids become the create requests; the four collectors below split
        // them into the holder's maps.
        Map<OamType.OamTypeEnum, U2AMO> crtOamReq = generateCrtModelReq(reuseOam, test, reuseLogicParams,
                oamIndexParam);
        LOGGER.warn("Generate OamHolder Test Id is {}.Deployed Oam is {}", test.getId(), JsonUtil.toJson(crtOamReq));
        OamHolder oamHolder = new OamHolder().invoke();
        OamConfigUtil.collMdBases(test, crtOamReq, oamHolder.getMdReq());
        OamConfigUtil.collMaBases(test, crtOamReq, oamHolder.getMaReq());
        OamConfigUtil.collMepModels(test, crtOamReq, oamHolder.getMepReq());
        OamConfigUtil.collRmepModels(test, crtOamReq, oamHolder.getRmepReq());
        return oamHolder;
    }

    /**
     * Returns true only when every needed request was sent and accepted; on failure the error is
     * written into the test and retInfo.
     */
    @Override
    public boolean deployOamConfig(OamHolder oamHolder, EvpnY1731Test test, RetInfo retInfo) {
        LOGGER.warn("deployOamConfig ,test oamholder :{}", JsonUtil.toJson(oamHolder));
        // deployMdMa returns true when a step failed, so true here means stop.
        if (deployMdMa(oamHolder, test, retInfo)) {
            return false;
        }
        return deployMemRmep(oamHolder, test, retInfo);
    }

    /**
     * Sends MEPs and then RMEPs, destination before source each time. An absent or empty bucket is
     * skipped, the first failure returns false, and if all four are skipped the result is true.
     */
    private boolean deployMemRmep(OamHolder oamHolder, EvpnY1731Test test, RetInfo retInfo) {
        // deploy MEP
        Map<OamType.OamTypeEnum, List<MEPModel>> mepReq = oamHolder.getMepReq();
        if (!CollectionUtils.isEmpty(mepReq) && !CollectionUtils
                .isEmpty(mepReq.get(new OamReq<>().getOamTypeEnumByNodeType(OamNodeType.DEST, OamConfigType.MEP)))) {
            if (!deployOamMEP(OamNodeType.DEST, test, mepReq, retInfo)) {
                return false;
            }
        }

        if (!CollectionUtils.isEmpty(mepReq)
                && !CollectionUtils.isEmpty(
                        mepReq.get(new OamReq<>().getOamTypeEnumByNodeType(OamNodeType.SRC, OamConfigType.MEP)))) {
            if (!deployOamMEP(OamNodeType.SRC, test, mepReq, retInfo)) {
                return false;
            }
        }

        // deploy RMEP
        Map<OamType.OamTypeEnum, List<RMEPModel>> rmepReq = oamHolder.getRmepReq();
        if (!CollectionUtils.isEmpty(rmepReq) && !CollectionUtils
                .isEmpty(rmepReq.get(new OamReq<>().getOamTypeEnumByNodeType(OamNodeType.DEST, OamConfigType.RMEP)))) {
            if (!deployOamRMEP(OamNodeType.DEST, test, rmepReq, retInfo)) {
                return false;
            }
        }

        // The source RMEP step is last, so its result, or true when it has nothing to send, is the
        // method's result.
        if (CollectionUtils.isEmpty(rmepReq)
                || CollectionUtils.isEmpty(
                        rmepReq.get(new OamReq<>().getOamTypeEnumByNodeType(OamNodeType.SRC, OamConfigType.RMEP)))) {
            return true;
        } else {
            return deployOamRMEP(OamNodeType.SRC, test, rmepReq, retInfo);
        }
    }

    /**
     * Unlike the other deploy helpers it returns true when a step failed and false when all steps
     * passed or were skipped. The destination side is sent before the source side for both MDs and
     * MAs.
     */
    private boolean deployMdMa(OamHolder oamHolder, EvpnY1731Test test, RetInfo retInfo) {
        // deploy in order: MD first, then MA
        // 1.create MD
        Map<OamType.OamTypeEnum, List<MDBase>> mdReq = oamHolder.getMdReq();
        if (!CollectionUtils.isEmpty(mdReq) && !CollectionUtils
                .isEmpty(mdReq.get(new OamReq<>().getOamTypeEnumByNodeType(OamNodeType.DEST, OamConfigType.MD)))) {
            if (!deployOamMD(OamNodeType.DEST, test, mdReq, retInfo)) {
                return true;
            }
        }
        if (!CollectionUtils.isEmpty(mdReq)
                && !CollectionUtils
                        .isEmpty(mdReq.get(new OamReq<>().getOamTypeEnumByNodeType(OamNodeType.SRC, OamConfigType.MD)))) {
            if (!deployOamMD(OamNodeType.SRC, test, mdReq, retInfo)) {
                return true;
            }
        }
        // create MA
        Map<OamType.OamTypeEnum, List<MABase>> maReq = oamHolder.getMaReq();
        if (!CollectionUtils.isEmpty(maReq) && !CollectionUtils
                .isEmpty(maReq.get(new OamReq<>().getOamTypeEnumByNodeType(OamNodeType.DEST, OamConfigType.MA)))) {
            if (!deployOamMA(OamNodeType.DEST, maReq, test, retInfo)) {
                return true;
            }
        }

        if (!CollectionUtils.isEmpty(maReq)
                && !CollectionUtils.isEmpty(
                        maReq.get(new OamReq<>().getOamTypeEnumByNodeType(OamNodeType.SRC, OamConfigType.MA)))) {
            if (!deployOamMA(OamNodeType.SRC, maReq, test, retInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the side's MDs in one request to that side's owner. A failed transport sets the step
     * error alone; a per-result error list also passes the returned error data to fillErrorMsg.
     */
    private boolean deployOamMD(OamNodeType oamNodeType, EvpnY1731Test test,
            Map<OamType.OamTypeEnum, List<MDBase>> mdReq, RetInfo retInfo) {
        List<MDBase> mdBases = new OamReq<MDBase>().getOamList(oamNodeType, OamConfigType.MD, mdReq);
        BeanCreateMDReq req = new BeanCreateMDReq();
        req.setMDBaseList(mdBases);
        for (MDBase md : mdBases) {
            LOGGER.warn("TEST MD MESSAGE {}", JsonUtil.toJson(md));
        }
        ProxyResult<MDBase, BeanCreateMDRsp> rsp
                = SceneUtil.DeployScene.NCE_SUPER.isContained()
                ? Y1731SouthDeployUtil.send2CreateMd(
                        oamNodeType == OamNodeType.SRC ? test.getSrcDevOwnerId() : test.getSinkDevOwnerId(), req)
                : Y1731RestUtil.send2CreateMd(req);

        if (rsp != null && rsp.getProxyErrorResult().isSuccess()) {
            for (BeanCreateMDRsp tempRsp : rsp.getRspResults()) {
                // The first result with any error fails the whole step; later results are not
                // checked.
                if (tempRsp.getoRetrun().getErrList().size() > 0) {
                    LOGGER.error("Create MD {} failed {}", JsonUtil.toJson(req),
                            JsonUtil.toJson(tempRsp.getoRetrun().getErrList()));
                    String errStep = String.format(ERR_STEP, "Y1731_ADD_MD", oamNodeType.name());
                    CommonUtil.fillErrorMsg(errStep, tempRsp.getoRetrun(), test, retInfo);
                    return false;
                }
            }
            return true;
        }
        String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_ADD_MD", oamNodeType.name());
        LOGGER.error("deployOamMD failed,errStep {},req:{}", errStep, JsonUtil.toJson(req));
        CommonUtil.fillErrorMsg(errStep, test, retInfo);
        return false;
    }

    /**
     * Same transport choice as for MDs; judging a successful response is left to
     * CommonUtil.checkDeployMAResult.
     */
    private boolean deployOamMA(OamNodeType oamNodeType, Map<OamType.OamTypeEnum, List<MABase>> maReq,
            EvpnY1731Test test, RetInfo retInfo) {
        List<MABase> maBases = new OamReq<MABase>().getOamList(oamNodeType, OamConfigType.MA, maReq);
        BeanCreateMAReq req = new BeanCreateMAReq();
        req.setMaBaseList(maBases);
        for (MABase ma : maBases) {
            LOGGER.warn("test ma msg:{}", JsonUtil.toJson(ma));
        }
        ProxyResult<MABase, BeanCreateMARsp> rsp
                = SceneUtil.DeployScene.NCE_SUPER.isContained()
                ? Y1731SouthDeployUtil.send2CreateMa(
                        oamNodeType == OamNodeType.SRC ? test.getSrcDevOwnerId() : test.getSinkDevOwnerId(), req)
                : Y1731RestUtil.send2CreateMa(req);

        if (rsp != null && rsp.getProxyErrorResult().isSuccess()) {
            return CommonUtil.checkDeployMAResult(oamNodeType, req, rsp.getRspResults(), test, retInfo);
        }
        String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_ADD_MA", oamNodeType.name());
        LOGGER.error("deployOamMA failed ,errStep {},req:{}", errStep, JsonUtil.toJson(req));
        CommonUtil.fillErrorMsg(errStep, test, retInfo);
        return false;
    }

    /**
     * Sets PoMeasure on every MEP from its device's product name before sending; one failed lookup
     * stops the step with no request sent and no error written to the test.
     */
    private boolean deployOamMEP(OamNodeType oamNodeType, EvpnY1731Test test,
            Map<OamType.OamTypeEnum, List<MEPModel>> mepReq, RetInfo retInfo) {
        List<MEPModel> mepModels = new OamReq<MEPModel>().getOamList(oamNodeType, OamConfigType.MEP, mepReq);
        // set the measure value from the product name
        for (MEPModel model : mepModels) {
            if (!preEnableAc(model)) {
                return false;
            }
        }
        BeanAddMEPReq req = new BeanAddMEPReq();
        req.setMepModeList(mepModels);
        for (MEPModel mep : mepModels) {
            LOGGER.warn("test mep message:{}", JsonUtil.toJson(mep));
        }
        ProxyResult<MEPModel, BeanAddMEPRsp> rsp
                = SceneUtil.DeployScene.NCE_SUPER.isContained()
                        ? Y1731SouthDeployUtil.send2CreateMep(
                                oamNodeType == OamNodeType.SRC ? test.getSrcDevOwnerId() : test.getSinkDevOwnerId(),
                                req)
                        : Y1731RestUtil.send2CreateMep(req);

        return processAddMepRsp(oamNodeType, test, retInfo, req, rsp);
    }

    /**
     * Shared result check for the MEP step, kept apart from the send. Any error list is a failure
     * unless its first entry has code 1107499880; only that first entry's code is checked.
     */
    private boolean processAddMepRsp(OamNodeType oamNodeType, EvpnY1731Test test, RetInfo retInfo, BeanAddMEPReq req,
            ProxyResult<MEPModel, BeanAddMEPRsp> rsp) {
        if (rsp != null && rsp.getProxyErrorResult().isSuccess()) {
            for (BeanAddMEPRsp tempRsp : rsp.getRspResults()) {
                List<ErrInfo> errList = tempRsp.getoReturn().getErrList();
                if (!CollectionUtils.isEmpty(errList) && !"1107499880".equals(Integer.toString(errList.get(0).getErrCode()))) {
                    LOGGER.error("Create MEP {} failed {}", JsonUtil.toJson(req),
                            JsonUtil.toJson(tempRsp.getoReturn().getErrList()));
                    String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_ADD_MEP", oamNodeType.name());
                    CommonUtil.fillErrorMsg(errStep, tempRsp.getoReturn(), test, retInfo);
                    return false;
                }
            }
            return true;
        }

        String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_ADD_MEP", oamNodeType.name());
        LOGGER.error("deployOamMEP failed,errStep {},req:{}", errStep, JsonUtil.toJson(req));
        CommonUtil.fillErrorMsg(errStep, test, retInfo);
        return false;
    }

    /**
     * Looks up the MEP's NE in inventory, taking the NE id from the MEP's FDN. Returns false only
     * on ServiceException or a null product name; an empty inventory gives the empty name and
     * PoMeasure 1.
     */
    private boolean preEnableAc(MEPModel model) {
        List<String> neUuids = new ArrayList<>();
        String neUuid = model.getOBase().getFdn().getNeID();
        neUuids.add(neUuid);
        String productName = "";
        int index = 0;
        Map<String, Map<String, List<String>>> inv;

        try {
            // Asks for the first page only: index stays 0, so the offset is "0" and at most 1000
            // entries come back.
            InvQueryData invQueryData = InvQryUtil.qryNesByDeviceUuid(neUuids, DEFAULT_PAGE_SIZE,
                    String.valueOf(index * DEFAULT_PAGE_SIZE));
            inv = InvQueryDataUtil.getExistInvs(invQueryData);
            productName = getProductName(inv);
        } catch (ServiceException e) {
            LOGGER.error("ServiceException occur, errorMsg: {}", e.getMessage());
            return false;
        }
        if (productName == null) {
            LOGGER.info("ProductName IS NULL");
            return false;
        }
        LOGGER.info("NE: {}", productName);
        if (productName.toLowerCase(Locale.ENGLISH)
                .contains("ATN".toLowerCase(Locale.ENGLISH))) {
            model.setPoMeasure(INVALID_POMEASURE_VALUE);
        } else {
            model.setPoMeasure(AC_POMEASURE_VALUE);
        }
        return true;
    }

    /**
     * Returns the first product name of the last inventory entry whose name list is not empty, in
     * the map's iteration order, or "" when none has one.
     */
    private String getProductName(Map<String, Map<String, List<String>>> inv) {
        String name = "";
        for (Map.Entry<String, Map<String, List<String>>> entry : inv.entrySet()) {
            Map<String, List<String>> mepModels = entry.getValue();
            List<String> names = mepModels.get(NE.PRODUCT_NAME.getValue());
            if (!CollectionUtils.isEmpty(names)) {
                name = names.get(0);
            }
        }
        return name;
    }

    /**
     * Same flow as the MEP step without the product lookup: one request per side, a failed
     * transport or an error list fails it, and code 1107499880 as the first error is accepted.
     */
    private boolean deployOamRMEP(OamNodeType oamNodeType, EvpnY1731Test test,
            Map<OamType.OamTypeEnum, List<RMEPModel>> rmepReq, RetInfo retInfo) {
        List<RMEPModel> rmepModels = new OamReq<RMEPModel>().getOamList(oamNodeType, OamConfigType.RMEP, rmepReq);
        BeanAddRMEPReq req = new BeanAddRMEPReq();
        req.setRmepModeList(rmepModels);
        ProxyResult<RMEPModel, BeanAddRMEPRsp> rsp
                = SceneUtil.DeployScene.NCE_SUPER.isContained()
                        ? Y1731SouthDeployUtil.send2CreateRmep(
                                oamNodeType == OamNodeType.SRC ? test.getSrcDevOwnerId() : test.getSinkDevOwnerId(),
                                req)
                        : Y1731RestUtil.send2CreateRmep(req);

        if (rsp != null && rsp.getProxyErrorResult().isSuccess()) {
            for (BeanAddRMEPRsp tempRsp : rsp.getRspResults()) {
                List<ErrInfo> errList = tempRsp.getoReturn().getErrList();
                if (!CollectionUtils.isEmpty(errList) && !"1107499880".equals(Integer.toString(errList.get(0).getErrCode()))) {
                    LOGGER.error("Create RMEP {} failed {}", JsonUtil.toJson(req),
                            JsonUtil.toJson(tempRsp.getoReturn().getErrList()));
                    String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_ADD_RMEP", oamNodeType.name());
                    CommonUtil.fillErrorMsg(errStep, tempRsp.getoReturn(), test, retInfo);
                    return false;
                }
            }
            return true;
        }
        String errStep = String.format(Locale.ENGLISH, ERR_STEP, "Y1731_ADD_RMEP", oamNodeType.name());
        LOGGER.error("deployOamRMEP failed,errStep {},req:{}", errStep, JsonUtil.toJson(req));
        CommonUtil.fillErrorMsg(errStep, test, retInfo);
        return false;
    }

    /**
     * Picks the larger of the source and sink next MD ids so a new MD id is free on both devices.
     * Example: source 8 and sink 3 give "8"; a device missing from the map counts as 1, and an
     * empty map keeps "1".
     */
    private Map<OamType.OamTypeEnum, U2AMO> generateCrtModelReq(OamModel reuseOam, EvpnY1731Test test,
            ReuseLogicParams reuseLogicParams, OamIndexParam oamIndexParams) {
        String maxMdCustomId = "1";
        Long srcMaxMdNum = oamIndexParams.getDevUuid2MaxOamMdCustomId().get(test.getSrcDevUuid());
        Long sinkMaxMdNum = oamIndexParams.getDevUuid2MaxOamMdCustomId().get(test.getSinkDevUuid());
        if (!CollectionUtils.isEmpty(oamIndexParams.getDevUuid2MaxOamMdCustomId())) {
            maxMdCustomId = String.valueOf(Math.max(srcMaxMdNum == null ? 1 : srcMaxMdNum,
                    sinkMaxMdNum == null ? 1 : sinkMaxMdNum));
        }
        reuseLogicParams.setMaxMdCustomId(maxMdCustomId);
        return OamConfigUtil.fillRequestOam(reuseLogicParams, test, reuseOam, oamIndexParams);
    }
}
