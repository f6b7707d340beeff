/*
 * Handles batch creation, status lookup and batch deletion of iFit monitoring testcases against
 * two monitor tables, TBL_IFIT_MONITOR and TBL_NODEB_FLOW_MONITOR_IFC. batchCreate keeps only
 * testcase IDs found in neither table and not repeated in the input, then createIfitInstance
 * resolves interfaces, their nodes and services through inventory queries. It enables global iFit
 * configuration on IP nodes that lack it, polls until they report success or a timeout passes, and
 * sends one configuration request per domain, ip first and then ptn. queryStatus turns stored
 * deployment states into testcase statuses and marks IDs found in neither table as notfound.
 * Deletion is handed to SimplestIfitConfigUtil for both tables.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.dao.SimplestTestcaseMapper;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseOperateInput;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestIfitConfigUtil;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestIfitReqUtil;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestQueryUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodebFlowMonitorIfcDao;
import com.syberel.ifit.config.service.impl.IfitConfigurationServiceImpl;
import com.syberel.ifit.config.service.impl.IfitGlobalEnableServiceImpl;
import com.syberel.ifit.config.service.parse.InvQueryParse;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.impl.FullVpnMonitoringListServiceImpl;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.GlobalConfiguration;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.IfitExtentionObject;
import com.syberel.sqmipranservice.model.IfitTestcase;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateRequest;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateResponse;
import com.syberel.sqmipranservice.model.TestcaseStatusObject;
import com.syberel.sqmipranwebsite.impl.LocatorSearchServiceDelegateImpl;
import com.syberel.sqmipranwebsite.model.Locator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Simplest ifit测试实例处理器
 *
 */
public class SimplestIfitTestProcessor extends SimplestTestcaseProcessor {
    private static final Logger LOG = OssLogFactory.getLogger(SimplestIfitTestProcessor.class);

    /**
     * Property key of a resource's rssuuid; node rssuuids read with it feed the VRF/EVPL lookup
     * and the config item id.
     */
    private static final String RSSUUID = "rssuuid";

    private static final String NAME = "name";

    private static final String SERVICE_TYPE_NAME = "typeName";

    /**
     * Interface property holding the rssuuid of the owning node; it links each interface entry to
     * its entry in nodeMap.
     */
    private static final String MOBILECARRIER_NODERESID = "mobilecarrier_noderesid";

    private static final String NODE_MANAGEMENT_IP = "managementIp";

    private static final String NODE_DETAIL_DEVICE_SUBTYPE = "detailDeviceSubType";

    private static final String NODE_ID = "nodeId";

    /**
     * Column of the monitor table rows; its value is upper-cased and looked up in STATUS_MAP.
     */
    private static final String STATUS = "STATUS";

    /**
     * queryNodeIsEnabled treats a node as enabled only when its first returned deploy state equals
     * this value.
     */
    private static final String DEPLOY_STATE_SUCCESS = "SUCCESS";

    private static final String QUERY_TYPE_SERVICE = "Inventory.Service";

    private static final String QUERY_TYPE_INTERFACE = "Inventory.Interface";

    private static final String QUERY_TYPE_NODE = "Inventory.Node";

    /**
     * For L2EVPN services convertToDoConfigItem uses the EVPL query type; for every other service
     * type it uses the VRF type.
     */
    private static final String QUERY_TYPE_VRF = "Inventory.Vrf";

    private static final String QUERY_TYPE_EVPL = "Inventory.Evpl";

    /**
     * The service name and typeName read from these results become vpnName and vpnType and decide
     * between the VRF and EVPL lookup.
     */
    private static final List<String> QUERY_PROPERTY_SERVICE =
            Arrays.asList(RSSUUID, "res_ins_id", NAME, SERVICE_TYPE_NAME);

    private static final List<String> QUERY_PROPERTY_INTERFACE =
            Arrays.asList(RSSUUID, "res_ins_id", NAME, MOBILECARRIER_NODERESID, "MobileCarrier_domainType");

    /**
     * res_ins_id is the node ID used in enable checks and failed-node lists;
     * MobileCarrier_domainType decides the node's domain, and an empty value counts as ip.
     */
    private static final List<String> QUERY_PROPERTY_NODE =
            Arrays.asList(RSSUUID, "res_ins_id", NODE_MANAGEMENT_IP, NODE_DETAIL_DEVICE_SUBTYPE, "MobileCarrier_domainType");

    /**
     * createIfitInstance walks these domains in this order and builds one request per domain.
     */
    private static final List<String> DOMAIN_LIST = Arrays.asList("ip", "ptn");

    /**
     * Filter property names that the rssuuid lists are matched against in the inventory queries.
     */
    private static final String QUERY_FILTER_SERVICE = "Service.rssuuid";

    private static final String QUERY_FILTER_INTERFACE = "Interface.rssuuid";

    private static final String QUERY_FILTER_NODE = "Node.rssuuid";

