/*
 * Turns TWAMP sender testcases from a request into TwampOnNE create requests and sends them one at
 * a time through twampMgrDelegate. Start, stop and delete of TWAMP tests go through
 * testMgrService. batchCreate first loads IPInterface inventory for every sender and reflector
 * interface in one query, then loads L3VPN and IGP link inventory for testcases bound to a
 * service. genTwampOnNe builds the source, parameters and destination from those shared maps.
 * Parameter values come from four lookup maps that only the setters fill, so they must be set
 * before any create call.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseOperateInput;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestTestcaseCovertUtil;
import com.huawei.cloudsop.sqmipranwebsite.delegate.TwampMgrDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestL3Ne;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestNEReflector;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestRawIP;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampNEParams;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnNE;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampSrcNE;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.util.NeInvUtils;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.app.network.testmgr.inf.ITestMgrService;
import com.syberel.sqmipranservice.model.Extention;
import com.syberel.sqmipranservice.model.Reflector;
import com.syberel.sqmipranservice.model.Sender;
import com.syberel.sqmipranservice.model.TwampExtention;
import com.syberel.sqmipranservice.model.TwampTestcase;
import com.syberel.sqmipranservice.model.TwampTestcaseServiceOamParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class SimplestTwampSenderProcessor extends SimplestTestcaseProcessor {
    private static final Logger LOG = OssLogFactory.getLogger(SimplestTwampSenderProcessor.class);

    /**
     * Used both as the inventory key prompt for IGP link lookups and as the service-type tag
     * passed to genTwampDestNeReflector.
     */
    private static final String RES_IGPLINK_PROMPT = "IGPLink";

    /**
     * Used as the L3VPN inventory key prompt and also as the service-type tag that
     * genTwampDestNeReflector compares against.
     */
    private static final String RES_L3VPNSERVICE_PROMPT = "L3VPNService";

    // 采样周期对应的测试频率
    private final Map<TwampExtention.CollectPeriodEnum, Integer> frequencies = new ConcurrentHashMap<>(8);

    // 采样周期对应的数据采集类型
    private final Map<TwampExtention.CollectPeriodEnum, TwampNEParams.AcquisitionTypeEnum> acquisitionTypes =
            new ConcurrentHashMap<>(8);

    // 采样周期对应的遥测周期
    private final Map<TwampExtention.CollectPeriodEnum, TwampNEParams.TelemetryAcquisitionCycleEnum> cycles =
            new ConcurrentHashMap<>(8);

    // 采包间隔对应的Twamp周期
    private final Map<TwampExtention.PacketSendIntervalEnum, TwampNEParams.TwampPeriodEnum> pktSendIntervals =
            new ConcurrentHashMap<>(4);

    @Autowired
    private ITestMgrService testMgrService;

    @Autowired
    private TwampMgrDelegate twampMgrDelegate;

    /**
     * Returns null when the interval has no entry. ConcurrentHashMap.get throws
     * NullPointerException for a null key.
     */
    public TwampNEParams.TwampPeriodEnum getPktSendIntervals(
            TwampExtention.PacketSendIntervalEnum packetSendIntervalEnum) {
        return pktSendIntervals.get(packetSendIntervalEnum);
    }

    public void setPktSendIntervals(
            Map<TwampExtention.PacketSendIntervalEnum, TwampNEParams.TwampPeriodEnum> pktSendIntervals) {
        // Merges into the existing map: keys already present are overwritten and others are kept.
        // ConcurrentHashMap rejects null keys or values with NullPointerException.
        this.pktSendIntervals.putAll(pktSendIntervals);
    }

    public TwampNEParams.AcquisitionTypeEnum getAcquisitionTypes(TwampExtention.CollectPeriodEnum collectPeriod) {
        return acquisitionTypes.get(collectPeriod);
    }

    public void setAcquisitionTypes(
            Map<TwampExtention.CollectPeriodEnum, TwampNEParams.AcquisitionTypeEnum> acquisitionTypes) {
        this.acquisitionTypes.putAll(acquisitionTypes);
    }

    public TwampNEParams.TelemetryAcquisitionCycleEnum getCycles(TwampExtention.CollectPeriodEnum collectPeriod) {
        return cycles.get(collectPeriod);
    }

    public void setCycles(Map<TwampExtention.CollectPeriodEnum, TwampNEParams.TelemetryAcquisitionCycleEnum> cycles) {
        this.cycles.putAll(cycles);
    }

    /**
     * The Integer is unboxed to int, so a collect period with no entry gives a null that throws
     * NullPointerException here.
     */
    public int getFrequencies(TwampExtention.CollectPeriodEnum collectPeriod) {
        return frequencies.get(collectPeriod);
    }

    public void setFrequencies(Map<TwampExtention.CollectPeriodEnum, Integer> frequencies) {
        this.frequencies.putAll(frequencies);
    }

    @Override
    String getStatusName(String dbStatus) {
        // dbStatus is read as an ordinal of EnumTestStatus, so "0" gives the name of the first
        // constant. Non-numeric text throws NumberFormatException and an out-of-range number
        // throws ArrayIndexOutOfBoundsException.
        return EnumTestStatus.values()[Integer.parseInt(dbStatus)].name();
    }

    @Override
    public void batchCreate(HttpContext context, TestcaseOperateInput testcaseInput) {
        // A null testcase list makes the whole call do nothing.
        Optional.ofNullable(testcaseInput.getTwampTestCases()).ifPresent(list -> {
            // Each sender must have a non-null endpoint, because getInterfaceId is called on it
            // directly.
            Set<String> ifCommonUuids = list.stream()
                    .filter(testcase -> testcase.getSender() != null)
                    .map(testcase -> testcase.getSender().getSenderEndpoint().getInterfaceId())
                    .collect(Collectors.toSet());
            // Reflector interface ids are merged into the same set, so a single inventory query
            // covers both ends and shared interfaces collapse into one entry.
            ifCommonUuids
                    .addAll(list.stream()
                            .filter(testcase -> testcase.getReflector() != null)
                            .map(testcase -> testcase.getReflector()
                                    .getReflectorEndpoint()
                                    .getInterfaceId())
                            .collect(Collectors.toSet()));
            Map<String, Object> filter = new HashMap<>();
            filter.put("commonuuid", ifCommonUuids);
            // The result is keyed by commonuuid, which is the interface id used by the testcases.
            // Each record carries uuid, showName, commonuuid and devID.
            Map<String, Map<String, Object>> ifInvs = NeInvUtils.getInvsByKeyPromptWithException(
                    "IPInterface", filter,
                    "uuid,showName,commonuuid,devID",
                    "commonuuid");
            DataEmptyUtil.notEmpty(ifInvs);
            Map<String, Map<String, Object>> l3vpnInvs = new HashMap<>(list.size());
            Map<String, Map<String, Object>> igpLinkInvs = new HashMap<>(list.size());
            // Fills both maps in place. They stay empty when no testcase is bound to a service of
            // that type.
            fillOamServiceInvs(list, l3vpnInvs, igpLinkInvs);
            LOG.warn("[Simplest]begin batchCreate twamp_sender.");
            // Each testcase is converted and created on its own. Only ServiceException from
            // createOnNE is caught, so any other exception, for example during conversion, leaves
            // the loop and skips the remaining testcases.
            list.stream().forEach(testcase -> {
                TwampOnNE twampOnNe = genTwampOnNe(testcase, ifInvs, igpLinkInvs, l3vpnInvs);
                try {
                    OperationResult op = twampMgrDelegate.createOnNE(context, twampOnNe);
                    LOG.warn("[Simplest]End create twamp_sender. OperationResult is {}.", JsonUtil.toJson(op));
                } catch (ServiceException e) {
                    // Logs and moves on to the next testcase; the failed one is not created.
                    LOG.error("[Simplest]End create twamp_sender." + "ServiceException.");
                }
            });
            LOG.warn("[Simplest]End batchCreate twamp_sender.");
        });
    }

    /**
     * Splits service-bound testcases by type: l3vpn service ids are queried as L3VPNService and
     * igplink ids as IGPLink. Each query runs only when its id set is non-empty, so testcases
     * without a service cause no call. Results are keyed by commonuuid, which equals the service
     * id.
     */
    private void fillOamServiceInvs(List<TwampTestcase> list, Map<String, Map<String, Object>> l3vpnInvs,
            Map<String, Map<String, Object>> igpLinkInvs) {
        Set<String> serviceCommonUuids = list.stream()
                .filter(twampTestcase -> twampTestcase.getServiceOamParam() != null
                        && twampTestcase.getServiceOamParam().getServiceType() != null
                        && StringUtils.isNotEmpty(twampTestcase.getServiceOamParam().getServiceId())
                        && TwampTestcaseServiceOamParam.ServiceTypeEnum.l3vpn
                                == twampTestcase.getServiceOamParam().getServiceType())
                .map(TwampTestcase::getServiceOamParam)
                .map(TwampTestcaseServiceOamParam::getServiceId)
                .collect(Collectors.toSet());
        // One filter map serves both queries. The second put replaces the commonuuid value, so the
        // IGP link query never carries L3VPN ids.
        Map<String, Object> filter = new HashMap<>();
        if (CollectionUtils.isNotEmpty(serviceCommonUuids)) {
            filter.put("commonuuid", serviceCommonUuids);
            l3vpnInvs.putAll(NeInvUtils.getInvsByKeyPromptWithException(RES_L3VPNSERVICE_PROMPT, filter,
                    "uuid,showName,commonuuid", "commonuuid"));
        }
        // Same filter as above except for the igplink service type.
        Set<String> igpLinkCommonUuids =
                list.stream()
                        .filter(twampTestcase -> twampTestcase.getServiceOamParam() != null
                                && twampTestcase.getServiceOamParam().getServiceType() != null
                                && StringUtils.isNotEmpty(twampTestcase.getServiceOamParam().getServiceId())
                                && TwampTestcaseServiceOamParam.ServiceTypeEnum.igplink
                                        == twampTestcase.getServiceOamParam().getServiceType())
                        .map(TwampTestcase::getServiceOamParam)
                        .map(TwampTestcaseServiceOamParam::getServiceId)
                        .collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(igpLinkCommonUuids)) {
            filter.put("commonuuid", igpLinkCommonUuids);
            igpLinkInvs.putAll(NeInvUtils.getInvsByKeyPromptWithException(RES_IGPLINK_PROMPT, filter,
                    "uuid,showName,commonuuid", "commonuuid"));
        }
    }

    /**
     * Builds the source and parameters first. When the testcase has both a service id and a type,
     * it resolves the service's inventory uuid and writes it where that type needs it. Example: an
     * l3vpn testcase with service id "A" takes uuid U from l3vpnInvs.get("A"). U becomes L3LinkId
     * on the source and L3VpnServiceID on the parameters, and the type tag "L3VPNService" makes
     * the destination set L3LinkId to U too.
     */
    private TwampOnNE genTwampOnNe(TwampTestcase testcase, Map<String, Map<String, Object>> ifInvs,
            Map<String, Map<String, Object>> igpLinkInvs, Map<String, Map<String, Object>> l3vpnInvs) {
        final Sender sender = testcase.getSender();
        final TwampSrcNE twampSrcNe = genTwampSrcNe(sender, testcase.getTestcaseId(), ifInvs);
        final TwampNEParams twampNeParams = genTwampNeParams(sender);
        // These stay empty when there is no binding or the type is neither branch. The destination
        // then gets null link ids.
        String localServiceId = StringUtils.EMPTY;
        String localServiceType = StringUtils.EMPTY;
        TwampTestcaseServiceOamParam serviceParam = testcase.getServiceOamParam();
        if (serviceParam != null && StringUtils.isNotEmpty(serviceParam.getServiceId())
                && serviceParam.getServiceType() != null) {
            String serviceCommonUuid = testcase.getServiceOamParam().getServiceId();
            TwampTestcaseServiceOamParam.ServiceTypeEnum serviceType =
                    testcase.getServiceOamParam().getServiceType();
            switch (serviceType) {
                case igplink:
                    // Takes the uuid of the IGP link inventory record whose commonuuid matches the
                    // testcase's service id.
                    localServiceId =
                            DataEmptyUtil.notNullThrowException(igpLinkInvs.get(serviceCommonUuid), "uuid");
                    twampSrcNe.setLinkServiceID(localServiceId);
                    // Only IGP link tests turn on NE report delay; the L3VPN branch leaves it
                    // unset.
                    twampNeParams.setNeReportDelay(TwampNEParams.NeReportDelayEnum.ISTRUE);
                    localServiceType = RES_IGPLINK_PROMPT;
                    break;
                case l3vpn:
                    localServiceId =
                            DataEmptyUtil.notNullThrowException(l3vpnInvs.get(serviceCommonUuid), "uuid");
                    twampSrcNe.setL3LinkId(localServiceId);
                    twampNeParams.setL3VpnServiceID(localServiceId);
                    twampNeParams.setL3VpnServiceName(
                            l3vpnInvs.get(serviceCommonUuid).get("showName").toString());
                    twampNeParams.setVpnType("L3VPNService");
                    twampNeParams.setOwnerApp("VPN_Analysis");

                    localServiceType = RES_L3VPNSERVICE_PROMPT;
                    break;
                default:
                    LOG.warn("The service type is neither IGPlink nor L3VPN.");
                    break;
            }
        }
        // testcase.getSender() is the same object as sender above. The type tag and uuid let the
        // reflector side link to the same service.
        final TwampDestNEReflector twampDestNeReflector = genTwampDestNeReflector(testcase.getSender(),
                testcase.getReflector(), ifInvs, localServiceType, localServiceId);
        final TwampOnNE twampOnNe = new TwampOnNE();
        twampOnNe.setParam(twampNeParams);
        twampOnNe.setDest(twampDestNeReflector);
        twampOnNe.setSrc(Arrays.asList(twampSrcNe));
        return twampOnNe;
    }

    /**
     * Picks a raw-IP target when there is no reflector or its interface has no inventory record.
     * In that case the address and port come from the sender's reflector fields. Otherwise it
     * builds an L3 NE target from the interface record and files it as third party or ATN.
     */
    private TwampDestNEReflector genTwampDestNeReflector(Sender sender, Reflector reflector,
            Map<String, Map<String, Object>> ifInvs, String serviceType, String localServiceId) {
        final TwampDestNEReflector twampDestNeReflector = new TwampDestNEReflector();
        final Map<String, Object> ifInv = (reflector == null) ? Collections.emptyMap()
                : ifInvs.get(reflector.getReflectorEndpoint().getInterfaceId());
        if (MapUtils.isEmpty(ifInv)) {
            final TwampDestRawIP twampDestRawIp = new TwampDestRawIP();
            // The reflector IP serves as both target address and target name.
            twampDestRawIp.setReflectorPort(sender.getReflectorPort());
            twampDestRawIp.setTargetAddress(sender.getReflectorIpAddr());
            twampDestRawIp.setTargetName(sender.getReflectorIpAddr());
            twampDestNeReflector.setRawips(Arrays.asList(twampDestRawIp));
        } else {
            final TwampDestL3Ne twampDestL3Ne = new TwampDestL3Ne();
            // valueOf needs the util's returned string to match an IpTypeEnum constant name
            // exactly, otherwise it throws IllegalArgumentException.
            twampDestL3Ne.setIpType(TwampDestL3Ne.IpTypeEnum.valueOf(
                    SimplestTestcaseCovertUtil.getIpTypeAccordingIpAddr(reflector.getReflectorIpAddr())));
            // At most one of the two link ids is set, chosen by the service-type tag. Both are
            // null when the testcase has no service.
            twampDestL3Ne.setL3LinkId(
                    StringUtils.equals(serviceType, RES_L3VPNSERVICE_PROMPT) ? localServiceId : null);
            twampDestL3Ne.setLinkServiceID(
                    StringUtils.equals(serviceType, RES_IGPLINK_PROMPT) ? localServiceId : null);
            twampDestL3Ne.setReflectorPort(reflector.getReflectorPort());
            twampDestL3Ne.setTargetAddress(reflector.getReflectorIpAddr());
            twampDestL3Ne.setTargetDeviceIfId(ifInv.get("uuid").toString());
            twampDestL3Ne.setTargetDeviceId(ifInv.get("devID").toString());
            final EnumTargetDeviceType targetDeviceType =
                    SimplestTestcaseCovertUtil.getSinkDeviceType(ifInv);
            // NE maps to ATN. Every other device type maps by the same name, so each
            // EnumTargetDeviceType name reaching here must also exist in TargetDeviceTypeEnum.
            twampDestL3Ne.setTargetDeviceType(targetDeviceType == EnumTargetDeviceType.NE
                    ? TwampDestL3Ne.TargetDeviceTypeEnum.ATN
                    : TwampDestL3Ne.TargetDeviceTypeEnum.valueOf(targetDeviceType.name()));
            // Only THIRD_PARTY goes to the thirdPartys list; ATN and all other types go to atns.
            if (twampDestL3Ne.getTargetDeviceType() == TwampDestL3Ne.TargetDeviceTypeEnum.THIRD_PARTY) {
                twampDestNeReflector.setThirdPartys(Arrays.asList(twampDestL3Ne));
            } else {
                twampDestNeReflector.setAtns(Arrays.asList(twampDestL3Ne));
            }
        }
        return twampDestNeReflector;
    }

    /**
     * Sender type is always CONTINUAL. Frequency, acquisition type and telemetry cycle all derive
     * from the collect period, and the TWAMP period from the packet send interval. Unmapped keys
     * give null values, and a null collect period or interval throws NullPointerException in
     * ConcurrentHashMap.get.
     */
    private TwampNEParams genTwampNeParams(Sender sender) {
        final TwampNEParams twampNeParams = new TwampNEParams();
        twampNeParams.setNickName(sender.getAliasName());
        twampNeParams.setSenderType(TwampNEParams.SenderTypeEnum.CONTINUAL);
        twampNeParams.setSrcUdpPort(sender.getSenderPort());
        final Extention extention = sender.getExtention();
        final TwampExtention.CollectPeriodEnum collectPeriod = extention.getCollectPeriod();
        twampNeParams.setFrequency(frequencies.get(collectPeriod));
        twampNeParams.setAcquisitionType(acquisitionTypes.get(collectPeriod));
        twampNeParams.setTelemetryAcquisitionCycle(cycles.get(collectPeriod));
        twampNeParams.setTimeout(extention.getTimeout());
        // Padding length and DSCP are converted through their text form, which works for any
        // numeric type. A null value becomes the text "null" and fails parsing with
        // NumberFormatException.
        twampNeParams.setDataSize(Integer.parseInt(String.valueOf(extention.getPaddingLength())));
        twampNeParams.setDsField(Integer.parseInt(String.valueOf(extention.getDscpValue())));
        twampNeParams.setTwampPeriod(pktSendIntervals.get(extention.getPacketSendInterval()));
        return twampNeParams;
    }

    /**
     * The alias is used as both nickname and TWAMP name. The north testcase id is carried on the
     * source so the created test can be tied back to its request.
     */
    private TwampSrcNE genTwampSrcNe(Sender sender, String simplestNorthTestcaseId,
            Map<String, Map<String, Object>> ifInvs) {
        final TwampSrcNE twampSrcNe = new TwampSrcNE();
        twampSrcNe.setNickName(sender.getAliasName());
        twampSrcNe.setTwampName(sender.getAliasName());
        twampSrcNe.setSourceAddress(sender.getSenderIpAddr());
        // Looks up by interface id, matching how batchCreate keyed the IPInterface inventory by
        // commonuuid.
        final Map<String, Object> ifInv = ifInvs.get(sender.getSenderEndpoint().getInterfaceId());
        twampSrcNe.setSrcDeviceIfId(DataEmptyUtil.notNullThrowException(ifInv, "uuid"));
        twampSrcNe.setSrcDeviceId(
                DataEmptyUtil.notNullThrowException(ifInv, "devID"));
        twampSrcNe.setIpType(TwampSrcNE.IpTypeEnum.valueOf(
                SimplestTestcaseCovertUtil.getIpTypeAccordingIpAddr(sender.getSenderIpAddr())));
        twampSrcNe.setSimplestNorthTestcaseId(simplestNorthTestcaseId);
        return twampSrcNe;
    }

    /**
     * Base-class handling runs first, then the ids are passed as an array to start the TWAMP
     * tests.
     */
    @Override
    void batchStart(HttpContext context, Set<java.lang.Long> idSet) {
        super.batchStart(context, idSet);
        testMgrService.batchStartTest(EnumTestType.TWAMP, idSet.toArray(new Long[0]), context);
    }

    /**
     * Same order as batchStart: the base class first, then the TWAMP stop call.
     */
    @Override
    void batchStop(HttpContext context, Set<Long> idSet) {
        super.batchStop(context, idSet);
        testMgrService.batchStopTest(EnumTestType.TWAMP, idSet.toArray(new Long[0]), context);
    }

    /**
     * Unlike start and stop, this does not call the base class before delegating to
     * testMgrService.
     */
    @Override
    void batchDelete(HttpContext context, Set<Long> idSet) {
        LOG.warn("batchDelete: {}.", JsonUtil.toJson(idSet));
        testMgrService.batchDeleteTest(EnumTestType.TWAMP, idSet.toArray(new Long[0]), context, "");
    }
}
