/*
 * Handles do and undo requests for static flow monitoring. doConfig looks at the first config
 * item's id and routes to create or modify; undoConfig routes the same way to instance deletion or
 * whole-flow deletion. Each path checks that every item carries the same id, builds
 * StaticFlowInstanceDto lists from stored basic and monitor records, and passes them to one of the
 * subclass's submit hooks while holding taskEntityInitLock. Subclasses supply the item validation,
 * the building of monitor and modify records, and the three task submitters. A change flag is
 * raised after each do request, and ifChangeThenRest reads and clears it in one step.
 */
package com.syberel.ifit.config.service.configuration;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.StaticFlowBasicInfoDao;
import com.syberel.ifit.config.dao.StaticFlowMonitorDao;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInstanceDto;
import com.syberel.ifit.model.staticflow.dto.StaticFlowModifyDto;
import com.syberel.ifit.model.staticflow.dto.StaticFlowMonitorKeyInfo;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.StaticFlowBasicInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public abstract class AbstractStaticFlowMonitorConfig extends AbstractIfitConfigurationConfig {
    static final String CONFIG_FEATURE = "FEATURE_STATIC_FLOW_MONITOR";

    /**
     * The keys from here through INSTANCE_ID name entries in a config item's itemParams map.
     * FLOW_ID, NODE_ID and INSTANCE_ID are read in this class; the others are package-visible so
     * subclasses can read them.
     */
    static final String FLOW_ID = "flowId";

    static final String FLOW_NAME = "flowName";

    static final String IP_ADDR_FAMILY = "ipAddrFamily";

    static final String SRC_IP_ADDR = "srcIpAddr";

    static final String DST_IP_ADDR = "dstIpAddr";

    static final String SRC_IP_MASK = "srcIpMask";

    static final String DST_IP_MASK = "dstIpMask";

    static final String SRC_PORT = "srcPort";

    static final String DST_PORT = "dstPort";

    static final String TRANS_PROTOCOL = "transProtocol";

    static final String TRANS_DIRECTION = "transDirection";

    static final String VRF_ID = "vrfId";

    static final String VRF_NAME = "vrfName";

    static final String NODE_ID = "nodeId";

    static final String IS_ADD_IFC = "isAddIfc";

    static final String IFC_IDS = "monitorIfcs";

    static final String INTERFACE_IDS_SPLIT = ";";

    static final String FLOW_MODE = "flowMode";

    static final String MEASURE_MODE = "measureMode";

    static final String MEASURE_INTERVAL = "measureInterval";

    static final String IS_DELAY_PER_PACKET = "isDelayPerPacket";

    static final String INSTANCE_ID = "instanceId";

    /**
     * Create and delete-instance share "0", and modify and delete-flow share "1". The value alone
     * does not tell them apart; what matters is whether the request reaches doConfig or
     * undoConfig.
     */
    private static final String CREATE_FLOW_MARK = "0";

    private static final String MODIFY_FLOW_MARK = "1";

    private static final String DELETE_FLOW_INSTANCE_MARK = "0";

    private static final String DELETE_FLOW_MARK = "1";

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractStaticFlowMonitorConfig.class);

    @Autowired
    protected StaticFlowBasicInfoDao staticFlowBasicInfoDao;

    @Autowired
    protected StaticFlowMonitorDao staticFlowMonitorDao;

    @Autowired
    protected StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    @Autowired
    protected TaskPoolService taskPoolService;

    @Autowired
    protected EntityAppService entityAppService;

    /**
     * Monitor lock held around task submission in all four paths, and in create also around the
     * database write. Those sections in one instance therefore run one at a time.
     */
    private final Object taskEntityInitLock = new Object();

    /**
     * Guards isChange. The flag starts true, so the first ifChangeThenRest call reports a change
     * even before any request has been handled.
     */
    private final Lock lock = new ReentrantLock();

    private boolean isChange = true;

    /**
     * doConfig calls this on every outcome, including invalid input. undoConfig never calls it.
     */
    private void setChange() {
        lock.lock();
        isChange = true;
        lock.unlock();
    }

    /**
     * Returns the flag and clears it in the same locked step, so only one caller sees each change.
     * Example: after a doConfig, the first call returns true and the second returns false until
     * the next doConfig.
     */
    public boolean ifChangeThenRest() {
        lock.lock();
        boolean rst = isChange;
        if (isChange) {
            isChange = false;
        }
        lock.unlock();
        return rst;
    }

    @Override
    public IfitConfigResp doConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        LOGGER.warn("===>Begin to do StaticFlowMonitorConfig app = {} solution = {} domainType = {} measureableType = {}",
            ifitConfigReq.getApp(),
            ifitConfigReq.getSolution(),
            ifitConfigReq.getDomainType(),
            ifitConfigReq.getMeasureableType());

        // A null first item or empty item params fails at once, and the change flag is still
        // raised.
        if (CollectionUtils.isEmpty(ifitConfigReq.getConfigItems()) || ifitConfigReq.getConfigItems().get(0) == null
            || CollectionUtils.isEmpty(ifitConfigReq.getConfigItems().get(0).getItemParams())) {
            LOGGER.error("static flow configItems error: {}", JSON.toJSONString(ifitConfigReq.getConfigItems()));
            setChange();
            return toFailIfitConfigResp("static flow configItems error");
        }

        IfitConfigResp ifitConfigResp;
        if (CREATE_FLOW_MARK.equals(ifitConfigReq.getConfigItems().get(0).getId())) { // Create static flow
            ifitConfigResp = createConfig(context, ifitConfigReq);
        } else if (MODIFY_FLOW_MARK.equals(ifitConfigReq.getConfigItems().get(0).getId())) {
            ifitConfigResp = modifyConfig(context, ifitConfigReq);
        } else {
            // An id other than "0" or "1" produces a failed response without calling any handler.
            LOGGER.error("Do operation, error staticFlow configItem id: {}", ifitConfigReq.getConfigItems().get(0).getId());
            ifitConfigResp = toFailIfitConfigResp("error staticFlow configItem id: " + ifitConfigReq.getConfigItems().get(0).getId());
        }

        // Raised whether the handler succeeded or failed.
        setChange();
        return ifitConfigResp;
    }

    @Override
    public IfitConfigResp undoConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        LOGGER.warn("===>Begin to undo StaticFlowMonitorConfig app = {} solution = {} domainType = {} measureableType = {}",
            ifitConfigReq.getApp(),
            ifitConfigReq.getSolution(),
            ifitConfigReq.getDomainType(),
            ifitConfigReq.getMeasureableType());
        if (CollectionUtils.isEmpty(ifitConfigReq.getConfigItems())) {
            LOGGER.error("static flow configItems size error: {}", JSON.toJSONString(ifitConfigReq.getConfigItems()));
            return toFailIfitConfigResp("static flow configItems size error");
        }

        IfitConfigResp ifitConfigResp;
        if (DELETE_FLOW_INSTANCE_MARK.equals(ifitConfigReq.getConfigItems().get(0).getId())) { // Delete static flow instance
            ifitConfigResp = deleteFlowInstanceConfig(context, ifitConfigReq);
        } else if (DELETE_FLOW_MARK.equals(ifitConfigReq.getConfigItems().get(0).getId())) {
            ifitConfigResp = deleteFlowConfig(context, ifitConfigReq);
        } else {
            LOGGER.error("Undo operation, error staticFlow configItem id: {}", ifitConfigReq.getConfigItems().get(0).getId());
            ifitConfigResp = toFailIfitConfigResp("Undo operation, error staticFlow configItem id: "
                + ifitConfigReq.getConfigItems().get(0).getId());
        }
        return ifitConfigResp;
    }

    /**
     * Collects the flowId of every item, then removes flow basic infos and queues instance
     * deletion according to which flows still have monitor records. Example: flow A has two
     * instances and flow B has none; B's basic info is deleted now, and A's two instances go to
     * submitUndoTask with the deleteFlow flag set.
     */
    private IfitConfigResp deleteFlowConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        IfitConfigResp ifitConfigResp;
        try {
            List<String> deleteFlowIds = new ArrayList<>();
            // Any item with a different id or an empty flowId aborts the whole request before any
            // deletion happens.
            for (ConfigItem configItem : ifitConfigReq.getConfigItems()) {
                if (!DELETE_FLOW_MARK.equals(configItem.getId())) {
                    throw new AnlyServiceException("error configItem for delete static flow, id: " + configItem.getId());
                }
                if (StringUtils.isEmpty(configItem.getItemParams().get(FLOW_ID))) {
                    throw new AnlyServiceException("error configItem for delete static flow, flowId is null");
                }
                deleteFlowIds.add(configItem.getItemParams().get(FLOW_ID));
            }

            List<StaticFlowMonitorInfo> deleteStaticFlowMonitorInfos = staticFlowMonitorDao.queryStaticFlowMonitorsByFlowId(deleteFlowIds);
            // With no monitor instances left, the basic infos are removed here directly. Otherwise
            // only flows without instances are deleted here; the instances go to the undo task with
            // the delete-flow flag set.
            if (CollectionUtils.isEmpty(deleteStaticFlowMonitorInfos)) {
                staticFlowBasicInfoDao.deleteStaticFlowBasicInfos(deleteFlowIds);
            } else {
                List<String> noInstanceFlowIds = new ArrayList<>();
                for (String deleteFlowId : deleteFlowIds) {
                    // Queries once per flow id to find which flows have no instances, because the
                    // batch result above only shows that at least one flow has some.
                    if (CollectionUtils.isEmpty(staticFlowMonitorDao.queryStaticFlowMonitorsByFlowId(Arrays.asList(deleteFlowId)))) {
                        noInstanceFlowIds.add(deleteFlowId);
                    }
                }
                if (!noInstanceFlowIds.isEmpty()) {
                    staticFlowBasicInfoDao.deleteStaticFlowBasicInfos(noInstanceFlowIds);
                }
                startDeleteInstance(context, deleteStaticFlowMonitorInfos, true);
            }

            ifitConfigResp = toIfitConfigResp();
            LOGGER.warn("===>End to undo StaticFlowMonitorConfig app = {} solution = {} domainType = {} measureableType = {}",
                ifitConfigReq.getApp(),
                ifitConfigReq.getSolution(),
                ifitConfigReq.getDomainType(),
                ifitConfigReq.getMeasureableType());
        } catch (AnlyServiceException e) {
            LOGGER.error("===>Fail to undo StaticFlowMonitorConfig exception = ", e);
            ifitConfigResp = toFailIfitConfigResp(e.getOriginDetailMessage());
        }
        return ifitConfigResp;
    }

    /**
     * Each item must carry both instanceId and nodeId. The pairs are looked up together, and the
     * matching monitor records go to the undo task with deleteFlow false, so basic infos stay in
     * place.
     */
    private IfitConfigResp deleteFlowInstanceConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        IfitConfigResp ifitConfigResp;
        try {
            List<StaticFlowMonitorKeyInfo> needToQueryMonitorInfos = new ArrayList<>();
            for (ConfigItem configItem : ifitConfigReq.getConfigItems()) {
                if (!DELETE_FLOW_INSTANCE_MARK.equals(configItem.getId())) {
                    throw new AnlyServiceException("error configItem for delete static flow, id: " + configItem.getId());
                }
                if (StringUtils.isEmpty(configItem.getItemParams().get(INSTANCE_ID)) || StringUtils.isEmpty(configItem.getItemParams().get(NODE_ID))) {
                    throw new AnlyServiceException("error configItem for delete static flow, instanceId or nodeId is null");
                }
                StaticFlowMonitorKeyInfo needToQueryMonitorKey = new StaticFlowMonitorKeyInfo();
                needToQueryMonitorKey.setInstanceId(configItem.getItemParams().get(INSTANCE_ID));
                needToQueryMonitorKey.setNodeId(configItem.getItemParams().get(NODE_ID));
                needToQueryMonitorInfos.add(needToQueryMonitorKey);
            }

            // Only records the query returns are submitted. startDeleteInstance does not check for
            // an empty list, so an empty result still reaches submitUndoTask and the response is
            // success.
            List<StaticFlowMonitorInfo> deleteStaticFlowMonitorInfos = staticFlowMonitorDao.queryStaticFlowMonitorsByKey(needToQueryMonitorInfos);

            startDeleteInstance(context, deleteStaticFlowMonitorInfos, false);

            ifitConfigResp = toIfitConfigResp();
            LOGGER.warn("===>End to undo StaticFlowMonitorConfig app = {} solution = {} domainType = {} measureableType = {}",
                ifitConfigReq.getApp(),
                ifitConfigReq.getSolution(),
                ifitConfigReq.getDomainType(),
                ifitConfigReq.getMeasureableType());
        } catch (AnlyServiceException e) {
            LOGGER.error("===>Fail to undo StaticFlowMonitorConfig exception = ", e);
            ifitConfigResp = toFailIfitConfigResp(e.getOriginDetailMessage());
        }
        return ifitConfigResp;
    }

    /**
     * Wraps each monitor record in a DTO that carries only the monitor info and the deleteFlow
     * flag; no basic info is set on it.
     */
    private void startDeleteInstance(HttpContext context, List<StaticFlowMonitorInfo> staticFlowMonitorInfos, boolean isDeleteFlow) {
        List<StaticFlowInstanceDto> staticFlowInstanceDtos = new ArrayList<>();
        for (StaticFlowMonitorInfo deleteStaticFlowMonitorInfo : staticFlowMonitorInfos) {
            StaticFlowInstanceDto staticFlowInstanceDto = new StaticFlowInstanceDto();
            staticFlowInstanceDto.setStaticFlowMonitorInfo(deleteStaticFlowMonitorInfo);
            staticFlowInstanceDto.setDeleteFlow(isDeleteFlow);
            staticFlowInstanceDtos.add(staticFlowInstanceDto);
        }
        synchronized (taskEntityInitLock) {
            submitUndoTask(context, staticFlowInstanceDtos);
        }
    }

    /**
     * Validates and builds every item before touching storage, so one bad item leaves nothing
     * written and no task submitted. The flow's basic info must already exist, and the subclass
     * derives the monitor record from it.
     */
    private IfitConfigResp createConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        IfitConfigResp ifitConfigResp;
        try {
            List<StaticFlowInstanceDto> staticFlowInstanceDtos = new ArrayList<>();
            for (ConfigItem configItem : ifitConfigReq.getConfigItems()) {
                if (!CREATE_FLOW_MARK.equals(configItem.getId())) {
                    throw new AnlyServiceException("error configItem for create static flow, id: " + configItem.getId());
                }
                checkDoReqValid(configItem, true);
                StaticFlowBasicInfo staticFlowBasicInfo = getCreateBasicInfo(configItem);
                StaticFlowMonitorInfo staticFlowMonitorInfo = getCreateMonitorInfo(configItem, staticFlowBasicInfo);
                StaticFlowInstanceDto staticFlowInstanceDto = new StaticFlowInstanceDto();
                staticFlowInstanceDto.setStaticFlowBasicInfo(staticFlowBasicInfo);
                staticFlowInstanceDto.setStaticFlowMonitorInfo(staticFlowMonitorInfo);
                staticFlowInstanceDtos.add(staticFlowInstanceDto);
            }

            synchronized (taskEntityInitLock) {
                LOGGER.warn("start to create static flow, flow id: {}", ifitConfigReq.getConfigItems().get(0).getItemParams().get(FLOW_ID));
                // The first item's instanceId alone decides between insert and update for the
                // whole batch. Empty means new monitor records are inserted; otherwise the
                // existing ones are updated with false as the second argument.
                if (StringUtils.isEmpty(ifitConfigReq.getConfigItems().get(0).getItemParams().get(INSTANCE_ID))) {
                    staticFlowMonitorDao.insertStaticFlowMonitors(staticFlowInstanceDtos.stream()
                        .map(StaticFlowInstanceDto::getStaticFlowMonitorInfo)
                        .collect(Collectors.toList()));
                } else {
                    staticFlowMonitorDao.updateStaticFlowMonitors(staticFlowInstanceDtos.stream()
                        .map(StaticFlowInstanceDto::getStaticFlowMonitorInfo)
                        .collect(Collectors.toList()), false);
                }
                // Submitting under the same lock as the write means no other create, modify or
                // delete in this instance can submit between the write and this task.
                submitDoTask(context, staticFlowInstanceDtos);
            }
            ifitConfigResp = toIfitConfigResp();
            LOGGER.warn("===>End to do StaticFlowMonitorConfig app = {} solution = {} domainType = {} measureableType = {}",
                ifitConfigReq.getApp(),
                ifitConfigReq.getSolution(),
                ifitConfigReq.getDomainType(),
                ifitConfigReq.getMeasureableType());
        } catch (AnlyServiceException e) {
            LOGGER.error("===>Fail to do StaticFlowMonitorConfig exception = ", e);
            ifitConfigResp = toFailIfitConfigResp(e.getOriginDetailMessage());
        }
        return ifitConfigResp;
    }

    @Override
    public IfitConfigResp modifyConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        IfitConfigResp ifitConfigResp;
        try {
            List<StaticFlowInstanceDto> staticFlowInstanceDtos = new ArrayList<>();
            for (ConfigItem configItem : ifitConfigReq.getConfigItems()) {
                if (!MODIFY_FLOW_MARK.equals(configItem.getId())) {
                    throw new AnlyServiceException("error configItem for modify static flow, id: " + configItem.getId());
                }

                checkDoReqValid(configItem, false);
                List<StaticFlowBasicInfo> staticFlowBasicInfos = getStaticFlowBasicInfos(configItem);
                StaticFlowInstanceDto staticFlowInstanceDto = new StaticFlowInstanceDto();
                // If the flowId matches several basic infos, only the first one is used.
                staticFlowInstanceDto.setStaticFlowBasicInfo(staticFlowBasicInfos.get(0));

                StaticFlowMonitorKeyInfo staticFlowMonitorKeyInfo = new StaticFlowMonitorKeyInfo();
                staticFlowMonitorKeyInfo.setInstanceId(configItem.getItemParams().get(INSTANCE_ID));
                staticFlowMonitorKeyInfo.setNodeId(configItem.getItemParams().get(NODE_ID));
                List<StaticFlowMonitorInfo> staticFlowMonitorInfos = staticFlowMonitorDao.queryStaticFlowMonitorsByKey(Arrays.asList(staticFlowMonitorKeyInfo));
                // A missing instance for any item fails the whole batch before anything is
                // submitted.
                if (CollectionUtils.isEmpty(staticFlowMonitorInfos)) {
                    throw new AnlyServiceException(
                        "Can not find instance, instance id: " + staticFlowMonitorKeyInfo.getInstanceId() + ", node id: " + staticFlowMonitorKeyInfo.getNodeId());
                }
                staticFlowInstanceDto.setStaticFlowMonitorInfo(staticFlowMonitorInfos.get(0));

                staticFlowInstanceDto.setStaticFlowModifyDto(getModifyMonitorInfo(configItem, staticFlowInstanceDto.getStaticFlowMonitorInfo(),
                    staticFlowInstanceDto.getStaticFlowBasicInfo()));
                staticFlowInstanceDtos.add(staticFlowInstanceDto);
            }
            synchronized (taskEntityInitLock) {
                LOGGER.warn("start to modify static flow, flow id: {}", ifitConfigReq.getConfigItems().get(0).getItemParams().get(FLOW_ID));
                submitModifyTask(context, staticFlowInstanceDtos);
            }
            ifitConfigResp = toIfitConfigResp();
            LOGGER.warn("===>End to do StaticFlowMonitorConfig app = {} solution = {} domainType = {} measureableType = {}",
                ifitConfigReq.getApp(),
                ifitConfigReq.getSolution(),
                ifitConfigReq.getDomainType(),
                ifitConfigReq.getMeasureableType());
        } catch (AnlyServiceException e) {
            LOGGER.error("===>Fail to do StaticFlowMonitorConfig exception = ", e);
            ifitConfigResp = toFailIfitConfigResp(e.getOriginDetailMessage());
        }
        return ifitConfigResp;
    }

    /**
     * Shared lookup that turns an unknown flowId into AnlyServiceException, which modifyConfig
     * converts into a failed response.
     */
    private List<StaticFlowBasicInfo> getStaticFlowBasicInfos(ConfigItem configItem) throws AnlyServiceException {
        List<StaticFlowBasicInfo> staticFlowBasicInfos = staticFlowBasicInfoDao.queryStaticFlowBasicInfosByFlowId(
            Arrays.asList(configItem.getItemParams().get(FLOW_ID)));
        if (CollectionUtils.isEmpty(staticFlowBasicInfos)) {
            throw new AnlyServiceException("flow does not exist, flowId: " + configItem.getItemParams().get(FLOW_ID));
        }
        return staticFlowBasicInfos;
    }

    /**
     * isCreate is true when called from createConfig and false when called from modifyConfig; a
     * thrown exception fails the whole request.
     */
    abstract void checkDoReqValid(ConfigItem configItem, boolean isCreate) throws AnlyServiceException;

    abstract StaticFlowMonitorInfo getCreateMonitorInfo(ConfigItem configItem, StaticFlowBasicInfo staticFlowBasicInfo) throws AnlyServiceException;

    abstract StaticFlowModifyDto getModifyMonitorInfo(ConfigItem configItem, StaticFlowMonitorInfo staticFlowMonitorInfo,
        StaticFlowBasicInfo staticFlowBasicInfo) throws AnlyServiceException;

    /**
     * All three submit hooks are called with taskEntityInitLock held.
     */
    protected abstract void submitDoTask(HttpContext context, List<StaticFlowInstanceDto> staticFlowInstanceDtos);

    protected abstract void submitUndoTask(HttpContext context, List<StaticFlowInstanceDto> staticFlowInstanceDtos);

    protected abstract void submitModifyTask(HttpContext context, List<StaticFlowInstanceDto> staticFlowInstanceDtos);

    /**
     * Builds one id per monitor record, in list order, as the JSON form of its instanceId and
     * nodeId key. Duplicate records give duplicate ids.
     */
    protected List<String> toTaskEntityIds(List<StaticFlowMonitorInfo> nodebFlowMonitors) {
        List<String> taskEntityIds = new ArrayList<>(nodebFlowMonitors.size());
        nodebFlowMonitors.forEach(staticFlowMonitor -> {
            StaticFlowMonitorKeyInfo nodebFlowMonitorKey = new StaticFlowMonitorKeyInfo();
            nodebFlowMonitorKey.setInstanceId(staticFlowMonitor.getInstanceId());
            nodebFlowMonitorKey.setNodeId(staticFlowMonitor.getNodeId());
            taskEntityIds.add(JsonUtils.toJson(nodebFlowMonitorKey));
        });
        return taskEntityIds;
    }

    /**
     * Looks up the source name and both operation names in the resource bundles for the request
     * locale, then builds the log params from the context's login address and user name. isDo
     * selects the do name and otherwise the undo name; the last field is always empty.
     */
    protected OperLogParams toOperLogParams(HttpContext context, boolean isDo) {
        String sourceName =
            ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", ResourceUtil.getRequestLocale());
        String doOperName =
            ResourceUtil.getMessage("com.syberel.app.idn5g.staticIfitConfigDo", ResourceUtil.getRequestLocale());
        String undoOperName =
            ResourceUtil.getMessage("com.syberel.app.idn5g.staticIfitConfigUndo", ResourceUtil.getRequestLocale());
        return isDo ? new OperLogParams(HttpContextUtil.getLoginAddress(context),
            HttpContextUtil.getUserName(context),
            doOperName,
            sourceName,
            "")
            : new OperLogParams(HttpContextUtil.getLoginAddress(context),
            HttpContextUtil.getUserName(context),
            undoOperName,
            sourceName,
            "");
    }

    /**
     * Like getStaticFlowBasicInfos, but it returns only the first match and logs the query result
     * first. A missing flow makes createConfig fail the whole request.
     */
    private StaticFlowBasicInfo getCreateBasicInfo(ConfigItem configItem) throws AnlyServiceException {
        String flowId = configItem.getItemParams().get(FLOW_ID);
        List<StaticFlowBasicInfo> staticFlowBasicInfos = staticFlowBasicInfoDao.queryStaticFlowBasicInfosByFlowId(
            Arrays.asList(flowId));
        LOGGER.error("staticFlowBasicInfos: {}, flowId: {}", JSON.toJSONString(staticFlowBasicInfos), flowId);
        if (CollectionUtils.isEmpty(staticFlowBasicInfos)) {
            throw new AnlyServiceException("flow basic info does not exist, flowId: " + flowId);
        }
        return staticFlowBasicInfos.get(0);
    }
}