    /**
     * waitForEnableNode checks this limit before each sleep. Waiting can therefore run past 30 s
     * by up to one sleep plus the time the queries take.
     */
    private static final int GLOBAL_ENABLE_TIMEOUT_MILLIS = 30000;

    private static final int GLOBAL_ENABLE_SLEEP_TIME_MILLIS = 5000;

    /**
     * Keys are deployment state values. A STATUS value absent from this map leaves the testcase
     * status null in queryStatus.
     */
    private static final Map<String, TestcaseStatusObject.TestcaseStatusEnum> STATUS_MAP = new HashMap<>(10);

    /**
     * Turns the requested address family into the string sent in the request. An address family
     * with no entry, null included, gives a null addressFamily.
     */
    private static final Map<IfitExtentionObject.AddressFamilyEnum, String> ADDRESS_FAMILY_MAP = new HashMap<>(2);

    /**
     * Key in the param map under which createIfitInstance stores the current domain for
     * convertToDoIfitConfigReq.
     */
    private static final String DOMAIN_TYPE ="domainType";
    static {
        // Deployment SUCCESS, RUNNING and DELETING mean the test is running, DELETE_SUCCESS means
        // stopped, and every other state, including PARTIAL_SUCCESS and UNKNOWN, is reported as
        // failed.
        STATUS_MAP.put(DeployStepStateEnum.RUNNING.getValue(), TestcaseStatusObject.TestcaseStatusEnum.running);
        STATUS_MAP.put(DeployStepStateEnum.SUCCESS.getValue(), TestcaseStatusObject.TestcaseStatusEnum.running);
        STATUS_MAP.put(DeployStepStateEnum.PARTIAL_SUCCESS.getValue(), TestcaseStatusObject.TestcaseStatusEnum.failed);
        STATUS_MAP.put(DeployStepStateEnum.FAILURE.getValue(), TestcaseStatusObject.TestcaseStatusEnum.failed);
        STATUS_MAP.put(DeployStepStateEnum.UNDEPLOYED.getValue(), TestcaseStatusObject.TestcaseStatusEnum.failed);
        STATUS_MAP.put(DeployStepStateEnum.DELETING.getValue(), TestcaseStatusObject.TestcaseStatusEnum.running);
        STATUS_MAP.put(DeployStepStateEnum.DELETE_FAILURE.getValue(), TestcaseStatusObject.TestcaseStatusEnum.failed);
        STATUS_MAP.put(DeployStepStateEnum.DELETE_SUCCESS.getValue(), TestcaseStatusObject.TestcaseStatusEnum.stopped);
        STATUS_MAP.put(DeployStepStateEnum.NOTALLOW_DELETE.getValue(), TestcaseStatusObject.TestcaseStatusEnum.failed);
        STATUS_MAP.put(DeployStepStateEnum.UNKNOWN.getValue(), TestcaseStatusObject.TestcaseStatusEnum.failed);

        // Only these two families have entries.
        ADDRESS_FAMILY_MAP.put(IfitExtentionObject.AddressFamilyEnum.ipv4, "IPv4");
        ADDRESS_FAMILY_MAP.put(IfitExtentionObject.AddressFamilyEnum.ipv6, "IPv6");
    }

    /**
     * Answers the per-node global enable query in queryNodeIsEnabled.
     */
    @Autowired
    private IfitGlobalEnableServiceImpl ifitGlobalEnableServiceImpl;

    /**
     * Sends both the global enable requests and the per-domain testcase requests, and is handed to
     * both deletion helpers.
     */
    @Autowired
    private IfitConfigurationServiceImpl ifitConfigurationServiceImpl;
    /**
     * Used only by the SRv6 deletion path.
     */
    @Autowired
    private FullVpnMonitoringListServiceImpl fullVpnMonitoringListServiceImpl;
    /**
     * Supplies SimplestTestcaseMapper for reading both monitor tables.
     */
    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * Travels inside the param map to SimplestQueryUtil and is also used directly for the VRF/EVPL
     * name lookup.
     */
    @Autowired
    private InvQueryParse invQueryParse;

    /**
     * Used to find the destination node's locator for an IP config item.
     */
    @Autowired
    private LocatorSearchServiceDelegateImpl locatorSearchServiceDelegateImpl;

    /**
     * Used only by the PTN NodeB deletion path.
     */
    @Autowired
    private NodebFlowMonitorIfcDao nodebFlowMonitorIfcDao;

    /**
     * Used to ask which PTN nodes have IFIT disabled.
     */
    @Autowired
    private NodeCfgStateDao nodeCfgStateDao;

