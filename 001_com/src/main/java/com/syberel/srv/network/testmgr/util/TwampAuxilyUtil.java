package com.syberel.srv.network.testmgr.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.Device;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.inventory.NeInterface;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.inventory.SnmpProtocolPara;
import com.huawei.sqm.network.test.EnumDataAcquisitionProtocol;
import com.huawei.sqm.network.test.EnumNeReportDelay;
import com.huawei.sqm.network.test.EnumTwampPeriod;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.NeInvUtils;
import com.syberel.srv.network.testmgr.vo.TargetAddVo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers that complete a TWAMP test or reflector before it is stored or deployed: the settings
 * that depend on the source device kind (NE or probe), the code type and multi-flow rules, the
 * owner of tests and reflectors delivered by another system, and the clearing of SNMP
 * communities before tests leave the service.
 */
public final class TwampAuxilyUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampAuxilyUtil.class);

    /**
     * Payload sizes the probe's voice code types require (see the NEU200 template checks).
     */
    private static final Map<String, Integer> CODE_TYPE_DATA_SIZE = new HashMap<>();

    /**
     * A source UDP port of 0 lets the NE pick a random port; any other value must be a user port.
     */
    private static final int MIN_USER_PORT = 1025;

    private static final int MAX_PORT = 65535;

    private static final String CODE_TYPE = "codeType";

    private static final String MULTI_FLOW = "multiFlow";

    static {
        CODE_TYPE_DATA_SIZE.put("NQAC_RTPACTIVE_FORMAT_A_AMR_122", 44);
        CODE_TYPE_DATA_SIZE.put("NQAC_RTPACTIVE_FORMAT_A_G711", 160);
    }

    private TwampAuxilyUtil() {
    }

    /**
     * Fills the target interface name of a test from the inventory when the request names the
     * target interface only by its id.
     *
     * @param targetAddVo target of the request
     * @param twampTestExt extension of the test
     */
    public static void processTargetDeviceIfName(TargetAddVo targetAddVo, TwampTestExt twampTestExt) {
        if (targetAddVo == null || twampTestExt == null) {
            return;
        }
        if (StringUtils.isNotBlank(twampTestExt.getTargetDeviceIfName())
            || StringUtils.isBlank(targetAddVo.getTargetDeviceIfId())) {
            return;
        }
        Map<String, Object> filter = new HashMap<>();
        filter.put("uuid", Collections.singletonList(targetAddVo.getTargetDeviceIfId()));
        List<Map<String, Object>> ifs = CommonInvUtils.getGPInv("IPInterface", "uuid,showName", filter);
        if (ifs == null || ifs.isEmpty() || ifs.get(0).get("showName") == null) {
            LOGGER.warn("target interface {} not found in inventory", targetAddVo.getTargetDeviceIfId());
            return;
        }
        String ifName = String.valueOf(ifs.get(0).get("showName"));
        twampTestExt.setTargetDeviceIfName(ifName);
        targetAddVo.setTargetDeviceIfName(ifName);
    }

    /**
     * Settings of a test sent from an NE: TWAMP light has no control negotiation, an unset report
     * delay means none, and an unnamed test is named after its source and target.
     *
     * @param twampTestExt extension
     * @param twampTest test
     */
    public static void processTestOnNe(TwampTestExt twampTestExt, TwampTest twampTest) {
        twampTestExt.setNegotiate(false);
        if (twampTestExt.getNeReportDelay() == null) {
            twampTestExt.setNeReportDelay(EnumNeReportDelay.ISFALSE);
        }
        if (StringUtils.isBlank(twampTestExt.getTwampName())) {
            twampTestExt.setTwampName(
                StringUtils.defaultString(twampTest.getSrcDeviceName()) + "-" + StringUtils.defaultString(
                    twampTest.getTargetName()));
        }
    }

    /**
     * Settings of a test sent from a probe: the probe negotiates as the target asks, and its voice
     * code type fixes the payload size.
     *
     * @param twampTestExt extension
     * @param twampTest test
     * @param targetAddVo target of the request, null on update
     */
    public static void processTestOnProbe(TwampTestExt twampTestExt, TwampTest twampTest, TargetAddVo targetAddVo) {
        if (targetAddVo != null) {
            twampTestExt.setNegotiate(targetAddVo.isNegotiate());
        }
        porcessCodeType(twampTestExt);
        LOGGER.debug("probe test {} processed", twampTest.getId());
    }

    /**
     * A source UDP port of 0 lets the NE choose a port; any other value must lie within the user
     * port range.
     *
     * @param twampTestExt extension
     */
    public static void checkSrcUdpPortIsZero(TwampTestExt twampTestExt) {
        int port = twampTestExt.getSrcUdpPort();
        if (port == 0) {
            return;
        }
        if (port < MIN_USER_PORT || port > MAX_PORT) {
            throw new SqmException(String.format("srcUdpPort %d is out of range", port));
        }
    }

    /**
     * A multi-flow test cannot send every 30 seconds.
     *
     * @param test test
     * @param ext extension
     */
    public static void processMultiFlow(Test test, TestExt ext) {
        if (!(ext instanceof TwampTestExt)) {
            return;
        }
        TwampTestExt twampTestExt = (TwampTestExt) ext;
        boolean isMultiFlow = Boolean.parseBoolean(String.valueOf(extValue(ext, MULTI_FLOW)));
        if (isMultiFlow && twampTestExt.getTwampPeriod() == EnumTwampPeriod.INTERVAL30S) {
            throw new SqmException(
                String.format("test %s: multiFlow does not support twampPeriod INTERVAL30S", test.getName()));
        }
    }

    /**
     * Sets the payload size the voice code type of the test requires; other code types keep it.
     *
     * @param ext extension
     */
    public static void porcessCodeType(TestExt ext) {
        if (!(ext instanceof TwampTestExt)) {
            return;
        }
        Object codeType = extValue(ext, CODE_TYPE);
        Integer dataSize = codeType == null ? null : CODE_TYPE_DATA_SIZE.get(String.valueOf(codeType));
        if (dataSize != null) {
            ((TwampTestExt) ext).setDataSize(dataSize);
        }
    }

    /**
     * Whether any of the tests collects its results over telemetry.
     *
     * @param testList tests
     * @return true when one is a telemetry TWAMP test
     */
    public static boolean isTelemetryTwamp(List<? extends Test> testList) {
        if (testList == null) {
            return false;
        }
        return testList.stream().anyMatch(test -> test instanceof TwampTest
            && ((TwampTest) test).getDataAcquisitionProtocol() == EnumDataAcquisitionProtocol.TELEMETRY);
    }

    /**
     * Whether the test is an on-demand one.
     *
     * @param test test
     * @return true for on-demand tests
     */
    public static boolean isOnDemand(Test test) {
        return test != null && test.getSenderType() == EnumSenderType.ONDEMAND;
    }

    /**
     * Whether the test belongs to another application (set up through the south API).
     *
     * @param ext extension
     * @return true when the extension names its owner application
     */
    public static boolean isOwnerAppNotEmpty(TestExt ext) {
        return ext instanceof TwampTestExt && StringUtils.isNotEmpty(((TwampTestExt) ext).getOwnerApp());
    }

    /**
     * The owner of a test or reflector: the given owner, else the north test case it came from.
     *
     * @param simplestTestcaseId north test case id
     * @param ownerId owner id
     * @return owner
     */
    public static String getOwnerId(String simplestTestcaseId, String ownerId) {
        return StringUtils.isNotEmpty(ownerId) ? ownerId : simplestTestcaseId;
    }

    /**
     * Clears the SNMP communities of an NE.
     *
     * @param device device, may be null
     */
    public static void setCommunityNull(Device device) {
        if (!(device instanceof NetworkElement)) {
            return;
        }
        SnmpProtocolPara para = ((NetworkElement) device).getSnmpProtocolPara();
        if (para != null) {
            para.setGetCommunity(null);
            para.setSetCommunity(null);
        }
    }

    /**
     * Clears the SNMP communities of the devices of each test, so the tests can be returned.
     *
     * @param testList tests
     * @return the same tests
     */
    public static List<? extends Test> loopTestLst(List<? extends Test> testList) {
        if (testList == null) {
            return new ArrayList<>();
        }
        for (Test test : testList) {
            setCommunityNull(test.getSrcDevice());
            if (test instanceof TwampTest) {
                setCommunityNull(((TwampTest) test).getTargetDevice());
            }
        }
        return testList;
    }

    /**
     * Removes the tests delivered by other systems (third-party senders or tests owned by another
     * application) from the list.
     *
     * @param testList tests, changed in place
     * @return ids of the removed tests
     */
    public static List<Long> remove3rdList(List<? extends Test> testList) {
        if (testList == null) {
            return new ArrayList<>();
        }
        List<Long> removed = testList.stream().filter(test -> is3rd(test, test.getTestExt())).map(Test::getId)
            .collect(Collectors.toList());
        testList.removeIf(test -> removed.contains(test.getId()));
        return removed;
    }

    /**
     * Removes the tests delivered by other systems, matching each test with its extension by id.
     *
     * @param testList tests, changed in place
     * @param extList extensions of the tests
     * @return ids of the removed tests
     */
    public static List<Long> remove3rdList(List<? extends Test> testList, List<? extends TestExt> extList) {
        if (testList == null) {
            return new ArrayList<>();
        }
        Map<Long, TestExt> extById = new HashMap<>();
        if (extList != null) {
            extList.forEach(ext -> extById.put(ext.getId(), ext));
        }
        Set<Long> removed = new HashSet<>();
        for (Test test : testList) {
            TestExt ext = test.getTestExt() != null ? test.getTestExt() : extById.get(test.getId());
            if (is3rd(test, ext)) {
                removed.add(test.getId());
            }
        }
        testList.removeIf(test -> removed.contains(test.getId()));
        return new ArrayList<>(removed);
    }

    /**
     * Completes a reflector that another system asked for (it names an owner or a north test
     * case): the NE it runs on and the index of its interface come from this inventory.
     *
     * @param deployType deploy action
     * @param reflector reflector
     * @throws ServiceException when the inventory cannot be asked or lacks the NE
     */
    public static void fillTwampReflectorForSuper(EnumDeployType deployType, TwampTestReflector reflector)
        throws ServiceException {
        if (reflector == null || (StringUtils.isEmpty(reflector.getOwnerId())
            && StringUtils.isEmpty(reflector.getSimplestNorthTestcaseId()))) {
            return;
        }
        if (deployType != EnumDeployType.CREATE && deployType != EnumDeployType.CREATEANDSTART) {
            return;
        }
        NetworkElement ne = NeInvUtils.getNeByUuidWithException(reflector.getLocalId());
        if (ne == null) {
            throw new ServiceException("reflector NE " + reflector.getLocalId() + " not found");
        }
        if (StringUtils.isEmpty(reflector.getLocalName())) {
            reflector.setLocalName(ne.getName());
        }
        if (StringUtils.isEmpty(reflector.getLocalIp()) && ne.getSystemIp() != null) {
            reflector.setLocalIp(ne.getSystemIp().toString());
        }
        if (reflector.getIfIndex() <= 0 && StringUtils.isNotEmpty(reflector.getInfName())) {
            NeInterface inf = NeInvUtils.getIPInterfaceByNameWithException(reflector.getLocalId(),
                reflector.getInfName());
            if (inf != null) {
                reflector.setIfIndex(inf.getIfIndex());
            }
        }
    }

    private static boolean is3rd(Test test, TestExt ext) {
        return test.getSenderType() == EnumSenderType.THIRDPART || isOwnerAppNotEmpty(ext);
    }

    /**
     * A property of the extension by its JSON name, null when the extension has none.
     */
    private static Object extValue(TestExt ext, String key) {
        Map<?, ?> values = JsonUtil.fromJson(JsonUtil.toJson(ext), Map.class);
        return values == null ? null : values.get(key);
    }
}
