/*
 * Checks the devices and fields of a test request before the test is created or updated. Public
 * entry points take the source device type from the first source map, or from the stored test on
 * update, and dispatch to NE or NEU200 handlers. Most of those handlers, and the target-device
 * check, only throw SqmException here, so a subclass must override them to accept the case. The
 * NEU200 source path works here: it checks each source map's keys, looks up its probe interface in
 * inventory, fills device fields and checks area rights.
 */
package com.syberel.app.network.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.security.AreaFilter;
import com.huawei.sqm.uiframework.validate.ValidateUtil;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.app.network.adaptor.InvSupplementer;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.net.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TestValidator 负责测试任务校验
 *
 */
public class TestValidator {

    /**
     * 无效参数错误码
     */
    protected static final String INVALID_PARA_ERROR_CODE = "-1";

    /**
     * Matches 0 to 32 characters, each a CJK ideograph in the basic range, an ASCII letter or
     * digit, whitespace, or one of the listed punctuation marks, including full-width parentheses
     * and book-title marks; an empty name matches.
     */
    private static final String REGEX_NICKNAME = "^[\\u4e00-\\u9fa5a-zA-Z0-9\\-\\/\\.\\_\\[\\]\\(\\)\\（\\）"
            + "\\#\\《\\》\\λ\\+\\s]{0,32}$";

    private static final Logger LOGGER = LoggerFactory.getLogger(TestValidator.class);

    /**
     * A null name is accepted; any other name must match REGEX_NICKNAME as a whole, since
     * String.matches anchors the full string.
     */
    protected void validateNickName(String nickName) {
        if ((nickName != null) && !nickName.matches(REGEX_NICKNAME)) {
            throw new SqmException("nickName is invalid!");
        }
    }

    /**
     * Looks up NEs whose showName equals targetName and stores the first row's uuid as
     * targetDeviceId. With no match it falls back to targetAddress, and a matched row whose uuid
     * is not a String raises ServiceException.
     */
    public void validateTargetIsNe(HttpContext context, Map<String, String> targetAdd) throws ServiceException {
        Map<String, Object> qryParaMap = new HashMap<>(0);
        qryParaMap.put("showName", targetAdd.get("targetName"));
        List<Map<String, Object>> result =
                CommonInvUtils.getGPInv("NE", "showName,uuid,ipAddress",
                        qryParaMap);
        if (!result.isEmpty()) {
            Object value = result.get(0).get("uuid");
            if (!(value instanceof String)) {
                throw new ServiceException("value is null, data in database is null.");
            }
            targetAdd.put("targetDeviceId", (String) value);
        } else {
            targetAdd.put("targetDeviceId", targetAdd.get("targetAddress"));
        }
    }

    /**
     * Dispatch depends only on the first source map's srcDeviceType, so the source list must be
     * non-empty and every entry is validated as that first entry's type.
     */
    public void validateCreateTest(TestVo vo) {
        EnumProbeClass srcDevType = getSrcDeviceType(vo.getSrcDevices().get(0));
        switch (srcDevType) {
            case NE:
                validateCreateTestOnNe(vo);
                break;
            case NEU200:
                validateCreateTestOnProbe(vo);
                break;
            default:
                throw new SqmException("no support src device");
        }
    }

    public void validateSrcDevice(TestVo vo, HttpContext context) {
        EnumProbeClass srcDevType = getSrcDeviceType(vo.getSrcDevices().get(0));
        switch (srcDevType) {
            case NE:
                validateSrcNe(context, vo.getSrcDevices());
                break;
            case NEU200:
                validateSrcProbe(context, vo.getSrcDevices());
                break;
            default:
                throw new SqmException("no support src device");
        }
    }

    /**
     * In this class the target check and the create, update and source handlers below it reject
     * every call; only an overriding subclass lets that device type through.
     */
    public void validateTargetDevice(TestVo vo, HttpContext context) {
        throw new SqmException("no support target device");
    }

    protected void validateCreateTestOnNe(TestVo vo) {
        throw new SqmException("validateTestOnNe error");
    }

    protected void validateCeateTestOnPTN(TestVo vo) {
        throw new SqmException("validateTestOnPTN error");
    }

    protected void validateCreateTestOnProbe(TestVo vo) {
        throw new SqmException("validateTestOnProbe error");
    }