    @Override
    public void batchCreate(HttpContext context, TestcaseOperateInput testcaseInput) {
        // Holds every input testcase ID at first, so that each table is checked with a single
        // query.
        Set<String> northIdSet = new HashSet<>();
        Optional.ofNullable(testcaseInput.getIfitTestcases()).ifPresent(list -> list.forEach(vpn -> northIdSet.add(vpn.getTestcaseId())));
        // The returned list is mutable, which lets the NodeB matches be appended to it.
        List<String> existNorthId = querySrv6NorthIdExist(northIdSet);
        existNorthId.addAll(queryNodebNorthIdExist(northIdSet));

        // From here the set records the IDs accepted in the loop below, so only the first
        // occurrence of a repeated ID is processed.
        northIdSet.clear();

        Set<String> serviceRssuuidSet = new HashSet<>(); // 遍历保存获取service的Rssuuid
        Set<String> interfaceRssuuidSet = new HashSet<>(); // 遍历保存获取interface的Rssuuid
        Optional.ofNullable(testcaseInput.getIfitTestcases()).ifPresent(list -> list.forEach(vpn -> {
            // Example: input IDs A, B, A with B already stored means the first A is accepted, B is
            // skipped as existing, and the second A is skipped as already accepted.
            String testcaseId = vpn.getTestcaseId();
            if (!existNorthId.contains(testcaseId) && !northIdSet.contains(testcaseId)) { // 不存在的北向实例id，需要新增
                if (vpn.getServiceOamParam() != null) {
                    serviceRssuuidSet.add(vpn.getServiceOamParam().getServiceId());
                }
                if (null != vpn.getSourceEndpointIfit()) {
                    interfaceRssuuidSet.add(vpn.getSourceEndpointIfit().getInterfaceId());
                }
                if (null != vpn.getSinkEndpointIfit()) {
                    interfaceRssuuidSet.add(vpn.getSinkEndpointIfit().getInterfaceId());
                }

                northIdSet.add(testcaseId);
            }
        }));

        // Only the interface set decides whether to go on. New testcases without any endpoint stop
        // here, while an empty service set still proceeds.
        if (interfaceRssuuidSet.isEmpty()) {
            LOG.error("interfaceRssuuidSet is empty");
            return;
        }

        createIfitInstance(context, interfaceRssuuidSet, serviceRssuuidSet, testcaseInput);
    }

    /**
     * 创建iFit实例
     *
     * @param context HTTP Context
     * @param interfaceRssuuidSet 物理接口资源类型ID集合
     * @param serviceRssuuidSet 虚拟专用网资源类型ID集合
     * @param testcaseInput 测试实例输入
     */
    public void createIfitInstance(HttpContext context, Set<String> interfaceRssuuidSet, Set<String> serviceRssuuidSet, TestcaseOperateInput testcaseInput) {
        // The steps keep a fixed order: interfaces, their nodes, the global enable, a recheck,
        // services, then one request per domain. An AnlyServiceException caught here is logged and
        // ends the call without being rethrown.
        try {
            Map<String, Object> param = new HashMap<>(); // 存放查询与构造请求所需的参数
            // The param map first carries only invQueryParse for the queries. The testcase input
            // and the current domain are added later for the request builder.
            param.put("invQueryParse", invQueryParse);

            Map<String, Map<String, String>> interfaceMap =
                    SimplestQueryUtil.getInfoByFilter(new ArrayList<>(interfaceRssuuidSet), QUERY_TYPE_INTERFACE, QUERY_PROPERTY_INTERFACE, QUERY_FILTER_INTERFACE, param);

            // A set, so several interfaces on the same node cause that node to be queried only
            // once.
            Set<String> nodeRssuuidSet = new HashSet<>(); // 保存接口关联NodeId集合
            for (Map<String, String> map : interfaceMap.values()) {
                nodeRssuuidSet.add(map.get(MOBILECARRIER_NODERESID));
            }

            Map<String, Map<String, String>> nodeMap = SimplestQueryUtil.getInfoByFilter(new ArrayList<>(nodeRssuuidSet), QUERY_TYPE_NODE, QUERY_PROPERTY_NODE, QUERY_FILTER_NODE,
                    param);

            Map<String, List<String>> domainToEnableNodeIdMap = queryToEnableNodeId(nodeMap); // 查询需要开启全局配置的网元集合
            for (Map.Entry<String, List<String>> entry : domainToEnableNodeIdMap.entrySet()) {
                // The ptn entry is skipped, so PTN nodes reported as disabled are never enabled
                // here. Their testcases are only excluded through the second query just below.
                if (CollectionUtils.isNotEmpty(entry.getValue()) && (!entry.getKey().equalsIgnoreCase("ptn"))) {
                    enableNodeById(context, entry.getValue(), nodeMap, entry.getKey());
                }
            }

            // 已检测未开启全局配置完成的网元
            Map<String, List<String>> failedDomainNodeIdMap = queryToEnableNodeId(nodeMap);
            // The failed-node map computed just above comes after the enable attempt. IP nodes
            // still not enabled after the wait, and disabled PTN nodes, therefore have their
            // testcases left out of the requests.
            Map<String, Map<String, String>> serviceMap =
                    SimplestQueryUtil.getInfoByFilter(new ArrayList<>(serviceRssuuidSet), QUERY_TYPE_SERVICE, QUERY_PROPERTY_SERVICE, QUERY_FILTER_SERVICE, param);

            // Without this entry convertToDoIfitConfigReq returns a request with no config items
            // set.
            param.put("testcaseInput", testcaseInput);

            // IP域下发, PTN域下发
            for (String domain : DOMAIN_LIST) {
                // Overwritten on each pass, so the request builder sees ip on the first pass and
                // ptn on the second.
                param.put("domainType", domain);
                IfitConfigReq ifitConfigReq =
                        convertToDoIfitConfigReq(serviceMap, SimplestIfitReqUtil.filterMapByDomain(nodeMap, domain),
                                SimplestIfitReqUtil.filterMapByDomain(interfaceMap, domain),
                                failedDomainNodeIdMap.getOrDefault(domain, new ArrayList<>()), param);

                LOG.warn("NBI request: {}", JsonUtil.toJsonString(ifitConfigReq));

                // A domain with no usable testcases sends nothing.
                if (CollectionUtils.isEmpty(ifitConfigReq.getConfigItems())) {
                    continue;
                }

                // The response is only logged. Its content does not stop the next domain from
                // being sent.
                IfitConfigResp ifitConfigResp = ifitConfigurationServiceImpl.doConfig(context, ifitConfigReq);
                LOG.warn("Result of NBI request: {}", JsonUtil.toJsonString(ifitConfigResp));
            }
        } catch (AnlyServiceException e) {
            LOG.error("Failed to query the information of service/interface/node: ", e);
        }
    }

