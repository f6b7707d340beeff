/*
 * Request delegate for TWAMP reflectors. It pages them through a MyBatis mapper, creates and
 * deletes them through the reflector manager chosen by target device type, and reads them by ID
 * through the generic DAO. Create and delete pass an OperResultHandler to deployReflector. The
 * create handler records the message and any failure in the returned result and marks the failed
 * reflector's stored deploy status as error. Models and entities of the same name are converted by
 * property copy or JSON round-trip.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.TwampCrossTestReflectorResourceDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranservice.model.TwampTestReflector;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.OperResultHandler;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.mgr.TwampReflectorMgr;
import com.syberel.srv.network.testmgr.mgr.TwampReflectorMgrFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TwampCrossTestReflectorResourceDelegateImpl implements TwampCrossTestReflectorResourceDelegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(TwampCrossTestReflectorResourceDelegateImpl.class);

    @Autowired
    protected GenericDao dao;

    @Autowired
    private TwampReflectorMgrFactory twampReflectorMgrFactory;

    @Autowired
    private MyBatisDao myBatisDao;

    @Override
    public String getPtnReflectorList(HttpContext context, String page) {
        // The count and the current page rows come from the same Page filter, so recordSum and
        // curPageViewList describe one query.
        Page pageARs = JsonUtil.fromJson(page, Page.class);
        TwampMapper twampMapper = myBatisDao.getMapper(TwampMapper.class);
        pageARs.setRecordSum(twampMapper.countReflector(pageARs));
        pageARs.setCurPageViewList(twampMapper.selectReflector(pageARs));
        return JsonUtil.toJson(pageARs);
    }

    @Override
    public OperationResult savePtnReflector(HttpContext context, String ownerId, TwampTestReflector testReflector) {
        // 创建临时对象，用来传递给Mgr层的接口
        final OperationResult opRst = new OperationResult();
        // Starts as success; only the deploy handler can set it to false.
        opRst.setSuccess(true);
        com.huawei.sqm.network.test.TwampTestReflector newTestReflector = new com.huawei.sqm.network.test.TwampTestReflector();
        newTestReflector.setOwnerId(ownerId);
        BeanUtils.copyProperties(testReflector, newTestReflector);
        // targetDeviceType must name an EnumTargetDeviceType constant; it selects the reflector
        // manager that deploys the reflector.
        EnumTargetDeviceType targetDeviceType = EnumTargetDeviceType.valueOf(testReflector.getTargetDeviceType());
        final TwampReflectorMgr twampReflectorMgr = twampReflectorMgrFactory.get(targetDeviceType);
        try {
            twampReflectorMgr.deployReflector(newTestReflector, EnumDeployType.CREATE, new OperResultHandler() {
                @Override
                public void handle(com.huawei.sqm.common.OperationResult result) {
                    opRst.setMsg(result.getMsg());
                    if (!result.isSuccess()) {
                        opRst.setSuccess(false);
                        // 部署失败时将反射器状态置为error，已由其他系统部署成功的除外
                        com.huawei.sqm.network.test.TwampTestReflector newReflector = dao.findById(com.huawei.sqm.network.test.TwampTestReflector.class, newTestReflector.getId());
                        // A reflector that is missing, or whose status is
                        // PTN69OtherSystemsSuccess, is left as stored. Otherwise its status
                        // becomes error and the failure details are written from the result.
                        if (newReflector == null || "PTN69OtherSystemsSuccess".equals(newReflector.getDeployStatus())) {
                            LOGGER.error("query ptn cross Reflector null. reflectorid={} or PTN69OtherSystemsSuccess", testReflector.getId());
                            return;
                        }
                        newReflector.setDeployStatus("error");
                        newReflector.modifyDetailInfo(result);
                        dao.updateById(newReflector);
                    }
                }
            });
        } finally {
            // Runs even if deployReflector throws. The new reflector's ID is returned in args on
            // success, and also on failure whenever ownerId is non-empty. A failed call with no
            // ownerId returns no args.
            if (opRst.getSuccess() || StringUtils.isNotEmpty(ownerId)) {
                List<String> idList = new ArrayList<>(0);
                idList.add(String.valueOf(newTestReflector.getId()));
                opRst.setArgs(idList);
            }
        }
        return opRst;
    }

    @Override
    public OperationResult delPtnReflector(HttpContext context, String idList) {
        OperationResult opRst = new OperationResult();
        opRst.setSuccess(true);
        if (StringUtils.isEmpty(idList)) {
            LOGGER.error("invalid params idList {}", idList);
            opRst.setSuccess(false);
            return opRst;
        }
        // idList is a JSON array of integers such as [3,7]. A null or empty string, or an empty
        // array, gives a failed result before anything is deleted.
        List<Integer> delList = JsonUtil.fromJson(idList, "{0}<{1}>", List.class, Integer.class);
        if (CollectionUtils.isEmpty(delList)) {
            LOGGER.error("invalid params idList {}", idList);
            opRst.setSuccess(false);
            return opRst;
        }
        // IDs that are not found are logged and skipped, and the handler only logs delete
        // failures, so the result stays successful once the list parses.
        for (int i : delList) {
            // Widens each int to long for the findById key.
            long id = i;
            com.huawei.sqm.network.test.TwampTestReflector reflector = dao.findById(com.huawei.sqm.network.test.TwampTestReflector.class, id);
            if (null == reflector) {
                LOGGER.error("can not find reflector by id, {}", id);
                continue;
            }
            EnumTargetDeviceType targetDeviceType = EnumTargetDeviceType.valueOf(reflector.getTargetDeviceType());
            final TwampReflectorMgr twampReflectorMgr = twampReflectorMgrFactory.get(targetDeviceType);
            twampReflectorMgr.deployReflector(reflector, EnumDeployType.DELETE, new ReflectorMgrOperResultHandler(reflector));
        }
        return opRst;
    }

    @Override
    public List<TwampTestReflector> getPtnReflectorsByIds(HttpContext httpContext, String ownerId, String idList) {
        Long[] ids = JsonUtil.fromJson(idList, Long[].class);
        List<com.huawei.sqm.network.test.TwampTestReflector> reflectors = null;
        // A null ownerId reads by IDs only; any other value, including an empty string, also
        // filters on ownerId.
        if (null != ownerId) {
            reflectors = dao.findByCriteria(com.huawei.sqm.network.test.TwampTestReflector.class, Restrictions.equal("ownerId", ownerId),
                    Restrictions.inCriterion("id", Arrays.asList(ids)));
        } else {
            reflectors = dao.findByCriteria(com.huawei.sqm.network.test.TwampTestReflector.class, Restrictions.inCriterion("id", Arrays.asList(ids)));
        }
        // A JSON round-trip turns the entities into the request-facing TwampTestReflector model.
        return JsonUtil.fromJson(JsonUtil.toJson(reflectors), "{0}<{1}>", List.class, TwampTestReflector.class);
    }

    /**
     * Delete-time handler that keeps the reflector only to log it with a failed result; success is
     * ignored.
     */
    private static class ReflectorMgrOperResultHandler implements OperResultHandler {
        private final com.huawei.sqm.network.test.TwampTestReflector reflector;

        @Override
        public void handle(com.huawei.sqm.common.OperationResult result) {
            if (!result.isSuccess()) {
                LOGGER.error("delPtnReflector failed. result={},{}", result, reflector);
            }
        }

        ReflectorMgrOperResultHandler(com.huawei.sqm.network.test.TwampTestReflector reflector) {
            this.reflector = reflector;
        }
    }
}
