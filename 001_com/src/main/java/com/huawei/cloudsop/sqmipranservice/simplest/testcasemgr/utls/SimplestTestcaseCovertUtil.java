package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls;

import com.huawei.cloudsop.sqmipranservice.common.InvUtils;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseOperateInput;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.syberel.sqmipranservice.model.ConfigItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Conversions between the simplified northbound testcases and the service's own tests.
 */
public final class SimplestTestcaseCovertUtil {
    /**
     * column of the test id in the rows of {@code SimplestTestcaseMapper.getTestcasesBySimpleTestcaseIds}
     */
    private static final String ID = "ID";

    private static final String IPV4 = "IPV4";

    private static final String IPV6 = "IPV6";

    /**
     * product name of the NEs that are handled as third-party devices
     */
    private static final String THIRD_PARTY_PRODUCT = "ZXR10";

    private SimplestTestcaseCovertUtil() {
    }

    /**
     * The northbound testcase ids of an operation.
     *
     * @param testcaseInput operation
     * @return ids, empty when the operation names none
     */
    public static Set<String> getSimplestTestcaseIdSet(TestcaseOperateInput testcaseInput) {
        if (testcaseInput == null || testcaseInput.getTestcaseIds() == null
                || testcaseInput.getTestcaseIds().getTestcaseId() == null) {
            return new HashSet<>();
        }
        return new HashSet<>(testcaseInput.getTestcaseIds().getTestcaseId());
    }

    /**
     * The test ids of testcase rows.
     *
     * @param testcases rows with the test id in column "ID"
     * @return ids, or null when there are no rows
     */
    public static Set<Long> getLongValSet(List<? extends Map<String, ?>> testcases) {
        if (CollectionUtils.isEmpty(testcases)) {
            return null;
        }
        Set<Long> ids = new HashSet<>(testcases.size());
        for (Map<String, ?> testcase : testcases) {
            Object id = testcase.get(ID);
            if (id != null) {
                ids.add(Long.valueOf(String.valueOf(id).trim()));
            }
        }
        return ids;
    }

    /**
     * The IP type of an address: "IPV6" for an IPv6 address (it holds ':'), "IPV4" otherwise.
     *
     * @param ipAddr address
     * @return "IPV4" or "IPV6"
     */
    public static String getIpTypeAccordingIpAddr(String ipAddr) {
        return StringUtils.contains(ipAddr, ':') ? IPV6 : IPV4;
    }

    /**
     * The device type of the NE an interface belongs to: THIRD_PARTY for a third-party NE, NE
     * for the others.
     *
     * @param ifInv inventory of the interface, with the NE uuid in "devID"
     * @return device type
     */
    public static EnumTargetDeviceType getSinkDeviceType(Map<String, Object> ifInv) {
        String neUuid = Objects.toString(ifInv.get("devID"), null);
        if (StringUtils.isEmpty(neUuid)) {
            return EnumTargetDeviceType.NE;
        }
        Map<String, Map<String, Object>> neData = InvUtils.queryInventory("NE", "uuid",
                Collections.singletonList(neUuid), Collections.singletonList("productName"));
        if (neData.containsKey(neUuid)
                && Objects.equals(neData.get(neUuid).get("productName"), THIRD_PARTY_PRODUCT)) {
            return EnumTargetDeviceType.THIRD_PARTY;
        }
        return EnumTargetDeviceType.NE;
    }

    /**
     * The iFIT configuration item that undoes an SRv6 VPN monitor: it carries the keys the monitor
     * is found by (VPN, source and destination node, destination locator, source interface) and
     * is named as the item that created it (VPN name, source and destination node rssuuid).
     *
     * @param info monitor
     * @return configuration item
     */
    public static ConfigItem convertToUndoConfigItem(Srv6VpnMonitorInfoDb info) {
        Map<String, String> itemParams = new HashMap<>();
        itemParams.put("dstLocator", info.getDstLocator());
        itemParams.put("dstNodeId", info.getDstNodeId());
        itemParams.put("dstDeviceType", info.getDstDeviceType());
        itemParams.put("dstDeviceIp", info.getDstDeviceIp());
        itemParams.put("locatorAddr", info.getPeerLocatorAddr());
        itemParams.put("locatorMaskLen", info.getLocatorMaskLen());
        itemParams.put("srcInterfaceId", info.getSrcInterfaceId());
        itemParams.put("srcInterfaceName", info.getSrcInterfaceName());
        itemParams.put("srcNodeId", info.getSrcNodeId());
        itemParams.put("srcDeviceType", info.getSrcDeviceType());
        itemParams.put("srcDeviceIp", info.getSrcDeviceIp());
        itemParams.put("vpnName", info.getVpnName());
        itemParams.put("vpnId", info.getVpnId());
        itemParams.put("vpnType", info.getVpnType());
        itemParams.put("vrfName", info.getVrf());
        itemParams.put("evplId", info.getEvplId() == null ? null : String.valueOf(info.getEvplId()));
        itemParams.put("nickName", info.getNickName());
        ConfigItem configItem = new ConfigItem();
        configItem.setId(info.getVpnName() + info.getSrcNodeRssUuid() + info.getDstNodeRssUuid());
        configItem.setItemParams(itemParams);
        return configItem;
    }
}