    /**
     * Reads the ID column of the TBL_IFIT_MONITOR rows whose IDs are among the given testcase IDs.
     */
    private List<String> querySrv6NorthIdExist(Set<String> simpleTestcaseIds) {
        List<Map<String, String>> testcases =
                myBatisDao.getMapper(SimplestTestcaseMapper.class).getIfitTestcasesBySimpleTestcaseIds("TBL_IFIT_MONITOR", simpleTestcaseIds);
        List<String> existNorthIds = new ArrayList<>(testcases.size());
        Optional.ofNullable(testcases).ifPresent(list ->
                list.stream().forEach(map -> {
                    String simplestTestcaseId = map.get("ID");
                    existNorthIds.add(simplestTestcaseId);
                }));

        return existNorthIds;
    }

    /**
     * Does the same lookup against TBL_NODEB_FLOW_MONITOR_IFC, where the testcase ID sits in the
     * TESTID column.
     */
    private List<String> queryNodebNorthIdExist(Set<String> simpleTestcaseIds) {
        List<Map<String, String>> testcases =
                myBatisDao.getMapper(SimplestTestcaseMapper.class).getNodebIfitTestcasesByTestIds("TBL_NODEB_FLOW_MONITOR_IFC", simpleTestcaseIds);
        List<String> existNorthIds = new ArrayList<>(testcases.size());
        Optional.ofNullable(testcases).ifPresent(list -> list.stream().forEach(map -> {
            String simplestTestcaseId = map.get("TESTID");
            existNorthIds.add(simplestTestcaseId);
        }));

        LOG.warn("queryNodebNorthIdExist result: {}", JsonUtil.toJson(existNorthIds));

        return existNorthIds;
    }

    /**
     * Adds one status for every matching row in the given table and in the NodeB table, then one
     * notfound entry for each requested ID matched in neither. An ID with rows in both tables gets
     * one entry per row.
     */
    @Override
    public List<TestcaseStatusObject> queryStatus(HttpContext context, String tableName, Set<String> simpleTestcaseIds) {
        LOG.error("tableName {}, simpleTestcaseIds {}.", tableName, com.utraffic.cbb.common.util.JsonUtil.toJson(simpleTestcaseIds));
        List<TestcaseStatusObject> statusList = new ArrayList<>(simpleTestcaseIds.size());
        // Empty input returns an empty list without touching the database.
        if (simpleTestcaseIds.isEmpty()) {
            return statusList;
        }

        List<Map<String, String>> testcases = myBatisDao.getMapper(SimplestTestcaseMapper.class)
                .getIfitTestcasesBySimpleTestcaseIds(tableName, simpleTestcaseIds); // 根据左向IDs 获得已经下发的北向实例信息(状态信息)
        List<String> dbIds = new ArrayList<>(testcases.size());
        Optional.ofNullable(testcases).ifPresent(list -> list.stream().forEach(map -> {
            String simplestTestcaseId = map.get("ID");
            dbIds.add(simplestTestcaseId);

            TestcaseStatusObject status = new TestcaseStatusObject();
            status.setTestcaseId(simplestTestcaseId);
            // Upper-casing with an English locale keeps the lookup independent of the default
            // locale. STATUS must be non-null, since toUpperCase is called on it directly.
            status.setTestcaseStatus(STATUS_MAP.get(map.get(STATUS).toUpperCase(Locale.ENGLISH)));
            statusList.add(status);
        }));

        // The NodeB table is queried by its fixed name, whatever tableName was passed.
        List<Map<String, String>> nodebTestcases = myBatisDao.getMapper(SimplestTestcaseMapper.class)
                .getNodebIfitTestcasesByTestIds("TBL_NODEB_FLOW_MONITOR_IFC", simpleTestcaseIds); // 根据左向IDs 获得已经下发的北向实例信息(状态信息)
        Optional.ofNullable(nodebTestcases).ifPresent(list -> list.stream().forEach(map -> {
            String simplestTestcaseId = map.get("TESTID");
            dbIds.add(simplestTestcaseId);

            TestcaseStatusObject status = new TestcaseStatusObject();
            status.setTestcaseId(simplestTestcaseId);
            status.setTestcaseStatus(STATUS_MAP.get(map.get(STATUS).toUpperCase(Locale.ENGLISH)));
            statusList.add(status);
        }));

        // 北向iFit监控实例状态总表中，查不到的左向ID设置为NOTFOUND
        simpleTestcaseIds.stream().filter(simpleTestcaseId -> !dbIds.contains(simpleTestcaseId)).forEach(id -> {
            TestcaseStatusObject status = new TestcaseStatusObject();
            status.setTestcaseId(id);
            status.setTestcaseStatus(TestcaseStatusObject.TestcaseStatusEnum.notfound);
            statusList.add(status);
        });

        LOG.warn("queryStatus output is: {}.", com.utraffic.cbb.common.util.JsonUtil.toJson(statusList));
        return statusList;
    }

