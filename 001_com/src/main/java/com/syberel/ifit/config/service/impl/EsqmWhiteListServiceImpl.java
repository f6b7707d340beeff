/*
 * Serves whitelist requests and answers each with a JSON string. Three query methods return a DAO
 * count plus matching rows. Creation resolves the requested node ids in inventory, fills the
 * device DTOs, builds one add filter per prefix and device, and submits an enable task. Deleting
 * whole lists removes only lists that hold no device rows, while deleting one device marks its row
 * DELETING under a static lock, builds remove filters from its list's prefixes and submits a
 * disable task. Each public method also writes an operation log.
 */
package com.syberel.ifit.config.service.impl;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.dao.EsqmWhiteListDao;
import com.syberel.ifit.config.dao.EsqmWhiteListDeviceInfoDao;
import com.syberel.ifit.config.dao.EsqmWhiteListIPPrefixDao;
import com.syberel.ifit.config.persistence.model.EsqmWhiteList;
import com.syberel.ifit.config.persistence.model.EsqmWhiteListDeviceInfo;
import com.syberel.ifit.config.persistence.model.EsqmWhiteListIPPrefix;
import com.syberel.ifit.config.pool.EsqmWhiteListDisableSingleDeviceService;
import com.syberel.ifit.config.pool.EsqmWhiteListEnableService;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.config.service.EsqmWhiteListService;
import com.syberel.ifit.config.task.EsqmWhiteListEnableTask;
import com.syberel.ifit.config.task.EsqmWhiteListSingleDeviceDisableTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.proxy.ConfigProxyImpl;
import com.syberel.sqmipranservice.model.DeviceInfoDto;
import com.syberel.sqmipranservice.model.EsqmIpFilterOper;
import com.syberel.sqmipranservice.model.WhiteListCreateResp;
import com.syberel.sqmipranservice.model.WhiteListDeleteResp;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;
import com.syberel.sqmipranservice.model.WhiteListReq;
import com.syberel.sqmipranservice.model.WhiteListResp;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * EsqmWhiteListService.
 *
 **/
@SuppressWarnings({"checkstyle:DesignForExtension"})
@Service("esqmWhiteListServiceImpl")
public class EsqmWhiteListServiceImpl implements EsqmWhiteListService {
    private static final OssLog LOGGER = OssLogFactory.getLogger(EsqmWhiteListServiceImpl.class);
    @Autowired
    private EsqmWhiteListDao whiteListDao;
    @Autowired
    private EsqmWhiteListIPPrefixDao ipPrefixDao;
    @Autowired
    private EsqmWhiteListDeviceInfoDao deviceInfoDao;
    @Autowired
    private ConfigProxyImpl configProxyImpl;
    @Autowired
    private TaskPoolService taskPoolService;

    // Static, so one lock guards the check-and-mark-DELETING step for every instance in the JVM;
    // it is held only inside checkAndUpdateDeletingDeviceInfoStatus.
    private static final Object DEVICEINFO_STATUS_LOCK = new Object();

    @Autowired
    private EntityAppService entityAppService;

    /**
     * get 白名单列表
     *
     * @param context
     * @param queryReq
     * @return
     */
    @Override
    public String getWhiteLists(HttpContext context, WhiteListQueryReq queryReq) {
        WhiteListResp resp = new WhiteListResp();
        resp.setResultType(queryReq.getQueryObject().name());
        // The total and the items come from two separate DAO calls on the same request, so
        // totalNum is the DAO's count and not the size of the returned items.
        long count = whiteListDao.getWhiteListCount(queryReq);
        resp.setTotalNum(count);
        List<EsqmWhiteList> result = whiteListDao.getWhiteLists(queryReq);
        resp.setItems(result);
        resp.setStatus(WhiteListResp.StatusEnum.SUCCESS);
        // record Ossl Log
        recordOssLog(context);
        return JsonUtils.toJson(resp);

    }


    /**
     * get 白名单对应的 IP
     *
     * @param context
     * @param queryReq
     * @return
     */
    @Override
    public String getIPPrefixes(HttpContext context, WhiteListQueryReq queryReq) {
        WhiteListResp resp = new WhiteListResp();
        resp.setResultType(queryReq.getQueryObject().name());
        long count = ipPrefixDao.getIPPrefixeCount(queryReq);
        resp.setTotalNum(count);
        List<EsqmWhiteListIPPrefix> result = ipPrefixDao.getIPPrefixes(queryReq);
        resp.setItems(result);
        resp.setStatus(WhiteListResp.StatusEnum.SUCCESS);
        // record Ossl Log
        recordOssLog(context);
        return JsonUtils.toJson(resp);
    }

