package com.huawei.sqm.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.network.inventory.EnumSnmpVersion;
import com.huawei.sqm.network.inventory.NeInterface;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.inventory.SnmpProtocolPara;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NEs, their interfaces and L3VPNs read from the inventory service ({@link CommonInvUtils}).
 * An NE row carries uuid, showName, productName, productType, productVersion, osVersion,
 * ipAddress and its SNMP parameters as JSON text in "snmpPara" (the properties of
 * {@link SnmpProtocolPara}; passwords and communities encrypted).
 */
public final class NeInvUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(NeInvUtils.class);

    private static final String NE = "NE";

    private static final String IP_INTERFACE = "IPInterface";

    private static final String L3VPN = "L3VPNService";

    private static final String NE_ATTRS = "uuid,showName,productName,productType,productVersion,osVersion,"
        + "ipAddress,snmpPara,dsrcResID";

    private static final String UUID = "uuid";

    private NeInvUtils() {
    }

    /**
     * The instances of a resource type matching the filters, keyed by a property.
     *
     * @param resType resource type
     * @param filters filters
     * @param attrs properties, comma separated
     * @param keyPrompt key property
     * @return rows by key (rows without the key are left out)
     * @throws SqmException when the inventory cannot be asked
     */
    public static Map<String, Map<String, Object>> getInvsByKeyPromptWithException(String resType,
        Map<String, Object> filters, String attrs, String keyPrompt) {
        String withKey = attrs == null || attrs.isEmpty() ? keyPrompt : attrs + "," + keyPrompt;
        List<Map<String, Object>> rows;
        try {
            rows = CommonInvUtils.getGPInvWithException(resType, withKey, filters, null);
        } catch (ServiceException e) {
            throw new SqmException("query " + resType + " failed", e);
        }
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            Object key = row.get(keyPrompt);
            if (key != null) {
                result.put(String.valueOf(key), row);
            }
        }
        return result;
    }

    /**
     * The NE of a uuid.
     *
     * @param uuid NE uuid
     * @return NE
     * @throws ServiceException when it cannot be read or does not exist
     */
    public static NetworkElement getNeByUuidWithException(String uuid) throws ServiceException {
        List<Map<String, Object>> rows = CommonInvUtils.getGPInvWithException(NE, NE_ATTRS,
            Collections.singletonMap(UUID, uuid), null);
        if (rows.isEmpty()) {
            throw new ServiceException("NE not found: " + uuid);
        }
        return toNe(rows.get(0), false);
    }

    /**
     * The NE of a uuid with its SNMP parameters.
     *
     * @param uuid NE uuid
     * @param decrypt whether the stored passwords and communities are decrypted
     * @return NE, or null when it cannot be read
     */
    public static NetworkElement getNeAndSnmpPara(String uuid, boolean decrypt) {
        List<NetworkElement> nes = getNeAndSnmpPara(Collections.singleton(uuid), decrypt);
        return nes.isEmpty() ? null : nes.get(0);
    }

    /**
     * The NEs of some uuids with their SNMP parameters.
     *
     * @param uuids NE uuids
     * @param decrypt whether the stored passwords and communities are decrypted
     * @return NEs found (none when the inventory cannot be asked)
     */
    public static List<NetworkElement> getNeAndSnmpPara(Set<String> uuids, boolean decrypt) {
        if (uuids == null || uuids.isEmpty()) {
            return new ArrayList<>();
        }
        Map<String, Object> filter = new HashMap<>();
        filter.put(UUID, new ArrayList<>(uuids));
        List<NetworkElement> nes = new ArrayList<>();
        for (Map<String, Object> row : CommonInvUtils.getGPInv(NE, NE_ATTRS, filter)) {
            nes.add(toNe(row, decrypt));
        }
        return nes;
    }

    /**
     * The IP interface of an NE by its name.
     *
     * @param neUuid NE uuid
     * @param ifName interface name
     * @return interface, or null when the NE has none of that name
     * @throws ServiceException when the inventory cannot be asked
     */
    public static NeInterface getIPInterfaceByNameWithException(String neUuid, String ifName)
        throws ServiceException {
        Map<String, Object> filter = new HashMap<>();
        filter.put("devID", neUuid);
        filter.put("showName", ifName);
        List<Map<String, Object>> rows = CommonInvUtils.getGPInvWithException(IP_INTERFACE,
            "uuid,showName,ipAddress,ifIndex,vrfName,devID", filter, null);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        NeInterface inf = new NeInterface();
        String ip = text(row.get("ipAddress"));
        inf.setIpAddr(StringUtils.isEmpty(ip) ? null : IPAddress.valueOf(ip));
        inf.setVrf(text(row.get("vrfName")));
        String ifIndex = text(row.get("ifIndex"));
        inf.setIfIndex(StringUtils.isNumeric(ifIndex) ? Integer.parseInt(ifIndex) : 0);
        return inf;
    }

    /**
     * The properties of an L3VPN service (uuid, showName).
     *
     * @param uuid L3VPN uuid
     * @return properties as text, empty when there is no such service
     * @throws ServiceException when the inventory cannot be asked
     */
    public static Map<String, String> getL3vpnByUuidWithException(String uuid) throws ServiceException {
        List<Map<String, Object>> rows = CommonInvUtils.getGPInvWithException(L3VPN, "uuid,showName",
            Collections.singletonMap(UUID, uuid), null);
        Map<String, String> result = new HashMap<>();
        if (!rows.isEmpty()) {
            rows.get(0).forEach((k, v) -> result.put(k, text(v)));
        }
        return result;
    }

    private static NetworkElement toNe(Map<String, Object> row, boolean decrypt) {
        NetworkElement ne = new NetworkElement();
        ne.setUuid(text(row.get(UUID)));
        ne.setName(text(row.get("showName")));
        ne.setProductType(StringUtils.defaultIfEmpty(text(row.get("productType")), text(row.get("productName"))));
        ne.setProductVersion(text(row.get("productVersion")));
        ne.setOsVersion(text(row.get("osVersion")));
        String ip = text(row.get("ipAddress"));
        ne.setSystemIp(StringUtils.isEmpty(ip) ? null : IPAddress.valueOf(ip));
        String snmp = text(row.get("snmpPara"));
        if (!StringUtils.isEmpty(snmp)) {
            try {
                SnmpProtocolPara para = JsonUtil.fromJson(snmp, new TypeReference<SnmpProtocolPara>() {
                });
                if (para != null && decrypt) {
                    para.setGetCommunity(SqmSecurityUtils.decryptWithNoException(para.getGetCommunity()));
                    para.setSetCommunity(SqmSecurityUtils.decryptWithNoException(para.getSetCommunity()));
                    para.setAuthPassword(SqmSecurityUtils.decryptWithNoException(para.getAuthPassword()));
                    para.setEncryptPassword(SqmSecurityUtils.decryptWithNoException(para.getEncryptPassword()));
                }
                if (para != null && para.getVersionID() == null) {
                    para.setVersionID(EnumSnmpVersion.SNMP_VERSION_V2C);
                }
                ne.setSnmpProtocolPara(para);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Bad SNMP parameters of NE {}", ne.getUuid());
            }
        }
        return ne;
    }

    private static String text(Object v) {
        return v == null ? null : String.valueOf(v);
    }

}