    /**
     * Both deletion paths receive the same ID set, the SRv6 list first and then the PTN NodeB
     * table.
     */
    @Override
    void batchDeleteByNorthId(HttpContext context, Set<String> idSet) {
        SimplestIfitConfigUtil.srv6BatchDeleteByNorthId(context, idSet, fullVpnMonitoringListServiceImpl,
            ifitConfigurationServiceImpl);
        SimplestIfitConfigUtil.ptnNodebBatchDelete(context, idSet, nodebFlowMonitorIfcDao, ifitConfigurationServiceImpl);
    }

    /**
     * Groups each node's res_ins_id by domain. IP nodes are checked one at a time with
     * queryNodeIsEnabled, and the ptn group is checked in one call for IFIT. The result always
     * holds an ip key with the IP nodes not yet enabled and a ptn key with what queryDisabledNodes
     * returns. Nodes of any other domain type are grouped but never checked or returned.
     */
    private Map<String, List<String>> queryToEnableNodeId(Map<String, Map<String, String>> nodeMap) {
        List<String> toEnableNodeIdList = new ArrayList<>();
        Map<String, List<String>> domainNodeIdMap = new HashMap<>();
        for (Map<String, String> map : nodeMap.values()) {
            String nodeId = map.get("res_ins_id");

            // Example: one node with an empty domain type and one with ptn give {ip:[n1],
            // ptn:[n2]}. n1 lands in the ip result only if it is not already enabled.
            String domainType = StringUtils.isEmpty(map.get("MobileCarrier_domainType"))?"ip":map.get("MobileCarrier_domainType");
            domainNodeIdMap.computeIfAbsent(domainType, value -> new ArrayList<>()).add(nodeId);
            // Each IP node costs one remote query here. Each poll in waitForEnableNode repeats
            // this for every node in nodeMap.
            if ("ip".equals(domainType) && !queryNodeIsEnabled(nodeId, domainType)) {
                toEnableNodeIdList.add(nodeId);
            }
        }

        List<String> disableNodes =
                SimplestQueryUtil.queryDisabledNodes(domainNodeIdMap.get("ptn"), "IFIT", nodeCfgStateDao);

        if (LOG.isInfoEnabled()) {
            LOG.info("Id of nodes which need to enable: {}", toEnableNodeIdList);
        }

        Map<String, List<String>> domainToEnableNodeIdMap = new HashMap<>();
        domainToEnableNodeIdMap.put("ip", toEnableNodeIdList);
        domainToEnableNodeIdMap.put("ptn", disableNodes);

        return domainToEnableNodeIdMap;
    }

    /**
     * 查询设备是开启全局配置
     *
     * @param nodeId 设备ID
     * @param domain 域类型
     * @return true 已开启全局配置
     */
    private boolean queryNodeIsEnabled(String nodeId, String domain) {
        String domainType = domain;
        // An empty domain falls back to ip, the same default queryToEnableNodeId applies.
        if (StringUtils.isEmpty(domainType)) {
            domainType = "ip";
        }

        // The filter holds a single nodeId EQUAL expression, so at most one node is asked about
        // per call.
        FilterExpression idExpression = new FilterExpression();
        idExpression.setPropertyName(NODE_ID);
        idExpression.setValue(nodeId);
        idExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);

        List<FilterExpression> expressions = new ArrayList<>();
        expressions.add(idExpression);

        InventoryFilter filter = new InventoryFilter();
        filter.setFilterExpressions(expressions);
        filter.setOp(InventoryFilter.OpEnum.AND);

        QueryIfitEnableStateRequest request = new QueryIfitEnableStateRequest();
        request.setInventoryFilter(filter);
        request.setCfgType(1);
        request.setDomainType(domainType);