    /**
     * A missing type throws SqmException. A value that is not an exact EnumProbeClass constant
     * name is logged, and the IllegalArgumentException from valueOf is rethrown unchanged:
     * "NEU200" gives NEU200, while "neu200" throws.
     */
    protected final EnumProbeClass getSrcDeviceType(Map<String, String> srcDevice) throws SqmException {
        if (null == srcDevice.get("srcDeviceType")) {
            throw new SqmException(MessageFormat.format("no support source device {0}", srcDevice.get("srcDeviceType")));
        }
        EnumProbeClass enumProbeClass = null;
        try {
            enumProbeClass = EnumProbeClass.valueOf(srcDevice.get("srcDeviceType"));
        } catch (IllegalArgumentException e) {
            LOGGER.error("no support source device {}", srcDevice.get("srcDeviceType"));
            throw e;
        }
        return enumProbeClass;
    }

    /**
     * Same two failure paths as getSrcDeviceType, applied to the targetDeviceType key and
     * EnumTargetDeviceType.
     */
    protected final EnumTargetDeviceType getTargetDeviceType(Map<String, String> targetAdd) throws SqmException {
        if (null == targetAdd.get("targetDeviceType")) {
            throw new SqmException("no support target device %s", targetAdd.get("targetDeviceType"));
        }
        try {
            return EnumTargetDeviceType.valueOf(targetAdd.get("targetDeviceType"));
        } catch (IllegalArgumentException e) {
            LOGGER.error("no support target device {}", targetAdd.get("targetDeviceType"));
            throw e;
        }
    }

    /**
     * Works on a copy, so the caller's map is not changed. After the allowed keys are removed, any
     * remaining non-null, non-empty value throws. Example: with keys srcDeviceIfId and
     * srcDeviceType, {srcDeviceIfId=7, vrfName=""} passes, but {srcDeviceIfId=7, vrfName=vpn1}
     * fails.
     */
    protected void validate(Map<String, String> map, List<String> keys) {
        Map<String, String> temp = new HashMap<>(map);
        for (String key : keys) {
            temp.remove(key);
        }
        for (String v : temp.values()) {
            if (v != null && !v.isEmpty()) {
                throw new SqmException("map contails other values");
            }
        }
    }

    protected void validateSrcProbe(HttpContext context, List<Map<String, String>> srcDevices) {
        // Splits the sources into chunks of 3000 and handles the chunks in parallel, with one
        // inventory query per chunk. The id list is created inside each chunk's task, so no list
        // is shared between threads, while the source maps themselves are filled in place.
        ListUtils.partition(srcDevices, 3000).parallelStream().forEach(sub -> {
            List<Integer> srcIfUuids = new ArrayList<>(srcDevices.size());
            // Only entries with a non-empty srcDeviceIfId are key-checked and collected;
            // Integer.parseInt throws NumberFormatException on a non-numeric id.
            sub.stream().filter(curr -> StringUtils.isNotEmpty(curr.get("srcDeviceIfId"))).forEach(ele -> {
                this.validate(ele, Arrays.asList("srcDeviceIfId", "srcDeviceType"));
                srcIfUuids.add(Integer.parseInt(ele.get("srcDeviceIfId")));
            });
            DataEmptyUtil.notEmpty(srcIfUuids);
            Map<String, String> filterMap = new HashMap<>(1);
            // The ids are sent as a JSON array such as [12,15], and the reply is keyed by
            // probeInterfaceId so each source can find its row by its own id string.
            filterMap.put("probeInterfaceId", JsonUtil.toJson(srcIfUuids));
            Map<String, Map<String, Object>> invs = InvSupplementer
                    .qryFromSqmDb(filterMap, "/rest/svc/sqm_probemgr/v1/probemgr/onlineProbeAndifs", "probeInterfaceId");
            // Every entry of the chunk, including those skipped by the filter above, is looked up
            // and filled from its inventory row.
            sub.stream().forEach((ele) -> {
                Map<String, Object> inv = invs.get(ele.get("srcDeviceIfId"));
                DataEmptyUtil.notEmpty(inv);
                ele.put("srcDeviceName", DataEmptyUtil.notNull(inv, "name"));
                ele.put("srcDeviceId", DataEmptyUtil.notNull(inv, "probeId"));
                ele.put("sourceAddress", DataEmptyUtil.notNull(inv, "ipAddr"));
                ele.put("srcDeviceIFName", DataEmptyUtil.notNull(inv, "probeInterfaceName"));
                ele.put("vrfName", DataEmptyUtil.notNull(inv, "vrf"));
                ele.put("productType", DataEmptyUtil.notNull(inv, "NEU200"));
                // An admin passes both area checks; any other caller needs non-null area info, and
                // the probe id must appear among the ExternalProbe ids it holds.
                boolean admin = AreaFilter.isAdmin(context);
                String areaInfo = AreaFilter.getAreaInfo(context);
                this.validateAreaInfo(admin, areaInfo);
                this.validateParam(admin, areaInfo, DataEmptyUtil.notNull(inv, "probeId"));
            });
        });
    }