    /**
     * get 白名单对应的 设备信息
     *
     * @param context
     * @param queryReq
     * @return
     */
    @Override
    public String getDeviceInfos(HttpContext context, WhiteListQueryReq queryReq) {
        WhiteListResp resp = new WhiteListResp();
        resp.setResultType(queryReq.getQueryObject().name());
        long count = deviceInfoDao.getDeviceInfoCount(queryReq);
        resp.setTotalNum(count);
        List<EsqmWhiteListDeviceInfo> result = deviceInfoDao.getDeviceInfos(queryReq);
        resp.setItems(result);
        resp.setStatus(WhiteListResp.StatusEnum.SUCCESS);
        // record Ossl Log
        recordOssLog(context);
        return JsonUtils.toJson(resp);
    }

    /**
     * 创建白名单
     *
     * @param context
     * @param whiteListReq
     * @return
     */
    @Override
    public String createWhiteList(HttpContext context, WhiteListReq whiteListReq) {
        LOGGER.warn("createWhiteList request={}", JsonUtils.toJson(whiteListReq));

        WhiteListCreateResp resp = new WhiteListCreateResp();
        // 此处构建 多个网元 多个IP 嵌套循环处理
        List<EsqmIpFilterOper> filters = new ArrayList<>();
        // buildReq runs before the duplicate-name check and fills the request's device DTOs in
        // place, so the task below receives DTOs already completed from inventory.
        buildReq(whiteListReq, filters);
        LOGGER.warn("size of EsqmIpFilterOper is {}", filters.size());

        // A name already stored stops creation here with FAIL; no task has been submitted and this
        // method has written nothing yet.
        if (whiteListDao.getByName(whiteListReq.getWhiteList().getName()) != null) {
            LOGGER.error("whitelist name is duplicated");
            resp.setStatus(WhiteListCreateResp.StatusEnum.FAIL);
            resp.setErrMsg("whitelist name is duplicated");
            return JsonUtils.toJson(resp);
        }

        // This method stores nothing itself; the filters, the filled request, the three DAOs and
        // the proxy are all handed to the enable task instead.
        EsqmWhiteListEnableTask task = new EsqmWhiteListEnableTask(filters, new EsqmWhiteListEnableService(),
            whiteListReq);
        task.setWhiteListDao(whiteListDao);
        task.setDeviceInfoDao(deviceInfoDao);
        task.setIpPrefixDao(ipPrefixDao);
        task.setConfigProxyImpl(configProxyImpl);
        task.setOperLogParams(new OperLogParams(HttpContextUtil.getLoginAddress(context),
            HttpContextUtil.getUserName(context), "", "", ""));
        taskPoolService.submitTask(task);

        // SUCCESS is set right after submission and does not reflect the task's own outcome; the
        // operation log below is likewise written as successful.
        resp.setStatus(WhiteListCreateResp.StatusEnum.SUCCESS);

        // add oss log
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelistCreate", loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", loc);
        String detailMsg = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelist", loc) + " :" + whiteListReq.getWhiteList().getName();
        OperLogUtils.writeLog(context, true, operName, sourceName, detailMsg);
        return JsonUtils.toJson(resp);
    }

    // Resolves all requested node ids in one inventory lookup, then for each device DTO finds the
    // node with the same id and copies its data in. A node with an empty native id, or an id
    // missing from the lookup result, leaves that DTO as it arrived. For example, ids [a, b] with
    // only a found fill the DTO for a, and the DTO for b keeps whatever nodeNativeId it came with.
    private void buildReq(WhiteListReq whiteListReq, List<EsqmIpFilterOper> filters) {
        List<Node> nodes = getNodeByIds(whiteListReq.getWhiteList().getDeviceInfos().stream()
            .map(DeviceInfoDto::getNodeId)
            .collect(Collectors.toList()));
        // 构建输入参数的device信息
        whiteListReq.getWhiteList().getDeviceInfos().forEach(deviceInfoDto -> {
            nodes.forEach(node -> {
                if (node.getId().equals(deviceInfoDto.getNodeId())) {
                    if (StringUtils.isEmpty(node.getNativeId())) {
                        // Returning from the lambda only skips this node, like continue in a loop.
                        return;
                    }
                    setDeviceInfoDto(deviceInfoDto, whiteListReq, node);
                }
            });
        });

        // 0 表示添加过滤
        whiteListReq.getWhiteList().getIpPrefixs().forEach(ipPrefixDto -> {
            whiteListReq.getWhiteList().getDeviceInfos().forEach(deviceInfoDto -> {
                // One filter per prefix and device, with operation 0 (add). For example, 3
                // prefixes and 2 devices give 6 filters. A DTO left unfilled above is skipped.
                // From "NE=n1@u1" it takes "u1", the RSS UUID, which is the same
                // value the single-device delete uses directly.
                String nodeNativeId = deviceInfoDto.getNodeNativeId();
                if (nodeNativeId == null || nodeNativeId.split("@").length < 2) {
                    return;
                }
                filters.add(buildEsqmIpFilterOper(nodeNativeId.split("@")[1],
                        ipPrefixDto.getIpaddress(), ipPrefixDto.getMask(), 0));
            });
        });
    }

    // Builds the native id as "NE=" + native id + "@" + RSS UUID; buildReq later splits this on
    // "@" to recover the UUID part for each filter.
    private void setDeviceInfoDto(DeviceInfoDto deviceInfoDto, WhiteListReq whiteListReq, Node node) {
        deviceInfoDto.setNodeNativeId("NE=" + node.getNativeId() + "@" + node.getRssUuid());
        deviceInfoDto.setManagementIp(node.getManagementIp());
        deviceInfoDto.setNodeId(node.getId());
        deviceInfoDto.setDeviceType(node.getDetailDeviceSubType());
        deviceInfoDto.setRegionId(node.getRegionId());
        deviceInfoDto.setRegionName(node.getRegionName());
        deviceInfoDto.setWhiteListName(whiteListReq.getWhiteList().getName());
        // 添加网元Name
        deviceInfoDto.setNodeName(node.getName());
    }

    // Writes the same successful search entry for all three query methods; it runs only after the
    // DAO calls return, so a query that throws writes no entry here.
    private void recordOssLog(HttpContext context) {
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelistSearch", loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", loc);
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelistSearchSuccess", loc);
        OperLogUtils.writeLog(context, true, operName, sourceName, detail);
    }

    // Looks up Node entities of the configured app, solution and Node resource type. A size
    // mismatch is only logged, so callers may get fewer nodes than ids; an AnlyServiceException
    // yields an empty list, which deleteDeviceInfoById treats the same as node not found.
    private List<Node> getNodeByIds(List<String> reqNodeIds) {
        LOGGER.warn("reqNodeIds: {}", JsonUtils.toJson(reqNodeIds));
        try {
            EntityTypeDto entityTypeDto = EntityTypeDto.builder()
                .app(ConfigConstants.APP)
                .solution(ConfigConstants.SOLUTION)
                .objectClazz(Node.class)
                .resourceType(ConfigConstants.MEASURABLE_TYPE_NODE).build();
            List<Node> nodes = entityAppService.findByIds(reqNodeIds, entityTypeDto);
            if (!AnlyObjectUtils.equals(nodes.size(), reqNodeIds.size())) {
                LOGGER.warn("nodes.size != reqConfigItems.size");
            }
            LOGGER.warn("nodes: {}", nodes.stream().map(Measurable::getId).collect(Collectors.toList()));
            return nodes;
        } catch (AnlyServiceException e) {
            LOGGER.error("entityAppService.findByIds failed {}", e);
            return new ArrayList<>(10);
        }

    }

    /**
     * 删除白名单
     *
     * @param context
     * @param whiteListNames
     * @return
     */
    @Override
    public String deleteWhiteList(HttpContext context, String[] whiteListNames) {
        LOGGER.warn("whiteListNames {}", JsonUtils.toJson(whiteListNames));
        // Device rows for all requested names are loaded in one call and used only to decide which
        // lists still hold devices.
        List<EsqmWhiteListDeviceInfo> deviceInfos = deviceInfoDao.getByWhiteListNames(Arrays.asList(whiteListNames));
        WhiteListDeleteResp resp = new WhiteListDeleteResp();
        resp.setTotalNum(whiteListNames.length);
        resp.setStatus(WhiteListDeleteResp.StatusEnum.SUCCESS);
        // Keeps, in input order, each name with no device row; duplicate input names stay
        // duplicated, so [A, A] with no devices counts 2 deleted.
        List<String> toDeleteWhiteListNames = getNotEmptyWhiteLists(whiteListNames, deviceInfos);

        // add oss log
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelistDelete", loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", loc);
        // Reached when every list still has devices and also when the input array is empty;
        // deletedNum is then 0 and deviceListNotEmptyNum is the input length.
        if (CollectionUtils.isEmpty(toDeleteWhiteListNames)) {
            LOGGER.warn("all WhiteList have deviceInfo,can not delete");
            resp.setStatus(WhiteListDeleteResp.StatusEnum.FAIL);
            resp.setDeletedNum(0L);
            resp.setDeviceListNotEmptyNum(whiteListNames.length);
            OperLogUtils.writeLog(context, false, operName, sourceName, "all WhiteList have deviceInfo,can not delete");
        } else {
            // Example: names [A, B, C] with devices only under A delete B and C, giving deletedNum
            // 2 and deviceListNotEmptyNum 1; A is left untouched.
            resp.setDeletedNum(toDeleteWhiteListNames.size());
            resp.setDeviceListNotEmptyNum(whiteListNames.length - toDeleteWhiteListNames.size());
            LOGGER.warn("toDeleteWhiteListNames size={}", toDeleteWhiteListNames.size());
            toDeleteWhiteListNames.forEach(name -> LOGGER.warn("toDeleteWhiteListNames ={}", name));

            // Device rows, whitelist rows and IP prefix rows are removed for the same names, one
            // DAO call each.
            deviceInfoDao.deleteByWhiteListNames(toDeleteWhiteListNames);
            whiteListDao.delete(toDeleteWhiteListNames);
            ipPrefixDao.deleteByWhiteListNames(toDeleteWhiteListNames);
        }
        // add oss log
        toDeleteWhiteListNames.forEach(deletedWhiteListName -> {
            // Runs once per deleted name; in the failure branch the list is empty, so no success
            // entry is written.
            String detailMsg = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelist", loc) + " :" + deletedWhiteListName;
            OperLogUtils.writeLog(context, true, operName, sourceName, detailMsg);
        });

        LOGGER.warn("deleteWhiteList resp={}", JsonUtils.toJson(resp));
        return JsonUtils.toJson(resp);
    }

    /**
     * 删除设备白名单信息
     *
     * @param id
     * @param context
     * @return
     */
    @Override
    public String deleteDeviceInfoById(String id, HttpContext context) {
        // add oss log
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelistDeleteDeviceInfo", loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", loc);

        WhiteListCreateResp resp = new WhiteListCreateResp();
        resp.setStatus(WhiteListCreateResp.StatusEnum.SUCCESS);
        // Long.parseLong throws NumberFormatException for a non-numeric id, before any log entry
        // is written.
        EsqmWhiteListDeviceInfo deviceInfo = deviceInfoDao.getById(Long.parseLong(id));

        // 给日志格式化占位用
        String failedMsg = ResourceUtil.getMessage("com.syberel.app.idn5g.disableDeleteDeviceInfoFailed", loc);
        if (deviceInfo == null) {
            resp.setErrMsg("");
            OperLogUtils.writeLog(
                context,
                false,
                operName,
                sourceName,
                String.format(Locale.ENGLISH, failedMsg, "", "not existed"));
            return JsonUtils.toJson(resp);
        }
        // The stored node id is resolved again so that the node's current RSS UUID can be used for
        // the remove filters.
        List<Node> nodes = getNodeByIds(Collections.singletonList(deviceInfo.getNodeId()));
        // An empty result covers both a node absent from inventory and a failed lookup, since
        // getNodeByIds returns an empty list on error.
        if (nodes.isEmpty()) {
            resp.setStatus(WhiteListCreateResp.StatusEnum.FAIL);
            resp.setErrMsg("can not find node by nodeId");
            OperLogUtils.writeLog(
                context,
                false,
                operName,
                sourceName,
                String.format(
                    Locale.ENGLISH,
                    failedMsg,
                    deviceInfo.getNodeName(),
                    "can not find node by nodeId"));
            return JsonUtils.toJson(resp);
        }

        try {
            // Marks the row DELETING before the task is submitted, so a second request for the
            // same id fails here instead of submitting another disable task.
            checkAndUpdateDeletingDeviceInfoStatus(id);
        } catch (AnlyServiceException ex) {
            resp.setStatus(WhiteListCreateResp.StatusEnum.FAIL);
            resp.setErrMsg(ex.getMessage());
            OperLogUtils.writeLog(
                context,
                false,
                operName,
                sourceName,
                String.format(
                    Locale.ENGLISH,
                    failedMsg,
                    deviceInfo.getNodeName(),
                    "The device is deleting."));
            return JsonUtils.toJson(resp);
        }

        // 新建iP 流量过滤
        List<EsqmWhiteListIPPrefix> ipPrefixes = ipPrefixDao.getByWhiteListNames(Collections.singletonList(deviceInfo.getWhiteListName()));

        List<EsqmIpFilterOper> filters = new ArrayList<>();
        // 因为deviceInfoDto只会有一个，因此直接取第一个
        Node node = nodes.get(0);
        // 1 表示删除过滤
        ipPrefixes.forEach(ipPrefix -> {
            filters.add(buildEsqmIpFilterOper(node.getRssUuid(), ipPrefix.getIpaddress(), ipPrefix.getMask(), 1));
        });
        // This method does not clear the DELETING status afterwards; the device row and its DAO
        // are passed to the disable task along with the filters.
        EsqmWhiteListSingleDeviceDisableTask task = new EsqmWhiteListSingleDeviceDisableTask(filters,
            new EsqmWhiteListDisableSingleDeviceService(), deviceInfo, deviceInfoDao,
            new OperLogParams(HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context), "",
                "", ""));
        task.setConfigProxyImpl(configProxyImpl);
        taskPoolService.submitTask(task);

        LOGGER.warn("deleteDeviceInfoById resp={}", JsonUtils.toJson(resp));
        return JsonUtils.toJson(resp);
    }

    // Re-reads the row inside the lock so the DELETING check and the update form one step among
    // callers in this JVM: of two concurrent calls for one id, the first marks it DELETING and the
    // second finds DELETING and throws. A row removed since the caller's own read also throws, and
    // the caller reports both cases as failures.
    private void checkAndUpdateDeletingDeviceInfoStatus(String id) throws AnlyServiceException {
        synchronized (DEVICEINFO_STATUS_LOCK) {
            EsqmWhiteListDeviceInfo deviceInfo = deviceInfoDao.getById(Long.parseLong(id));
            if (deviceInfo == null) {
                LOGGER.error("The whitelist device is not exist");
                throw new AnlyServiceException("The whitelist device is not exist");
            }
            if (DeployStepStateEnum.isDeleting(deviceInfo.getStatus())) {
                LOGGER.error("Whitelist device is deleting, cannot delete twice, id: {}", id);
                throw new AnlyServiceException("The device is deleting, cannot delete twice.");
            }
            deviceInfo.setStatus(DeployStepStateEnum.DELETING.getValue());
            deviceInfoDao.updateStatus(deviceInfo);
        }
    }

    // Returns the input names that have no device row, by first collecting the set of whitelist
    // names that the device rows refer to and then keeping each input name not in that set.
    private List<String> getNotEmptyWhiteLists(String[] whiteListNames, List<EsqmWhiteListDeviceInfo> deviceInfos) {
        LOGGER.warn("whiteListNames size ={},deviceinfos size={}", whiteListNames.length, deviceInfos.size());
        Set<String> whiteListHasDeviceInfo = deviceInfos.stream().map(EsqmWhiteListDeviceInfo::getWhiteListName)
            .collect(Collectors.toSet());
        LOGGER.warn("whiteListHasDeviceInfo size ={}", whiteListHasDeviceInfo.size());
        List<String> toDeleteWhiteLists = new ArrayList<>(10);
        Arrays.asList(whiteListNames).forEach(whiteListName -> {
            if (!whiteListHasDeviceInfo.contains(whiteListName)) {
                toDeleteWhiteLists.add(whiteListName);
            }
        });
        return toDeleteWhiteLists;
    }

    // Both callers pass the RSS UUID as nodeNativeId, which becomes the filter's neId; operation 0
    // comes from creation and 1 from single-device deletion.
    private EsqmIpFilterOper buildEsqmIpFilterOper(String nodeNativeId, String ipaddress, String mask, int operation) {
        EsqmIpFilterOper filter = new EsqmIpFilterOper();
        filter.setNeId(nodeNativeId);
        filter.setIpAddr(ipaddress);
        filter.setMaskLen(mask);
        filter.setOper(operation);
        return filter;
    }

}