        QueryIfitEnableStateResponse response = ifitGlobalEnableServiceImpl.queryIfitEnableState(request, null);
        // Only a successful call whose first item has deploy state SUCCESS returns true. A failed
        // call, an empty item list or any other state returns false, so the node still counts as
        // needing enable.
        if (QueryIfitEnableStateResponse.StatusEnum.SUCCESS.equals(response.getStatus())) {
            List<GlobalConfiguration> responseItems = response.getItems();
            if (!responseItems.isEmpty()) {
                GlobalConfiguration configuration = responseItems.get(0);
                return DEPLOY_STATE_SUCCESS.equals(configuration.getDeployState());
            }
        } else {
            LOG.warn("Failed to query iFit enable state {}", JsonUtil.toJson(request));
        }

        return false;
    }

    /**
     * 开启未开启全局配置的网元
     *
     * @param context HTTP Context
     * @param targetEnableNodeIdList 待开启网元ID集合
     * @param nodeMap 网元集合
     * @param domainType 域类型 在iFit操作中，当前只使用到ip域
     */
    private void enableNodeById(HttpContext context, List<String> targetEnableNodeIdList,
            Map<String, Map<String, String>> nodeMap, String domainType) {
        // Sends the enable request and then blocks in waitForEnableNode, so createIfitInstance
        // builds no testcase requests until the nodes report enabled or the wait times out.
        IfitConfigReq ifitEnableReq = SimplestIfitReqUtil.constructIfitEnableReq(targetEnableNodeIdList, domainType);
        ifitConfigurationServiceImpl.doConfig(context, ifitEnableReq);

        waitForEnableNode(targetEnableNodeIdList, nodeMap, domainType);
    }

    /**
     * 等待全局配置完成
     *
     * @param targetEnableNodeIdList 待开启网元ID集合
     * @param nodeMap 网元集合
     * @param domainType 域类型 在iFit操作中，当前只使用到ip域
     */
    private void waitForEnableNode(List<String> targetEnableNodeIdList, Map<String, Map<String, String>> nodeMap,
            String domainType) {
        // The loop only ends early once a fresh query returns an empty list for this domain. Each
        // round replaces the list rather than shrinking it.
        List<String> toEnableNodeIdList = new ArrayList<>(targetEnableNodeIdList);
        long startTimeMillis = System.currentTimeMillis();
        while (!toEnableNodeIdList.isEmpty()) {
            long currentTimeMillis = System.currentTimeMillis();
            //若全局配置超时 则不进行等待
            if (currentTimeMillis - startTimeMillis > GLOBAL_ENABLE_TIMEOUT_MILLIS) {
                LOG.error("Global configuration timeout.");
                break;
            }
            try {
                // The sleep comes before each poll, which gives the enable request time to take
                // effect before the first recheck.
                Thread.sleep(GLOBAL_ENABLE_SLEEP_TIME_MILLIS);
            } catch (InterruptedException e) {
                // After an interruption is logged the loop still goes on to poll and, if needed,
                // sleep again.
                LOG.error("Failed to wait for enable nodes complete: {}", e);
            }

            // 已检测未开启全局配置完成的网元
            toEnableNodeIdList = queryToEnableNodeId(nodeMap).get(domainType);
        }
    }

    /**
     * 转换为iFit NBI请求
     *
     * @param serviceMap 虚拟专用网资源集合
     * @param nodeMap 网元集合
     * @param interfaceMap 物理接口资源集合
     * @param failedNodeIdList 全局配置失败的网元资源集合
     * @param param NBI请求需要的参数，包含域类型和测试实例输入
     * @return iFit NBI配置请求
     */
    private IfitConfigReq convertToDoIfitConfigReq(Map<String, Map<String, String>> serviceMap,
            Map<String, Map<String, String>> nodeMap, Map<String, Map<String, String>> interfaceMap,
            List<String> failedNodeIdList, Map<String, Object> param) {
        // Stays empty when the param map has no string under the domain key, which makes the
        // request non-PTN.
        String domainType = "";
        if (param.get(DOMAIN_TYPE) instanceof String) {
            domainType = (String) param.get(DOMAIN_TYPE);
        }

        boolean ptnScene = "ptn".equals(domainType);

        IfitConfigReq ifitConfigReq = SimplestIfitReqUtil.constructIfitConfigReq(ptnScene);

        // Without a testcase input the request is returned with no config items set.
        if (!(param.get("testcaseInput") instanceof TestcaseOperateInput)) {
            return ifitConfigReq;
        }

        TestcaseOperateInput testcaseInput = (TestcaseOperateInput) param.get("testcaseInput");

        List<ConfigItem> configItemList = new ArrayList<>();
        List<IfitTestcase> ifitTestcaseList = testcaseInput.getIfitTestcases();

        // IP域以每条ifitTestcase为单位下发
        // PTN域按源网元合并为一个ConfigItem下发
        Map<String, ConfigItem> configItemMap = new HashMap<>();
        for (IfitTestcase ifitTestcase : ifitTestcaseList) {
            if (SimplestIfitReqUtil.checkPtnBaseStation(serviceMap, interfaceMap, ptnScene, ifitTestcase)) {
                // The source interface leads to its node rssuuid and then to the node's
                // res_ins_id, which is the form the failed list holds.
                String interfaceId = ifitTestcase.getSourceEndpointIfit().getInterfaceId();
                String srcNodeRssUuid = interfaceMap.get(interfaceId).get(MOBILECARRIER_NODERESID);
                String srcNodeResInsid = nodeMap.get(srcNodeRssUuid).get("res_ins_id");

                // A testcase whose source node failed the enable check is dropped without a
                // warning.
                if (failedNodeIdList.contains(srcNodeResInsid)) {
                    continue;
                }

                buildConfigItem(interfaceMap, configItemMap, ifitTestcase, interfaceId, srcNodeResInsid);
            } else if ((null != ifitTestcase.getSinkEndpointIfit()) && interfaceMap.containsKey(ifitTestcase.getSinkEndpointIfit().getInterfaceId())
                    && (null != ifitTestcase.getSourceEndpointIfit())
                    && interfaceMap.containsKey(ifitTestcase.getSourceEndpointIfit().getInterfaceId())
                    && (null != ifitTestcase.getServiceOamParam())
                    && serviceMap.containsKey(ifitTestcase.getServiceOamParam().getServiceId())) {
                // Reached when checkPtnBaseStation returns false. It needs both endpoint
                // interfaces in the domain-filtered interface map and the service in serviceMap,
                // otherwise the testcase falls to the warning below.
                String srcNodeRssuuid = interfaceMap.get(ifitTestcase.getSourceEndpointIfit().getInterfaceId()).get(MOBILECARRIER_NODERESID);
                String dstNodeRssuuid = interfaceMap.get(ifitTestcase.getSinkEndpointIfit().getInterfaceId()).get(MOBILECARRIER_NODERESID);
                // The testcase is dropped if either its source node or its sink node is in the
                // failed list.
                if (failedNodeIdList.contains(nodeMap.get(srcNodeRssuuid).get("res_ins_id")) ||
                        failedNodeIdList.contains(nodeMap.get(dstNodeRssuuid).get("res_ins_id"))) {
                    continue;
                }

                configItemList.add(convertToDoConfigItem(serviceMap.get(ifitTestcase.getServiceOamParam().getServiceId()),
                        nodeMap.get(srcNodeRssuuid),
                        nodeMap.get(dstNodeRssuuid),
                        interfaceMap.get(ifitTestcase.getSourceEndpointIfit().getInterfaceId()),
                        ifitTestcase));
            } else {
                LOG.warn("Can't process request, domainType={}, ifitTestcase={}", domainType, ifitTestcase);
            }
        }

        // PTN域下发
        if (ptnScene && !configItemMap.isEmpty()) {
            configItemList.addAll(configItemMap.values());
        }

        ifitConfigReq.setConfigItems(configItemList);
        return ifitConfigReq;
    }

    /**
     * Keeps one ConfigItem per source node res_ins_id. The first testcase for a node creates it,
     * and each later testcase on that node extends its ifcs and TESTID strings.
     */
    private void buildConfigItem(Map<String, Map<String, String>> interfaceMap,
            Map<String, ConfigItem> configItemMap, IfitTestcase ifitTestcase, String interfaceId, String srcNodeResInsid) {
        if (configItemMap.containsKey(srcNodeResInsid)) {
            ConfigItem configItem = configItemMap.get(srcNodeResInsid);
            StringBuilder oldIfcs = new StringBuilder(configItem.getItemParams().get("ifcs"));
            StringBuilder oldTestIdMap = new StringBuilder(configItem.getItemParams().get("TESTID"));
            // Example: on node n1, testcase T1 on interface i1 sets TESTID to i1:T1. Then T2 on
            // interface i2 adds ;i2 to ifcs and makes TESTID i1:T1;i2:T2.
            StringBuilder newIfcs = oldIfcs.append(';').append(interfaceMap.get(interfaceId).get("res_ins_id"));
            StringBuilder newTestIdMap =
                    oldTestIdMap.append(';').append(interfaceMap.get(interfaceId).get("res_ins_id")).append(':').append(ifitTestcase.getTestcaseId());
            configItem.getItemParams().put("ifcs", newIfcs.toString());
            configItem.getItemParams().put("TESTID", newTestIdMap.toString());
        } else {
            ConfigItem configItem = SimplestIfitReqUtil.buildConfigItem(srcNodeResInsid, interfaceId, interfaceMap);
            // TESTID pairs the interface res_ins_id with the testcase ID, separated by a colon.
            String testIdMap = interfaceMap.get(interfaceId).get("res_ins_id") + ":" + ifitTestcase.getTestcaseId();
            configItem.getItemParams().put("TESTID", testIdMap);
            configItemMap.put(srcNodeResInsid, configItem);
        }
    }

    /**
     * 转化为Do Request请求的ConfigItem
     *
     * @param serviceMap 虚拟专用网
     * @param srcNodeMap 源网元
     * @param dstNodeMap 目的网元
     * @param interfaceMap 物理接口
     * @param ifitTestcase 测试实例
     * @return iFit NBI配置项
     */
    private ConfigItem convertToDoConfigItem(Map<String, String> serviceMap,
                                             Map<String, String> srcNodeMap,
                                             Map<String, String> dstNodeMap,
                                             Map<String, String> interfaceMap,
                                             IfitTestcase ifitTestcase) {

        // Finds the destination locator and the source node's VRF or EVPL name. An incomplete
        // lookup or a ServiceException gives an empty ConfigItem instead of failing the whole
        // request.
        try {
            Locator locator = SimplestQueryUtil.getLocator(serviceMap, dstNodeMap, locatorSearchServiceDelegateImpl);

            String vrfOrEvpl; // vrf 或 evpl名称
            if ("L2EVPN".equals(serviceMap.get(SERVICE_TYPE_NAME))) {
                vrfOrEvpl = SimplestQueryUtil.getVrfOrEvpl(QUERY_TYPE_EVPL, srcNodeMap.get(RSSUUID), serviceMap.get(NAME), invQueryParse);
            } else {
                vrfOrEvpl = SimplestQueryUtil.getVrfOrEvpl(QUERY_TYPE_VRF, srcNodeMap.get(RSSUUID), serviceMap.get(NAME), invQueryParse);
            }

            // A null name or an incomplete locator ends this item here, before any parameter is
            // filled.
            if (!checkRequestValid(vrfOrEvpl, locator)) {
                return new ConfigItem();
            }

            Map<String, String> itemParams = new HashMap<>();
            itemParams.put("dstLocator", locator.getLocatorName());
            itemParams.put("dstNodeId", dstNodeMap.get("res_ins_id"));
            itemParams.put("dstDeviceType", dstNodeMap.get(NODE_DETAIL_DEVICE_SUBTYPE));
            itemParams.put("dstDeviceIp", dstNodeMap.get(NODE_MANAGEMENT_IP));
            itemParams.put("locatorAddr", locator.getPeerLocatorAddr());
            itemParams.put("locatorMaskLen", locator.getLocatorMaskLen());
            itemParams.put("srcInterfaceId", interfaceMap.get("res_ins_id"));
            itemParams.put("srcInterfaceName", interfaceMap.get(NAME));
            itemParams.put("srcNodeId", srcNodeMap.get("res_ins_id"));
            itemParams.put("srcDeviceType", srcNodeMap.get(NODE_DETAIL_DEVICE_SUBTYPE));
            itemParams.put("srcDeviceIp", srcNodeMap.get(NODE_MANAGEMENT_IP));
            itemParams.put("vpnName", serviceMap.get(NAME));
            itemParams.put("vpnId", serviceMap.get("res_ins_id"));
            itemParams.put("vpnType", serviceMap.get(SERVICE_TYPE_NAME));
            // The same looked-up name goes under both evplId and vrfName, whichever query type
            // produced it.
            itemParams.put("evplId", vrfOrEvpl);
            itemParams.put("nickName", ifitTestcase.getAliasName());
            itemParams.put("vrfName", vrfOrEvpl);
            itemParams.put("northBoundInterfaceId", ifitTestcase.getTestcaseId());

            // These defaults apply only when the testcase has no extension.
            String addressFamily = "IPv4"; // 地址族 默认IPv4
            String measureMode = "e2e"; // 测量模式 默认e2e

            // With an extension both values are replaced. An unmapped address family gives null,
            // and a null measure mode becomes the string "null" through String.valueOf.
            if (ifitTestcase.getIfitExtention() != null) {
                addressFamily = ADDRESS_FAMILY_MAP.get(ifitTestcase.getIfitExtention().getAddressFamily());
                measureMode = String.valueOf(ifitTestcase.getIfitExtention().getMeasureMode());
            }

            itemParams.put("addressFamily", addressFamily);
            itemParams.put("measureMode", measureMode);

            ConfigItem configItem = new ConfigItem();
            // The id joins the VPN name, the source rssuuid and the destination rssuuid with no
            // separator; for example vpn1, s1 and d1 give vpn1s1d1.
            configItem.setId(serviceMap.get(NAME) + srcNodeMap.get(RSSUUID) + dstNodeMap.get(RSSUUID));
            // 组装item
            configItem.setItemParams(itemParams);
            return configItem;
        } catch (ServiceException e) {
            LOG.error(e.toString());
            return new ConfigItem();
        }
    }

    /**
     * 检验request入参有效性
     *
     * @param vrfOrEvpl vrf 或 evpl名称
     * @param locator 目的locator
     * @return true 入参有效
     */
    private boolean checkRequestValid(String vrfOrEvpl, Locator locator) {
        // True only when the name and the locator's peer address, mask length and name are all
        // non-null. The locator itself must not be null, because its getters are called directly.
        return vrfOrEvpl != null && locator.getPeerLocatorAddr() != null && locator.getLocatorMaskLen() != null
            && locator.getLocatorName() != null;
    }

}
