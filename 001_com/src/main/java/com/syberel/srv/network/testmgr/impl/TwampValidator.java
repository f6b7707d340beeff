/*
 * Validates a periodic TWAMP test that has report delay switched on against IGP links already
 * bound to its source interfaces. checkReportDelay passes straight through unless every gate
 * holds. It then collects the interfaces' link service ids and queries the IGP links bound to
 * them. It keeps the links whose source address IP version matches the test's IP type. If any
 * remain, it removes the matching source devices and target addresses from the caller's lists. It
 * returns a failed result whose args are the links' names, read from inventory in batches of 100.
 */
package com.syberel.srv.network.testmgr.impl;

import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.vo.SrcDeviceVo;
import com.syberel.srv.network.testmgr.vo.TargetAddVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.hc.core5.net.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Twamp测试参数校验
 *
 */
@Component
public class TwampValidator {

    private static final String NE_REPORT_DELAY = "neReportDelay";
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampValidator.class);

    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * True means skip the check: ext or the source device type is null, or the type is neither NE
     * nor PTN. Because && binds tighter than ||, the last clause reads "not NE and not PTN".
     */
    private boolean isaBoolean(String srcDeviceType, TestExt ext) {
        return null == ext || null == srcDeviceType
            || !EnumProbeClass.NE.name().equals(srcDeviceType) && !EnumProbeClass.PTN.name().equals(srcDeviceType);
    }

    /**
     * TWAMP周期性测试且勾选了上报时延时，校验源设备接口绑定的IGP Link是否重复<br/>
     * 源设备不是NE或PTN时不做校验；IGP Link源地址IP版本与测试IP类型一致时视为重复，
     * 移除重复的源设备与目的地址并返回失败结果
     *
     * @param testType 测试类型
     * @param testVo 表单的基本信息
     * @param srcDeviceVos 界面上选中的源设备接口
     * @param targetAddVosLst 界面上填写的目的地址
     * @param ext 测试对象相关扩展字段
     * @return operationResult 校验后返回结果
     */
    public OperationResult checkReportDelay(EnumTestType testType, TestVo testVo, List<SrcDeviceVo> srcDeviceVos,
        List<TargetAddVo> targetAddVosLst, TestExt ext) {
        // The result starts as success, and every early return hands it back unchanged.
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        // The device type is read from the first source device entry, treated as a raw map; it is
        // null when there are no source devices.
        String srcDeviceType = CollectionUtils.isEmpty(testVo.getSrcDevices()) ? null
            : (String) ((Map) testVo.getSrcDevices().get(0)).get("srcDeviceType");
        // 测试对象是设备 && 周期性测试
        if (CollectionUtils.isEmpty(testVo.getSrcDevices()) || testVo.getSenderType() != EnumSenderType.CONTINUAL
            || testType != EnumTestType.TWAMP || !Objects.equals(testVo.getTestExt().get(NE_REPORT_DELAY), "ISTRUE")) {
            // Skip unless there are source devices, the sender type is CONTINUAL, the type is
            // TWAMP and the report delay flag equals exactly "ISTRUE".
            return operationResult;
        }
        if (isaBoolean(srcDeviceType, ext)) {
            return operationResult;
        }
        Set<String> linkServiceIdSet = new HashSet<>(srcDeviceVos.size());
        for (SrcDeviceVo vo : srcDeviceVos) {
            // Only ids made of word characters and hyphens count, so an empty id is ignored; the
            // set also drops duplicates.
            if (vo.getLinkServiceID().matches("[\\w\\-]+")) {
                linkServiceIdSet.add(vo.getLinkServiceID());
            }
        }
        // 都没有绑定接口，跳过该步校验
        if (linkServiceIdSet.isEmpty()) {
            return operationResult;
        }
        
        // 查询接口绑定的IGP Link
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        List<Map<String, Object>> dbList = mapper.getIgpLinkByLinkIds(linkServiceIdSet);
        if (CollectionUtils.isEmpty(dbList)) {
            return operationResult;
        }
        
        // The IP type comes from the first target address, so at least one target address is
        // required here.
        String ipType = (String) ((Map) testVo.getTargetAdds().get(0)).get("ipType");
        // 过滤出源地址IP版本与测试IP类型一致的IGP Link
        List<String> uuids = dbList.stream()
            .filter(
                (twampTest) -> (InetAddressUtils.isIPv4Address(String.valueOf(twampTest.get("sourceAddress"))))
                    == ("IPV4".equals(ipType)))
            .map((elem) -> Objects.toString(elem.get("linkServiceId"))).distinct().collect(Collectors.toList());
        // Nothing matched: for example, an "IPV4" test whose links all have IPv6 source addresses.
        // Any address that is not an IPv4 literal counts as matching a non-IPV4 test.
        if (CollectionUtils.isEmpty(uuids)) {
            return operationResult;
        }
        // Both lists are changed in place, so the caller keeps the reduced lists along with the
        // failed result.
        filterExistedReportDelay(uuids, srcDeviceVos, targetAddVosLst);
        LOGGER.warn("srcDeviceVos : {},targetAddVosLst : {}", JsonUtil.toJson(srcDeviceVos),
            JsonUtil.toJson(targetAddVosLst));
        Map<String, String> uuid2IgpLinkName = getIgpLinkNameByLinkIds(uuids);
        String msg;
        // There is one slot per queried row, not per distinct link. Rows dropped by the IP version
        // filter have no entry in the name map, so their slot stays null.
        String[] msgArgs = new String[dbList.size()];
        for (int i = 0; i < dbList.size(); i++) {
            String igpLinkName = uuid2IgpLinkName.get(Objects.toString(dbList.get(i).get("linkServiceId")));
            msgArgs[i] = igpLinkName;
        }
        operationResult.setSuccess(false);
        // 勾选了上报时延且IGP Link的IP版本相同，校验失败
        msg = "Creation\u00a0failure.\u00a0same igplink same test do not support bind same interface {}";
        // The result carries a message key for the caller to resolve; the English text above is
        // only logged.
        operationResult.setMsg("com.syberel.app.network.errormsg.check.igplink.reportdelay.repeated.error");
        operationResult.setArgs(msgArgs);
        LOGGER.error(msg, Arrays.toString(msgArgs));
        return operationResult;
    }
    
    // 移除绑定了重复IGP Link的源设备和目的地址
    private void filterExistedReportDelay(List<String> uuids, List<SrcDeviceVo> srcDeviceVos,
        List<TargetAddVo> targetAddVosLst) {
        // Both lists must be mutable; any entry whose linkServiceID is one of the matched ids is
        // removed.
        srcDeviceVos.removeIf(elem -> uuids.contains(elem.getLinkServiceID()));
        targetAddVosLst.removeIf(elem -> uuids.contains(elem.getLinkServiceID()));
    }
    
    private Map<String, String> getIgpLinkNameByLinkIds(List<String> linkIds) {
        Map<String, String> uuid2IgpLinkName = new HashMap<>(linkIds.size());
        // The ids are queried in slices of at most 100; for example, 250 ids give slices 0-99,
        // 100-199 and 200-249.
        for (int i = 0; i < linkIds.size(); i += 100) {
            List<String> subUuids = linkIds.subList(i, Math.min(linkIds.size(), i + 100));
            uuid2IgpLinkName.putAll(getIgpLinkByLinkIds(subUuids));
        }
        return uuid2IgpLinkName;
    }

    private Map<String, String> getIgpLinkByLinkIds(List<String> uuids) {
        Map<String, Object> queryParam = new HashMap<>(uuids.size());
        // An empty id list is replaced by a one-element list holding "null", so the filter is
        // never empty.
        queryParam.put("uuid", CollectionUtils.isEmpty(uuids) ? Collections.singletonList("null") : uuids);
        List<Map<String, Object>> neDatas = CommonInvUtils.getGPInv("IGPLink", "showName,uuid", queryParam);
        // A uuid returned twice keeps its first showName, and a missing field becomes the string
        // "null".
        return neDatas.stream().collect(Collectors
            .toMap((neData) -> Objects.toString(neData.get("uuid")), (neData) -> Objects.toString(neData.get("showName")), (
                productName1, produceName2) -> productName1));
    }
}
