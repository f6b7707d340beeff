/*
 * Checks ICMP jitter test requests before they are created or updated on a probe.
 * validateTargetDevice walks each target address map and picks a check by its device type. The
 * NodeB and NE checks look the device up in inventory and write targetName and targetAddress (and,
 * for NE, targetDeviceId) back into that same map, so the caller sees the filled-in map
 * afterwards. Create and update share the frequency and dataFill checks. Non-admin callers must
 * have area info, and the target device must lie in their area.
 */
package com.syberel.app.network.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.security.AreaFilter;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.JsonUtil;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.U2kInvUtils;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.cbb.common.api.RestSender;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

/**
 * ICMP抖动测试 DeviceTestValidate
 *
 */
public class IcmpJitterTestValidator extends TestValidator {
    @Override
    public void validateTargetDevice(TestVo vo, HttpContext context) {
        // Targets are checked in order, and the first failure throws, so later targets are left
        // unchecked and unfilled.
        for (Map<String, String> targetAdd : vo.getTargetAdds()) {
            EnumTargetDeviceType deviceType = getTargetDeviceType(targetAdd);
            switch (deviceType) {
                case NODEB:
                    validateNodeB(context, targetAdd);
                    break;
                case RAWIP:
                    validateRawIp(context, targetAdd);
                    break;
                case NE:
                    validateTargetNE(context, targetAdd);
                    break;
                default:
                    // Any device type other than these three is rejected.
                    throw new SqmException("no support target device");
            }
        }
    }

    @Override
    protected void validateCreateTestOnProbe(TestVo vo) {
        validate(vo.getTestExt(), Arrays
                .asList(
                        "timeout", "duration", "packetCount", "dataSize", "dataFill", "dsField",
                        "frequency", "icmpJitterMode", "sendInterval", "packetNum", "sourcePort", "dnsServerAddress",
                        "continueTest", "thresholdTemplateId"));
        validateFrequency(vo);
        validataDataFill(vo);
        // Only CONTINUAL senders are held to this list, and the match is on the exact string, so
        // "300" passes but "0300" or "60" fails here even if validateFrequency accepted it.
        if (vo.getSenderType() == EnumSenderType.CONTINUAL && !Arrays
                .asList("30", "300", "600", "900", "1200", "1800", "3600", "21600", "43200", "86400", "172800",
                        "604800")
                .contains(vo.getTestExt().get("frequency"))) {
            throw new SqmException("probe CONTINUAL twamp frequency not right");
        }
    }

    private void validataDataFill(TestVo vo) {
        // Allows one or more CJK characters, ASCII letters, digits, whitespace and the listed
        // punctuation; an empty string does not match.
        String regexTargetName = "^[\\u4e00-\\u9fa5a-zA-Z0-9\\-\\/\\.\\_\\\\\\[\\]\\&\\#\\《\\{\\}\\:\\》\\λ\\s]+$";
        String dataFillStr = vo.getTestExt().get("dataFill");

        // A missing dataFill is accepted; a present one must match the whole pattern.
        if (dataFillStr != null) {
            if (!(dataFillStr.matches(regexTargetName))) {
                throw new SqmException("dataFill is invalid");
            }
        }
    }

    @Override
    protected void validateUpdateTestOnProbe(TestVo vo, Test test) {
        validate(vo.getTestExt(), Arrays
                .asList(
                        "id", "timeout", "duration", "packetCount", "dataSize", "dataFill", "dsField", "frequency",
                        "icmpJitterMode", "sendInterval", "packetNum", "sourcePort", "dnsServerAddress",
                        "continueTest", "thresholdTemplateId", "nickName", "isDeploy"));
        validateFrequency(vo);
        validataDataFill(vo);
        // Any test with a cycle template id is refused for update, and this runs only after the
        // field checks have passed.
        if (vo.getCycTpId() != null) {
            throw new SqmException("polling test can not be update!");
        }
    }

    private void validateFrequency(TestVo vo) {
        if (Objects.isNull(vo.getTestExt().get("frequency"))) {
            throw new SqmException("frequency is null");
        }
        // Only frequency is null-checked; packetNum, sendInterval and timeout go straight to
        // Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
        int frequency = Integer.parseInt(vo.getTestExt().get("frequency"));
        int packetNum = Integer.parseInt(vo.getTestExt().get("packetNum"));
        int sendInterval = Integer.parseInt(vo.getTestExt().get("sendInterval"));
        int timeout = Integer.parseInt(vo.getTestExt().get("timeout"));
        // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
        // the timing rule below applies unless continueTest is "true".
        boolean continueTest = Boolean.parseBoolean(vo.getTestExt().get("continueTest"));
        // timeout and frequency are scaled by 1000 while sendInterval*packetNum is not; e.g.
        // timeout 2, sendInterval 20, packetNum 50, frequency 3 gives 2000+1000 >= 3000 and is
        // rejected, while frequency 4 passes.
        if (!continueTest && timeout * 1000L + sendInterval * packetNum >= frequency * 1000L) {
            throw new SqmException("timeout + sendInterval * packetNum must less than frequency");
        }
    }

    @Override
    protected void validateRawIp(HttpContext context, Map<String, String> targetAdd) {
        validate(targetAdd, Arrays.asList("targetDeviceType", "targetName", "targetAddress"));
        // The superclass checks run only after these three keys pass.
        super.validateRawIp(context, targetAdd);
    }

