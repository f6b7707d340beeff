/*
 * Passes test management requests from the website layer to ITestMgrService, and real-time results
 * to RTPService. Each method turns the test type string into EnumTestType with valueOf, which
 * throws for null or unknown names. Id lists come in as JSON arrays of numbers and are parsed into
 * Long[]. Website test and result models are converted to the service's own types, either field by
 * field or by a JSON round trip.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.TestMgrServiceDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranwebsite.model.RealtimeTest;
import com.huawei.cloudsop.sqmipranservice.model.TestVo;
import com.huawei.cloudsop.sqmipranwebsite.model.ThresholdTemplate;
import com.huawei.cloudsop.sqmipranservice.model.VpnTest;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.syberel.app.network.impl.RTPService;
import com.syberel.app.network.testmgr.inf.ITestMgrService;
import com.utraffic.cbb.common.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 测试实例的基本实现类
 */
public class TestMgrServiceDelegateImpl implements TestMgrServiceDelegate {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(TestMgrServiceDelegateImpl.class);

    @Autowired
    private ITestMgrService service;

    @Autowired
    private RTPService rtpService;

    @Override
    public String createOndemandFromPeriodicTest(HttpContext context, String testType, long testId)
            throws ServiceException {
        return service.createOndemandFromPeriodicTest(testId, EnumTestType.valueOf(testType), context);
    }

    @Override
    public List<RealtimeTest> getRtpResult(HttpContext context, String testType, long testId)
            throws ServiceException {
        // The results are serialized to JSON and parsed back as the class of an empty ArrayList,
        // then cast to the return type.
        List<Object> ftpResults = rtpService.getResult(EnumTestType.valueOf(testType), testId);
        String frpResultsStr = JsonUtil.toJson(ftpResults);
        List<RealtimeTest> realtimeTest = new ArrayList<>(0);
        realtimeTest = (List<RealtimeTest>) JsonUtil.fromJson(frpResultsStr, realtimeTest.getClass());
        return realtimeTest;
    }

    @Override
    public List<ThresholdTemplate> getThresholdTemplates(HttpContext context, String testType)
            throws ServiceException {
        List<com.utraffic.cbb.pubbean.threshold.ThresholdTemplate> templates = service.getThroholdTemplates(
                EnumTestType.valueOf(testType), context);
        // Converts the service's threshold templates to the website model by serializing them and
        // reading them back as a list of that class.
        return JsonUtil.jsonToList(JsonUtil.toJson(templates), ThresholdTemplate.class);
    }

    @Override
    public String getList(HttpContext context, String testType) throws ServiceException {
        return service.getList(EnumTestType.valueOf(testType), context);
    }

    @Override
    public Map<String, String> getTwampList(HttpContext context, String testType) throws ServiceException {
        return service.getTwampList(EnumTestType.valueOf(testType), context);
    }

    @Override
    public VpnTest getVpnList(HttpContext context, int curPageIndex, int recNumPerPage) throws ServiceException {
        return service.getVpnList(context, curPageIndex, recNumPerPage);
    }

    @Override
    public void updateTest(HttpContext context, String testTypeStr, TestVo test) throws ServiceException {
        // Goes through convertVo, so the create time is reset to now and a cycle template id of 0
        // becomes null.
        service.updateTest(EnumTestType.valueOf(testTypeStr), convertVo(test), context);
    }

    /**
     * An on-demand test needs exactly one source device and one target address. Otherwise a failed
     * result is returned and the service is not called. If the sender type is null, convertVo
     * leaves it unset, so this check is skipped.
     */
    @Override
    public OperationResult saveTest(HttpContext context, String testTypeStr, TestVo test) throws ServiceException {
        com.huawei.sqm.network.vo.TestVo vo = convertVo(test);
        if (vo.getSenderType() == EnumSenderType.ONDEMAND
            && (vo.getSrcDevices().size() != 1 || vo.getTargetAdds().size() != 1)) {
            String errorMsg = "ondemand test must have one src and one target";
            LOGGER.error(errorMsg);
            OperationResult opRst = new OperationResult();
            opRst.setSuccess(false);
            opRst.setMsg(errorMsg);
            return opRst;
        }

        com.huawei.sqm.common.OperationResult operRst = service.saveTest(EnumTestType.valueOf(testTypeStr),
            vo, context);
        return convertResult(operRst);
    }

    @Override
    public void batchDeleteTest(HttpContext context, String testTypeStr, String ids, String forceDelete)
        throws ServiceException {
        // ids is a JSON array such as "[1,2]". forceDelete is passed on as the raw string.
        service.batchDeleteTest(EnumTestType.valueOf(testTypeStr),
            JsonUtil.fromJson(ids, Long[].class), context, forceDelete);
    }

    @Override
    public String batchStartTest(HttpContext context, String testTypeStr, String ids)
        throws ServiceException {
        return service.batchStartTest(EnumTestType.valueOf(testTypeStr),
            JsonUtil.fromJson(ids, Long[].class), context);
    }

