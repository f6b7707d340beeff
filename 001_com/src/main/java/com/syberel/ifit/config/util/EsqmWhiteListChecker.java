/*
 * Validates a whitelist request, stopping at the first problem by logging it and throwing
 * AnlyServiceException with the same message. check rejects a null request, then checks the
 * whitelist in a fixed order: name, description, IP prefixes, devices, and finally that every
 * prefix names this whitelist. A request that passes has a non-empty name, a non-null description,
 * at least one valid prefix and at least one device with a node id.
 */
package com.syberel.ifit.config.util;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.AnlyStringUtils;
import com.syberel.sqmipranservice.model.DeviceInfoDto;
import com.syberel.ifit.model.IPPrefixDto;
import com.syberel.sqmipranservice.model.WhiteListDto;
import com.syberel.sqmipranservice.model.WhiteListReq;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class EsqmWhiteListChecker {
    private static final OssLog LOGGER = OssLogFactory.getLogger(EsqmWhiteListChecker.class);
    private static final Pattern IP_PATTERN = Pattern.compile(
            "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$");

    public static void check(WhiteListReq whiteListReq) throws AnlyServiceException {
        if (whiteListReq == null) {
            LOGGER.error("request is null.");
            throw new AnlyServiceException("request is null.");
        }

        checkRequest(whiteListReq);
    }

    private static void checkRequest(WhiteListReq whiteListReq) throws AnlyServiceException {
        if (whiteListReq.getWhiteList() == null) {
            LOGGER.error("whitelist is null.");
            throw new AnlyServiceException("whitelist is null.");
        }
        checkWhiteListDto(whiteListReq.getWhiteList());
    }

    /**
     * checkRelatedFields runs last because it walks the prefix list without null checks and relies
     * on checkIpPrefixs having already rejected an empty list and null entries.
     */
    private static void checkWhiteListDto(WhiteListDto whiteList) throws AnlyServiceException {
        checkWhiteListName(whiteList.getName());
        checkDescription(whiteList.getDescription());
        checkIpPrefixs(whiteList.getIpPrefixs());
        checkDeviceInfos(whiteList.getDeviceInfos());
        checkRelatedFields(whiteList);
    }

    private static void checkWhiteListName(String name) throws AnlyServiceException {
        if (AnlyStringUtils.isEmpty(name)) {
            LOGGER.error("whitelist name is empty or null.");
            throw new AnlyServiceException("whitelist name is empty or null.");
        }
    }

    /**
     * Only null is rejected; an empty description passes.
     */
    private static void checkDescription(String description) throws AnlyServiceException {
        if (description == null) {
            LOGGER.error("description is null.");
            throw new AnlyServiceException("description is null.");
        }
    }

    private static void checkIpPrefixs(List<IPPrefixDto> ipPrefixs) throws AnlyServiceException {
        if (AnlyCollectionUtils.isEmpty(ipPrefixs)) {
            LOGGER.error("ipPrefixs is empty or null.");
            throw new AnlyServiceException("ipPrefixs is empty or null.");
        }

        for (IPPrefixDto ipPrefix : ipPrefixs) {
            checkIpPrefixDto(ipPrefix);
        }
    }

    private static void checkIpPrefixDto(IPPrefixDto ipPrefixDto) throws AnlyServiceException {
        if (ipPrefixDto == null) {
            LOGGER.error("ipPrefixDto is null.");
            throw new AnlyServiceException("ipPrefixDto is null.");
        }

        checkIpAddress(ipPrefixDto.getIpaddress());
        checkMask(ipPrefixDto.getMask());

        // Each prefix must carry a non-empty whitelist name; whether that name matches the parent
        // whitelist is checked later in checkRelatedFields.
        if (AnlyStringUtils.isEmpty(ipPrefixDto.getWhiteListName())) {
            LOGGER.error("ipPrefixDto.WhiteListName is null.");
            throw new AnlyServiceException("ipPrefixDto.WhiteListName is empty or null.");
        }
    }

    /**
     * Accepts a decimal prefix length from 0 to 32: "24" passes, "33" fails the range check, and
     * "24 " or "/24" fail parsing and are reported as not convertible.
     */
    private static void checkMask(String maskLenStr) throws AnlyServiceException {
        if (AnlyStringUtils.isEmpty(maskLenStr)) {
            LOGGER.error("mask is null or empty.");
            throw new AnlyServiceException("mask is null or empty.");
        }

        try {
            int maskLen = Integer.parseInt(maskLenStr);
            if (maskLen < 0 || maskLen > 32) {
                LOGGER.error("mask is invalid.");
                // This exception is not a NumberFormatException, so it passes through the catch
                // below unchanged.
                throw new AnlyServiceException("mask is invalid.");
            }
        } catch (NumberFormatException ex) {
            LOGGER.error("mask is invalid, cannot convert to integer.");
            throw new AnlyServiceException("mask is invalid, cannot convert to integer.");
        }
    }

    private static void checkIpAddress(String ipAddress) throws AnlyServiceException {
        if (AnlyStringUtils.isEmpty(ipAddress)) {
            LOGGER.error("Ip address is empty or null.");
            throw new AnlyServiceException("Ip address is empty or null.");
        }

        if (!IP_PATTERN.matcher(ipAddress).matches()) {
            LOGGER.error("Ip address is invalid.");
            throw new AnlyServiceException("Ip address is invalid.");
        }
    }

    /**
     * A null or empty device list is rejected, and each device must be non-null with a non-empty
     * node id.
     */
    private static void checkDeviceInfos(List<DeviceInfoDto> deviceInfos) throws AnlyServiceException {
        if (AnlyCollectionUtils.isEmpty(deviceInfos)) {
            LOGGER.error("deviceInfos should have at least one device.");
            throw new AnlyServiceException("deviceInfos should have at least one device.");
        }

        for (DeviceInfoDto deviceInfo : deviceInfos) {
            checkDeviceInfo(deviceInfo);
        }
    }

    private static void checkDeviceInfo(DeviceInfoDto deviceInfo) throws AnlyServiceException {
        if (deviceInfo == null) {
            LOGGER.error("deviceInfo is null.");
            throw new AnlyServiceException("deviceInfo is null.");
        }
        if (AnlyStringUtils.isEmpty(deviceInfo.getNodeId())) {
            LOGGER.error("deviceInfo.nodeId is empty or null.");
            throw new AnlyServiceException("deviceInfo.nodeId is empty or null.");
        }
    }

    private static void checkRelatedFields(WhiteListDto whiteList) throws AnlyServiceException {
        String whiteListName = whiteList.getName();

        for (IPPrefixDto ipPrefixDto : whiteList.getIpPrefixs()) {
            // The comparison is exact and case-sensitive, so a prefix naming "wl1" under a
            // whitelist named "WL1" is rejected.
            if (!Objects.equals(ipPrefixDto.getWhiteListName(), whiteListName)) {
                LOGGER.error("whiteListName is not unique in ipPrefix.");
                throw new AnlyServiceException("whiteListName is not unique in ipPrefix.");
            }
        }
    }
}