    private void validateTargetNE(HttpContext context, Map<String, String> targetAdd) {
        validate(targetAdd, Arrays.asList("targetDeviceType", "targetDeviceIfId"));
        // qryIfs throws when nothing is found, so the list has at least one row; only the first
        // row is used.
        List<Map<String, Object>> invs = qryIfs(targetAdd.get("targetDeviceIfId"));
        Map<String, Object> inv = invs.get(0);
        DataEmptyUtil.notEmpty(inv);
        // The interface's device id, device name and IP address are written into targetAdd,
        // replacing any values the caller sent.
        targetAdd.put("targetDeviceId", DataEmptyUtil.notNull(inv, "devID"));
        targetAdd.put("targetName", DataEmptyUtil.notNull(inv, "devName"));
        targetAdd.put("targetAddress", DataEmptyUtil.notNull(inv, "ipAddress"));

        // A non-admin needs area info, and the NE must be among the area's NE ids, as the NodeB
        // path checks its NodeB.
        boolean admin = AreaFilter.isAdmin(context);
        String areaInfo = AreaFilter.getAreaInfo(context);
        validAdminAndAreaInfo(admin, areaInfo);
        // Here the device id is looked up among the keys of the "NE" id map, while the NodeB check
        // in validParam looks among the values of the "Nodeb" map.
        if (!admin && !AreaFilter.getIdMap(areaInfo, "NE").containsKey(targetAdd.get("targetDeviceId"))) {
            throw new SqmException("has no right to use node %s ", targetAdd.get("targetDeviceId"));
        }
    }

    /**
     * 按uuid查询IPInterface
     * @param uuid uuid
     * @return List
     */
    public List<Map<String, Object>> qryIfs(String uuid) {
        // Filters IPInterface inventory by a single uuid across all sources from
        // getAllU2AServiceItem plus "NEScan", and asks for the listed fields only.
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("uuid", uuid);
        List<String> dsrcIdList = U2kInvUtils.getAllU2AServiceItem();
        dsrcIdList.add("NEScan");
        try {
            List<Map<String, Object>> invs = CommonInvUtils
                    .getGPInvWithException("IPInterface", "showName,uuid,ipAddress,devName,devID,dsrcResID",
                            queryParam, dsrcIdList);
            // A null or empty result throws, with the filter as JSON in the message.
            if (CollectionUtils.isEmpty(invs)) {
                throw new SqmException(MessageFormat
                        .format("Information is illegal about {0}, filter is {1} !", "IPInterface",
                                JsonUtil.toJson(queryParam)));
            }
            return SQMCastUtils.castObject(invs);
        } catch (ServiceException e) {
            // The ServiceException is not passed on as the cause, unlike the NodeB lookup.
            throw new SqmException("qryIfs ServiceException");
        }
    }

    private void validateNodeB(HttpContext context, Map<String, String> targetAdd) {
        validate(targetAdd, Arrays.asList("targetDeviceType", "targetDeviceId"));
        // The area check runs before the lookup, so a denied caller causes no REST call;
        // targetDeviceId is then used as the NodeB's ipAddr.
        validateTargetAdd(context, targetAdd);
        Page page = new Page();
        page.setCurPageIndex(1);
        // Asks for every match in one page; the row with exactly this address is used.
        page.setRecNumPerPage(Integer.MAX_VALUE);
        Map<String, String> map = new HashMap<>(0);
        page.setQryParaMap(map);
        map.put("ipAddr", targetAdd.get("targetDeviceId"));
        Map<String, Object> param = new HashMap<>(0);
        param.put("page", page);
        Page p;
        try {
            p = RestSender.get("/rest/svc/sqm_ipran/v1/nodebmgr/nodebs", param, Page.class);
            // An empty page throws at once; a non-empty page with no exact ipAddr match leaves inv
            // null for the check below.
            if (p.getCurPageViewList().isEmpty()) {
                throw new SqmException("cannot find nodeB");
            }
            List<Map<String, Object>> list = p.getCurPageViewList();
            Map<String, Object> inv = list.stream()
                    .filter(nodeB -> Objects.equals(targetAdd.get("targetDeviceId"), nodeB.get("ipAddr")))
                    .findFirst().orElse(null);
            DataEmptyUtil.notEmpty(inv);
            // The NodeB's name and ipAddr are written into targetAdd as its target name and
            // address.
            targetAdd.put("targetName", DataEmptyUtil.notNull(inv, "name"));
            targetAdd.put("targetAddress", DataEmptyUtil.notNull(inv, "ipAddr"));
        } catch (ServiceException e) {
            // Keeps the ServiceException as the cause.
            throw new SqmException("cannot find nodeB", e);
        }
    }

    private void validateTargetAdd(HttpContext context, Map<String, String> targetAdd) {
        boolean admin = AreaFilter.isAdmin(context);
        String areaInfo = AreaFilter.getAreaInfo(context);
        validAdminAndAreaInfo(admin, areaInfo);
        String targetDeviceId = targetAdd.get("targetDeviceId");
        if (validParam(admin, areaInfo, targetDeviceId)) {
            throw new SqmException("has no right to use node %s ", targetDeviceId);
        }
    }

    private void validAdminAndAreaInfo(boolean admin, String areaInfo) {
        if (validParam(admin, areaInfo)) {
            throw new SqmException("has no right");
        }
    }

    /**
     * Returns true to deny: the caller is not admin and the id is not among the values of the
     * area's "Nodeb" id map.
     */
    private boolean validParam(boolean admin, String areaInfo, String targetDeviceId) {
        return !admin && !AreaFilter.getIdMap(areaInfo, "Nodeb")
                .containsValue(targetDeviceId);
    }

    /**
     * Returns true to deny: a non-admin caller with no area info.
     */
    private boolean validParam(boolean admin, String areaInfo) {
        return !admin && areaInfo == null;
    }
}