    @Override
    public String startAll(HttpContext context, String testType)
        throws ServiceException {
        return service.startAll(EnumTestType.valueOf(testType), context);
    }

    @Override
    public String batchStopTest(HttpContext context, String testTypeStr, String ids)
        throws ServiceException {
        return service.batchStopTest(EnumTestType.valueOf(testTypeStr),
            JsonUtil.fromJson(ids, Long[].class), context);
    }

    @Override
    public String stopAll(HttpContext context, String testType)
        throws ServiceException {
        return service.stopAll(EnumTestType.valueOf(testType), context);
    }

    @Override
    public void updateTestThresholdTemplate(HttpContext context, String testTypeStr,
        String idArray, String thresholdTemplateId) throws ServiceException {
        service.updateTestThresholdTemplate(EnumTestType.valueOf(testTypeStr),
            JsonUtil.fromJson(idArray, Long[].class), thresholdTemplateId, context);
    }

    @Override
    public void updateTestNickname(HttpContext context, String testTypeStr,
        String idArray, String nickname) throws ServiceException {
        service.updateTestNickname(EnumTestType.valueOf(testTypeStr), JsonUtil
            .fromJson(idArray, Long[].class), nickname, context);
    }

    @Override
    public String getTest(HttpContext context, String testTypeStr, long id)
        throws ServiceException {
        return service.getTest(EnumTestType.valueOf(testTypeStr), id, context);
    }

    /**
     * A null input gives an empty VO rather than null. testFlag, testExt and the current time as
     * creation time are always set.
     */
    private com.huawei.sqm.network.vo.TestVo convertVo(TestVo test) {
        com.huawei.sqm.network.vo.TestVo vo = new com.huawei.sqm.network.vo.TestVo();
        if (null == test) {
            return vo;
        }

        senderTypeIsNotNull(test, vo);

        vo.setTestFlag(test.getTestFlag());
        vo.setCreateTime(System.currentTimeMillis());
        vo.setTestExt(test.getTestExt());
        return vo;
    }

    /**
     * Always copies the nickname. If the sender type is null it stops there, leaving devices,
     * targets, monitor parameters and templates unset. The sender type is converted through its
     * string name, so that name must match an EnumSenderType constant.
     */
    private void senderTypeIsNotNull(TestVo test, com.huawei.sqm.network.vo.TestVo vo) {
        vo.setNickName(test.getNickName());
        if (null != test.getSenderType()) {
            vo.setSenderType(EnumSenderType.valueOf(String.valueOf(test.getSenderType())));
        } else {
            return;
        }

        vo.setSrcDevices(test.getSrcDevices());
        vo.setTargetAdds(test.getTargetAdds());

        vo.setMonitorParams(test.getMonitorParams());
        vo.setCycTpId(test.getCycTpId());
        // Zero means no cycle template, so it is stored as null. For example, cycTpId 0 becomes
        // null, while 5 stays 5.
        if (0L == test.getCycTpId()) {
            vo.setCycTpId(null);
        }

        // 模板创建
        vo.setCycTpGroupList(test.getCycTpGroupList());

        // 拨测
        vo.setUrls(test.getUrls());
    }

    /**
     * A null service result gives a default OperationResult. Args are copied only when present,
     * turned from an array into a list.
     */
    private OperationResult convertResult(com.huawei.sqm.common.OperationResult operRst) {
        OperationResult opRst = new OperationResult();
        if (null == operRst) {
            return opRst;
        }

        opRst.setSuccess(operRst.isSuccess());
        if (null != operRst.getArgs()) {
            opRst.setArgs(Arrays.asList(operRst.getArgs()));
        }
        opRst.setMsg(operRst.getMsg());

        return opRst;
    }

    @Override
    public void batchUpdateTest(HttpContext context, String testTypeStr, TestVo vo, String idArrayStr) throws ServiceException {
        com.huawei.sqm.network.vo.TestVo testVo = new com.huawei.sqm.network.vo.TestVo();
        try {
            // Commons BeanUtils copies readable properties of vo into testVo when the names match.
            // None of convertVo's rules apply here, so the create time is not set and a cycle
            // template id of 0 is not cleared.
            BeanUtils.copyProperties(testVo, vo);
        } catch (IllegalAccessException | InvocationTargetException e) {
            LOGGER.error("", e);
            // A reflection failure is logged, and the update is abandoned without calling the
            // service.
            return;
        }

        // idArrayStr is a JSON array of numbers such as "[3,4]".
        Long[] idArray = JsonUtil.fromJson(idArrayStr, Long[].class);
        EnumTestType testType = EnumTestType.valueOf(testTypeStr);
        service.batchUpdateTest(testType, idArray, testVo, context);
    }

    @Override
    public void batchDeleteQualifiedTest(HttpContext context, String testType) throws ServiceException {
        service.batchDeleteQualifiedTest(EnumTestType.valueOf(testType), context);
    }
}