    protected void validateParam(boolean admin, String areaInfo, String prmam) {
        if (!admin && !AreaFilter.getIdMap(areaInfo, "ExternalProbe").containsValue(prmam)) {
            throw new SqmException("has no right to use probe %s ", prmam);
        }
    }

    protected void validateAreaInfo(boolean admin, String areaInfo) {
        if (!admin && areaInfo == null) {
            throw new SqmException("has no right");
        }
    }

    protected void validateSrcNe(HttpContext context, List<Map<String, String>> srcDevices) {
        throw new SqmException("validateSrcNe error");
    }

    protected void validateSrcNe(HttpContext context, Map<String, String> srcDevice) {
        throw new SqmException("validateSrcNe error");
    }

    /**
     * Requires at least one inventory row and rejects source keys outside the listed set. Then
     * each source field is passed to ValidateUtil.matchInv together with the matching inventory
     * column name.
     */
    protected void validateSrcNe(HttpContext context, Map<String, String> srcDevice,
            List<Map<String, Object>> invList) {
        if (invList.isEmpty()) {
            throw new SqmException("not find IPInterface");
        }
        //校验参数
        this.validate(srcDevice, Arrays.asList("srcDeviceId", "srcDeviceIP", "srcDeviceName", "vrfName", "osVersion",
                "productVersion", "productType", "sourceAddress", "srcDeviceIFName", "srcDeviceType"));
        //校验是否存在
        String srcDeviceId = srcDevice.get("srcDeviceId");
        ValidateUtil.matchInv(srcDeviceId, invList, "devid");
        ValidateUtil.matchInv(srcDevice.get("osVersion"), invList, "osversion");
        ValidateUtil.matchInv(srcDevice.get("srcDeviceIP"), invList, "devip");
        ValidateUtil.matchInv(srcDevice.get("srcDeviceName"), invList, "devname");
        ValidateUtil.matchInv(srcDevice.get("vrfName"), invList, "vrf");
        ValidateUtil.matchInv(srcDevice.get("productVersion"), invList, "productversion");
        ValidateUtil.matchInv(srcDevice.get("productType"), invList, "producttype");
        ValidateUtil.matchInv(srcDevice.get("sourceAddress"), invList, "ipaddress");
        ValidateUtil.matchInv(srcDevice.get("srcDeviceIFName"), invList, "showname");
    }

    protected void validateSrcPTN(HttpContext context, Map<String, String> srcDevice) {
        throw new SqmException("validateSrcPTN error");
    }

    /**
     * Unlike validateCreateTest, the source type comes from the stored test rather than from the
     * request maps.
     */
    public void validateUpateTest(TestVo vo, Test test) {
        if (test.getSrcDeviceType() == EnumProbeClass.NE) {
            validateUpdateTestOnNe(vo, test);
        } else if (test.getSrcDeviceType() == EnumProbeClass.NEU200) {
            validateUpdateTestOnProbe(vo, test);
        } else {
            throw new SqmException("no support src device");
        }
    }

    protected void validateUpdateTestOnNe(TestVo vo, Test test) {
        throw new SqmException("validateTestOnNe error");
    }


    protected void validateUpdateTestOnProbe(TestVo vo, Test test) {
        throw new SqmException("validateTestOnProbe error");
    }

    /**
     * Both helpers throw SqmException with INVALID_PARA_ERROR_CODE and the caller's message;
     * notEmpty treats a null collection like an empty one.
     */
    protected void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new SqmException(INVALID_PARA_ERROR_CODE, message);
        }
    }

    protected void notEmpty(Collection<?> collection, String message) {
        if (CollectionUtils.isEmpty(collection)) {
            throw new SqmException(INVALID_PARA_ERROR_CODE, message);
        }
    }

    protected void validateRawIp(HttpContext context, Map<String, String> targetAdd) {
        String targetAddress = targetAdd.get("targetAddress");
        if (StringUtils.isBlank(targetAddress) || !InetAddressUtils.isIPv4Address(targetAddress)) {
            LOGGER.error("targetAddress[{}] is error", targetAddress);
            throw new SqmException("targetAddress is invalid!");
        }

        String targetName = targetAdd.get("targetName");
        if (!StringUtils.isEmpty(targetName) && targetName.length() > 255) {
            throw new SqmException("targetName[{}] is invalid!", targetName);
        }
    }
}
