/*
 * Turns simplest-north Y.1731 testcase input into batched Y.1731 test creation requests, and
 * starts, stops and deletes stored Y.1731 tests. batchCreate splits the input by service type. For
 * each group, create looks up service and interface inventory, builds one Y1731TestReq holding a
 * VPNInstance per testcase, and sends it through the website delegate. Start and stop call the
 * superclass first. Delete removes DAO rows and inventory directly. Each of the three then queues
 * deploy or undeploy on a shared five-thread executor and writes a localized operation log.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseOperateInput;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.util.NeInvUtils;
import com.syberel.ifit.config.service.ObjectQueryService;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.Y1731Testcase;
import com.syberel.sqmipranservice.model.Y1731TestcaseServiceOamParam;
import com.syberel.sqmipranwebsite.delegate.Y1731TestMgrWebsiteDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.VPNInstance;
import com.syberel.sqmipranservice.model.Y1731TestReq;
import com.syberel.y1731.dao.TestCaseDao;
import com.syberel.y1731.deploy.impl.Y1731TestDeployer;
import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.TestCaseOperation;
import com.syberel.y1731.util.CommonUtil;
import com.syberel.y1731.util.InventoryAdaptorUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public class SimplestY1731TestProcessor extends SimplestTestcaseProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(SimplestY1731TestProcessor.class);

    /**
     * 业务类型，EVPNService代表L2EVPN
     * PWE3Service代表L2VPN
     */
    private static final String RES_EVPNSERVICE_PROMPT = "EVPNService";

    private static final String RES_PWE3SERVICE_PROMPT = "PWE3Service";

    /**
     * IPInterface属性，接口所属网元的网元id
     */
    private static final String DEV_ID_PROMPT = "devID";

    /**
     * IPInterface查询的属性列表
     */
    private static final String IPINTERFACE_ATTRS_PROMPT = "uuid,showName,devID,commonuuid";

    /**
     * Resource key for the operation log's source name, resolved in writeOperateLog with the
     * request locale.
     */
    private static final String SOURCE_KEY = "com.syberel.app.y1731.srcTest";

    /**
     * Resource key for the operation log's operation name; the per-action detail key is passed in
     * separately.
     */
    private static final String OPERATE_KEY = "com.syberel.app.y1731.optTest";

    private static final String SHOW_NAME = "showName";

    /**
     * 北向测试设置的测试周期
     */
    private static final int PERIOD = 300;

    private static final int CORE_SIZE = 5;

    /**
     * Static pool shared by every instance; queued deploy and undeploy tasks run after the calling
     * batch method has already returned.
     */
    private static final Executor DEPLOY_TESTCASE_EXECUTOR = SQMExecutors.newFixedThreadPool(CORE_SIZE,
            "deployTestCase");

    @Autowired
    private Y1731TestMgrWebsiteDelegate y1731TestMgrWebsiteDelegate;

    @Autowired
    private TestCaseDao testCaseDao;

    @Autowired
    private Y1731TestDeployer y1731TestDeployer;

    @Autowired
    @Lazy
    private ObjectQueryService objectQueryService;

    /**
     * Builds a query with fixed app, solution, feature and domain values and combines all filter
     * expressions with AND. Only page 1 with size 100 is requested, so items past the first 100
     * matches are not read.
     */
    private static ObjectQueryResp queryData(String queryObj, List<String> propertyNames,
        List<FilterExpression> filterExpressions, ObjectQueryService objectQueryService) {
        ObjectQueryReq req = new ObjectQueryReq();
        req.setApp("5GIDN");
        req.setSolution("MobileCarrier");
        req.setFeature("SRV6");
        req.setDomainType("ip");
        req.setQueryObj(queryObj);
        PageCondition pageCondition = new PageCondition();
        pageCondition.setIndex(1);
        pageCondition.setSize(100);
        req.setPage(pageCondition);
        req.setPropertyNames(propertyNames);

        InventoryFilter inventoryFilter = new InventoryFilter();
        inventoryFilter.setOp(InventoryFilter.OpEnum.AND);
        inventoryFilter.setFilterExpressions(filterExpressions);

        req.setInventoryFilter(inventoryFilter);

        return objectQueryService.queryObjects(req);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a string that is not a constant name of
     * EnumTestStatus, and NullPointerException for null.
     */
    @Override
    String getStatusName(String dbStatus) {
        return EnumTestStatus.valueOf(dbStatus).name();
    }

    /**
     * Testcases whose service type is neither EVPNService nor PWE3Service are dropped. Each type
     * yields at most one create call, EVPN first. For example, 3 EVPN and 2 PWE3 testcases give
     * two calls with lists of 3 and 2.
     */
    @Override
    public void batchCreate(HttpContext context, TestcaseOperateInput testcaseInput) {
        Arrays.asList(RES_EVPNSERVICE_PROMPT, RES_PWE3SERVICE_PROMPT).stream().forEach(business -> {
            List<Y1731Testcase> list = testcaseInput.getY1731Testcases().stream()
                    .filter(testcase -> business.equals(testcase.getServiceOamParam().getServiceType()))
                    .collect(Collectors.toList());

            if (CollectionUtils.isNotEmpty(list)) {
                create(context, business, list);
            }
        });
    }

    /**
     * The business value picks both the request instance type (EVPN_VPWS or L2VPN_VLL) and the
     * inventory type name (L2EVPN or L2VPN). Every test gets a 300-second period, 1-second packet
     * interval and all 802.1 priorities.
     */
    private void create(HttpContext context, String business, List<Y1731Testcase> testcases) {
        Y1731TestReq req = new Y1731TestReq();
        req.setOwnerApp("VPN_Analysis");
        req.setInstanceType(RES_EVPNSERVICE_PROMPT.equals(business) ? Y1731TestReq.InstanceTypeEnum.EVPN_VPWS
                : Y1731TestReq.InstanceTypeEnum.L2VPN_VLL);
        req.setPeriod(PERIOD);
        req.setSendPkgInterval(Y1731TestReq.SendPkgIntervalEnum.INTERVAL1S);
        req.setY8021Priority(Y1731TestReq.Y8021PriorityEnum.ALL);

        // Both inventory maps are built once for the whole group before the loop, so each
        // interface or service is queried once rather than per testcase.
        Map<String, Map<String, Object>> ifInvs = queryIfInvs(testcases);
        Map<String, Map<String, Object>> serviceInvs = queryServiceInvs(
                RES_EVPNSERVICE_PROMPT.equals(business) ? "L2EVPN" : "L2VPN", testcases);

        // Each testcase is resolved through the maps by its serviceId and its source and sink
        // interface ids. For example, VPN name "vpnA" with interface show names "GE0/1" and
        // "GE0/2" gives the Y1731 name "vpnA-GE0/1-GE0/2".
        testcases.stream().forEach(vpn -> {
            VPNInstance vpnInstance = new VPNInstance();
            vpnInstance.setNickName(vpn.getAliasName());
            vpnInstance.setSimplestNorthTestcaseId(vpn.getTestcaseId());
            vpnInstance
                    .setVpnUuid(serviceInvs.get(vpn.getServiceOamParam().getServiceId()).get("res_ins_id").toString());
            String vpnName = serviceInvs.get(vpn.getServiceOamParam().getServiceId()).get("name").toString();
            vpnInstance.setVpnName(vpnName);
            vpnInstance.setY1731Name(vpnName + "-"
                    + ifInvs.get(vpn.getSourceEndpoint1731().getInterfaceId()).get(SHOW_NAME).toString() + "-"
                    + ifInvs.get(vpn.getSinkEndpoint1731().getInterfaceId()).get(SHOW_NAME).toString());
            vpnInstance.setSrcDevUuid(ifInvs.get(vpn.getSourceEndpoint1731().getInterfaceId()).get(DEV_ID_PROMPT).toString());
            vpnInstance
                    .setSrcIfUuid(ifInvs.get(vpn.getSourceEndpoint1731().getInterfaceId()).get("uuid").toString());
            vpnInstance.setSinkDevUuid(ifInvs.get(vpn.getSinkEndpoint1731().getInterfaceId()).get(DEV_ID_PROMPT).toString());
            vpnInstance
                    .setSinkIfUuid(ifInvs.get(vpn.getSinkEndpoint1731().getInterfaceId()).get("uuid").toString());
            req.getVpns().add(vpnInstance);
        });

        // The full request is serialized into the log at warn level before sending.
        LOG.warn("[Simplest]begin batchCreate y1731. Y1731TestReq is {}.", JsonUtil.toJson(req));
        try {
            OperationResult op = y1731TestMgrWebsiteDelegate.batchCreate1731Test(context, req);
            LOG.warn("[Simplest]End batchCreate y1731. OperationResult is {}.", JsonUtil.toJson(op));
        } catch (ServiceException e) {
            LOG.error("batchCreate1731Test ServiceException", e);
        }
    }

    /**
     * Service ids are made distinct and queried in chunks of 100. For example, 250 ids give
     * sublists [0,100), [100,200) and [200,250). The result is keyed by the item's rssuuid, which
     * matches the serviceId lookup in create.
     */
    private Map<String, Map<String, Object>> queryServiceInvs(String business, List<Y1731Testcase> testcases) {
        List<String> serviceCommonUuids =
                testcases.stream().map(Y1731Testcase::getServiceOamParam).map(Y1731TestcaseServiceOamParam::getServiceId)
                        .distinct().collect(Collectors.toList());
        Map<String, Map<String, Object>> serviceInvs = new HashMap<>();
        for (int from = 0; from < serviceCommonUuids.size(); from += 100) {
            FilterExpression filterExpression = new FilterExpression();
            filterExpression.setPropertyName("Service.rssuuid");
            filterExpression.setInData(serviceCommonUuids.subList(from, Math.min(from + 100, serviceCommonUuids.size())));
            filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);

            FilterExpression filterExpression1 = new FilterExpression();
            filterExpression1.setPropertyName("Service.typename");
            filterExpression1.setValue(business);
            filterExpression1.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);

            ObjectQueryResp queryResp = queryData("Inventory.Service",
                    Arrays.asList("name",
                                    "typename",
                                    "networktype",
                                    "res_ins_id",
                                    "rssuuid"),
                    Arrays.asList(filterExpression, filterExpression1),
                    objectQueryService);
            // A failed status or an empty item list in any chunk returns an empty map, dropping
            // results already gathered from earlier chunks.
            if (queryResp.getStatus().equals(ObjectQueryResp.StatusEnum.SUCCESS)  && !org.springframework.util.CollectionUtils.isEmpty(queryResp.getItems())) {
                // String.valueOf turns a missing rssuuid into the key "null". If two items share
                // an rssuuid, the later one wins through the merge function.
                serviceInvs.putAll((Map) queryResp.getItems().stream().collect(Collectors.toMap(
                        itemResMap -> String.valueOf(itemResMap.get("rssuuid")),
                        itemResMap -> itemResMap,
                        (v1, v2) -> v2)));
            } else {
                LOG.error("failed to getServiceDataByRssUuid for serviceIds : {} ! Error msg : {}",
                        JsonUtil.toJson(serviceCommonUuids),
                        queryResp.getErrMsg());
                return Collections.emptyMap();
            }
        }
        return serviceInvs;
    }

    /**
     * Source and sink interface ids go into one set, so an interface shared by several testcases
     * is queried once. The result is keyed by commonuuid, which create reads by interface id.
     */
    private Map<String, Map<String, Object>> queryIfInvs(List<Y1731Testcase> testcases) {
        Set<String> ifCommonUuids = testcases.stream()
                .flatMap(testcase -> Arrays
                        .stream(new String[] {testcase.getSourceEndpoint1731().getInterfaceId(),
                                testcase.getSinkEndpoint1731().getInterfaceId()}))
                .collect(Collectors.toSet());

        Map<String, Object> filterMap = new HashMap<>(1);
        // An empty id set is replaced by a one-element list holding the string "null", so the
        // inventory filter always carries a value.
        filterMap.put("commonuuid", CollectionUtils.isEmpty(ifCommonUuids)
                ? Collections.singletonList("null")
                : ifCommonUuids);
        return NeInvUtils.getInvsByKeyPromptWithException("IPInterface",
                filterMap,
                IPINTERFACE_ATTRS_PROMPT,
                "commonuuid");
    }

    /**
     * Tests are loaded on the calling thread after the superclass update. The user info from the
     * context is copied to the worker thread's thread-local before deploy runs. The operation log
     * is written with success true as soon as the task is queued, not when deploy finishes.
     */
    @Override
    void batchStart(HttpContext context, Set<Long> idSet) {
        super.batchStart(context, idSet);
        List<EvpnY1731Test> y1731Tests = testCaseDao.getY1731Tests(idSet.stream().collect(Collectors.toList()));
        DEPLOY_TESTCASE_EXECUTOR.execute(() -> {
            CommonUtil.setUserInfo2ThreadLocal(context);
            y1731TestDeployer.deploy(y1731Tests);
        });

        writeOperateLog(context, "com.syberel.app.y1731.start");
    }

    @Override
    void batchStop(HttpContext context, Set<Long> idSet) {
        super.batchStop(context, idSet);

        // Tests are fetched before the task is queued, so undeploy works on a snapshot taken at
        // call time.
        List<EvpnY1731Test> y1731Tests = testCaseDao.getY1731Tests(idSet.stream().collect(Collectors.toList()));
        DEPLOY_TESTCASE_EXECUTOR.execute(() -> y1731TestDeployer.undeploy(y1731Tests, TestCaseOperation.STOP));

        writeOperateLog(context, "com.syberel.app.y1731.stop");
    }

    /**
     * Order matters here. The tests are loaded first, then their rows and inventory entries are
     * removed, then the VPN rows by the input ids. The undeploy task uses the objects loaded
     * before deletion, so it still has the test data after the rows are gone.
     */
    @Override
    void batchDelete(HttpContext context, Set<Long> idSet) {
        LOG.warn("batchDelete: {}.", JsonUtil.toJson(idSet));
        List<Long> ids = idSet.stream().collect(Collectors.toList());
        List<EvpnY1731Test> y1731Tests = testCaseDao.getY1731Tests(ids);
        // Test rows are deleted by the ids of the loaded tests, while deleteVpn below uses the raw
        // input ids, including any that matched no test.
        testCaseDao.delY1731Tests(y1731Tests.stream().map(EvpnY1731Test::getId).collect(Collectors.toList()));
        InventoryAdaptorUtil.delete(y1731Tests);
        testCaseDao.deleteVpn(ids);

        DEPLOY_TESTCASE_EXECUTOR
                .execute(() -> y1731TestDeployer.undeploy(y1731Tests, TestCaseOperation.DELETE));

        writeOperateLog(context, "com.syberel.app.y1731.delete");
    }

    /**
     * The source, operation and detail messages are all resolved in the request's locale and
     * written as a successful operation.
     */
    private void writeOperateLog(HttpContext context, String operateKey) {
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage(SOURCE_KEY, loc);
        String operationName = ResourceUtil.getMessage(OPERATE_KEY, loc);
        OperLogUtils.writeLog(context, true, operationName, sourceName, ResourceUtil.getMessage(operateKey, loc));
    }
}
