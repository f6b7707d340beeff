/*
 * Creates, removes and modifies delay and loss measurement instances on nodes for batches of VPN
 * monitor records, by turning them into JSON requests for a REST endpoint and recording each
 * outcome. deploy picks the create, delete or modify endpoint from the task type. It groups
 * monitors by instance name and source and destination node, and splits each group into fragments
 * sized by the configured batch maximum. Each fragment is either posted directly or, when
 * JudgeSceneUtil.isSuper() holds, forwarded once per owner of the source nodes. The per-node
 * results mark each monitor succeeded or failed, write one operation log per monitor and are
 * stored through both DAOs. Every stored fragment raises a lock-guarded change flag that
 * ifChangeThenRest reads and clears.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.FlowInstanceInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.InstancePara;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.service.RestForwardProxy;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.southapi.forward.utils.NEOwnerIDUtil;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.dao.AllVpnMonitorDao;
import com.syberel.ifit.config.dao.Srv6VpnMonitorDao;
import com.syberel.ifit.config.service.configuration.Srv6MonitorConfig;
import com.syberel.ifit.config.support.ConfigEchoUtils;
import com.syberel.ifit.config.support.IfitConfigProUtils;
import com.syberel.ifit.config.task.Srv6VpnMonitoryTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.sqmipranservice.model.Srv6ResultPara;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class Srv6VpnMonitorService extends TaskService {

    /**
     * Sent as the measurement interval of every instance built by structInstancePara.
     */
    protected static final int INDEX_STEP = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(Srv6VpnMonitorService.class);

    /**
     * Multiplier in the fragment skip count; at 1, fragment i starts at i times the batch maximum.
     */
    private static final int FRAGMENT_OFFSET = 1;

    /**
     * The URL chosen in deploy also selects the request builder in getStructureRequest, so these
     * three values must stay distinct.
     */
    private static final String IP_SRV6_CREATE_INSTANCE_URL = "/rest/svc/sqm-network/v1/ifit/nodes/actions/deploy";

    private static final String IP_SRV6_DELETE_INSTANCE_URL = "/rest/svc/sqm-network/v1/ifit/nodes/actions/undeploy";

    private static final String IP_SRV6_MODIFY_INSTANCE_URL = "/rest/svc/sqm-network/v1/ifit/nodes/actions/modify";

    /**
     * Passed only to structureRequest; CREATE is the one value that makes it generate a new
     * instance name rather than reuse a stored one.
     */
    private static final String CREATE = "CREATE";

    private static final String DELETE = "DELETE";

    /**
     * Task types are matched case-sensitively against the task's type string; ModifyAdd and
     * ModifyDelete decide which interface list the modify request fills.
     */
    private static final String MODIFYADD = "ModifyAdd";

    private static final String MODIFYDELETE = "ModifyDelete";

    /**
     * Do and UnDo pick the create and delete endpoints; any other task type, these modify values
     * included, goes to the modify endpoint.
     */
    private static final String DO = "Do";

    private static final String UNDO = "UnDo";

    private static final String MODIFY = "Modify";

    /**
     * Compared with the first monitor's VPN type to choose between sending a VRF name and an EVPL
     * id.
     */
    private static final String L3VPN = "L3VPN";

    @Autowired
    protected ConfigEchoUtils configEchoUtils;

    @Autowired
    private EntityAppService entityAppService;

    @Autowired
    private IfitConfigProUtils ifitConfigProUtils;

    @Autowired
    private Srv6VpnMonitorDao srv6VpnMonitorDao;

    @Autowired
    private AllVpnMonitorDao allVpnMonitorDao;

    /**
     * Guards isChange so that a set from one thread and a read-and-clear from another cannot
     * interleave.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Raised after every fragment is stored, whether the send succeeded or failed, and cleared
     * only by ifChangeThenRest.
     */
    private boolean isChange;

    /**
     * setChange
     *
     */
    public void setChange() {
        // Called once per processed fragment in handleSrv6VpnInstance.
        lock.lock();
        this.isChange = true;
        lock.unlock();
    }

    /**
     * ifChangeThenRest
     *
     * @return boolean
     */
    public boolean ifChangeThenRest() {
        boolean rst;
        // Read and clear happen within one lock hold, so a setChange cannot be lost between them;
        // two calls after a single setChange return true and then false.
        lock.lock();
        rst = this.isChange;
        if (this.isChange) {
            this.isChange = false;
        }
        lock.unlock();
        return rst;
    }

    /**
     * Changes only the in-memory record; the caller persists it later through the DAOs.
     */
    private static void updateOnlyMonitorStatus(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo,
            DeployTaskStateEnum deployTaskStateEnum, String description) {
        srv6VpnMonitorInfo.setStatus(deployTaskStateEnum.getValue());
        srv6VpnMonitorInfo.setDescription(description);
    }

    /**
     * updateMonitorStatus
     *
     * @param srv6Monitors
     *            srv6Monitors
     * @param deployState
     *            deployState
     * @param description
     *            description
     */
    protected static void updateMonitorStatus(List<Srv6VpnMonitorInfoDb> srv6Monitors,
            DeployTaskStateEnum deployState, String description) {
        // A null or empty list is left alone; otherwise every monitor gets the same status and
        // description.
        if (!CollectionUtils.isEmpty(srv6Monitors)) {
            srv6Monitors.forEach(srv6Monitor -> {
                srv6Monitor.setStatus(deployState.getValue());
                srv6Monitor.setDescription(description);
            });
        }
    }

    /**
     * The success messages take the VPN name and then the destination node id; the failure
     * variants add the monitor's description as a third argument, so each message template needs
     * matching placeholders.
     */
    private static String getOperLogAddSuccessedDetail(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.Srv6FlowMonitorDoSuccessed", locale);
        return String.format(detail, srv6VpnMonitorInfo.getVpnName(), srv6VpnMonitorInfo.getDstNodeId());
    }

    private static String getOperLogAddFailedDetail(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.Srv6FlowMonitorDoFailed", locale);
        return String.format(detail, srv6VpnMonitorInfo.getVpnName(), srv6VpnMonitorInfo.getDstNodeId(),
                srv6VpnMonitorInfo.getDescription());
    }

    private static String getOperLogDeleteSuccessedDetail(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.Srv6FlowMonitorUndoSuccessed", locale);
        return String.format(detail, srv6VpnMonitorInfo.getVpnName(), srv6VpnMonitorInfo.getDstNodeId());
    }

    private static String getOperLogDeleteFailedDetail(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo, Locale locale) {
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.Srv6FlowMonitorUndoFailed", locale);
        return String.format(detail, srv6VpnMonitorInfo.getVpnName(), srv6VpnMonitorInfo.getDstNodeId(),
                srv6VpnMonitorInfo.getDescription());
    }

    /**
     * One OperLogParams object is shared across the loop: its detail message is overwritten for
     * each monitor and a separate entry is written each time, marked successful here and failed in
     * writeFailOperLogs.
     */
    private static void writeSuccessOperLogs(OperLogParams operLogParams, List<Srv6VpnMonitorInfoDb> srv6Monitors,
            boolean isDo) {
        if (!CollectionUtils.isEmpty(srv6Monitors)) {
            srv6Monitors.forEach(srv6Monitor -> {
                if (isDo) {
                    operLogParams
                            .setDetailMsg(getOperLogAddSuccessedDetail(srv6Monitor, ResourceUtil.getRequestLocale()));
                } else {
                    operLogParams.setDetailMsg(
                            getOperLogDeleteSuccessedDetail(srv6Monitor, ResourceUtil.getRequestLocale()));
                }
                OperLogUtils.writeLog(operLogParams, true);
            });
        }
    }

    private static void writeFailOperLogs(OperLogParams operLogParams, List<Srv6VpnMonitorInfoDb> srv6Monitors,
            boolean isDo) {
        if (!CollectionUtils.isEmpty(srv6Monitors)) {
            srv6Monitors.forEach(srv6Monitor -> {
                if (isDo) {
                    operLogParams.setDetailMsg(getOperLogAddFailedDetail(srv6Monitor, ResourceUtil.getRequestLocale()));
                } else {
                    operLogParams
                            .setDetailMsg(getOperLogDeleteFailedDetail(srv6Monitor, ResourceUtil.getRequestLocale()));
                }
                OperLogUtils.writeLog(operLogParams, false);
            });
        }
    }

    /**
     * structureRequest
     *
     * @param srv6VpnMonitorInfoList
     *            srv6VpnMonitorInfoList
     * @param type
     *            type
     * @return String
     */
    public String structureRequest(List<Srv6VpnMonitorInfoDb> srv6VpnMonitorInfoList, String type) {
        // The list must hold at least one monitor. The NE id, and for non-create types the
        // instance name, come from its first element, so every monitor in the list is treated as
        // belonging to that node and instance.
        FlowInstanceInputInfo flowInstanceInputInfo = new FlowInstanceInputInfo();
        flowInstanceInputInfo.setNeId(srv6VpnMonitorInfoList.get(0).getSrcNodeRssUuid());
        if (type.equals(CREATE)) {
            // A new instance is named with the current epoch milliseconds, raised where needed so
            // each new instance has its own name. Every other type reuses the first monitor's name.
            flowInstanceInputInfo.setInstanceName(Srv6MonitorConfig.nextInstanceName());
        } else {
            flowInstanceInputInfo.setInstanceName(srv6VpnMonitorInfoList.get(0).getInstanceName());
        }
        LOGGER.warn("instance_name: {}", flowInstanceInputInfo.getInstanceName());
        // Monitors without a source interface are logged and left out of the bound interfaces.
        // They still receive the instance name and are stored with it.
        List<String> interfaceList = new ArrayList<>();
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : srv6VpnMonitorInfoList) {
            if (srv6VpnMonitorInfo.getSrcInterfaceRssUuid() != null) {
                interfaceList.add(srv6VpnMonitorInfo.getSrcInterfaceRssUuid());
            } else {
                LOGGER.error("The interface which src is {}, vpn is {} and dst is {} is null!",
                        srv6VpnMonitorInfo.getSrcNodeId(), srv6VpnMonitorInfo.getVrf(),
                        srv6VpnMonitorInfo.getDstNodeId());
            }
            srv6VpnMonitorInfo.setInstanceName(flowInstanceInputInfo.getInstanceName());
        }
        InstancePara instancePara = structInstancePara(srv6VpnMonitorInfoList);
        instancePara.setBindInterface(interfaceList);
        // Building the request has a side effect: the instance names set above are written to the
        // database before anything is sent, so a later send failure leaves them stored.
        srv6VpnMonitorDao.updateSrv6VpnInstanceName(srv6VpnMonitorInfoList);
        flowInstanceInputInfo.setInstancePara(instancePara);
        List<FlowInstanceInputInfo> input = new ArrayList<>();
        input.add(flowInstanceInputInfo);
        // The body is a JSON array with a single instance entry, however many monitors the list
        // holds.
        return JsonUtils.toJson(input);
    }

    private InstancePara structInstancePara(List<Srv6VpnMonitorInfoDb> srv6VpnMonitorInfoList) {
        LOGGER.warn("srv6VpnMonitorInfoList are {}", srv6VpnMonitorInfoList);
        InstancePara instancePara = new InstancePara();
        // Direction, address family, interval and the delay and loss switches are fixed. Only the
        // VRF or EVPL id, locator mask, peer locator and test type come from the data, all taken
        // from the first monitor.
        instancePara.setDirection("unidirection");
        if (L3VPN.equals(srv6VpnMonitorInfoList.get(0).getVpnType())) {
            instancePara.setVrfName(srv6VpnMonitorInfoList.get(0).getVrf());
        } else {
            instancePara.setEvplId(srv6VpnMonitorInfoList.get(0).getEvplId());
        }
        instancePara.setPeerAddrFamily("ipv4");
        instancePara.setLocatorMaskLen(srv6VpnMonitorInfoList.get(0).getLocatorMaskLen());
        instancePara.setPeerLocatorAddr(srv6VpnMonitorInfoList.get(0).getPeerLocatorAddr());
        instancePara.setInterval(INDEX_STEP);
        instancePara.setDelayMeasuer("enable");
        instancePara.setLostMeasure("enable");
        if (!AnlyCollectionUtils.isEmpty(srv6VpnMonitorInfoList)) {
            // The test type is the enum constant name of the first monitor's original measure
            // mode.
            instancePara.setTestType(srv6VpnMonitorInfoList.get(0).getOriginMeasureMode().name());
        }

        return instancePara;
    }

    private String structModifyRequest(List<Srv6VpnMonitorInfoDb> srv6VpnMonitorInfoList, String taskType) {
        ModifyFlowInstanceInputInfo modifyFlowInstancInputInfo = new ModifyFlowInstanceInputInfo();
        modifyFlowInstancInputInfo.setNeId(srv6VpnMonitorInfoList.get(0).getSrcNodeRssUuid());
        modifyFlowInstancInputInfo.setInstanceName(srv6VpnMonitorInfoList.get(0).getInstanceName());
        // The modify request names the fields that change: the interface set and the measure mode.
        ArrayList<String> operFields = new ArrayList<>();
        operFields.add("flowSpecifiedInterfaces");
        operFields.add("measureMode");
        modifyFlowInstancInputInfo.setOperFields(operFields);
        List<String> interfaceList = new ArrayList<>();
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : srv6VpnMonitorInfoList) {
            if (srv6VpnMonitorInfo.getSrcInterfaceRssUuid() != null) {
                interfaceList.add(srv6VpnMonitorInfo.getSrcInterfaceRssUuid());
            } else {
                LOGGER.error("The interface which src is {}, vpn is {} and dst is {} is null!",
                        srv6VpnMonitorInfo.getSrcNodeId(), srv6VpnMonitorInfo.getVrf(),
                        srv6VpnMonitorInfo.getDstNodeId());
            }
            srv6VpnMonitorInfo.setInstanceName(modifyFlowInstancInputInfo.getInstanceName());
        }
        // Example: ModifyDelete puts the collected interfaces in the delete list and sends an
        // empty create list, and ModifyAdd does the reverse. Plain Modify sends both lists empty,
        // so only the instance parameters carry the change.
        modifyFlowInstancInputInfo.setDeleteInterfaces(MODIFYDELETE.equals(taskType) ? interfaceList : new ArrayList<>());
        modifyFlowInstancInputInfo.setCreateInterfaces(MODIFYADD.equals(taskType) ? interfaceList : new ArrayList<>());
        // As in structureRequest, the instance names are stored before the request is sent.
        srv6VpnMonitorDao.updateSrv6VpnInstanceName(srv6VpnMonitorInfoList);
        InstancePara instancePara = structInstancePara(srv6VpnMonitorInfoList);
        modifyFlowInstancInputInfo.setInstancePara(instancePara);
        return JsonUtils.toJson(modifyFlowInstancInputInfo);
    }

    /**
     * deploy
     *
     * @param task
     *            task
     */
    @Override
    public void deploy(Task task) {
        // A null task fails the assertion; a task of any other class is ignored without error.
        Assert.notNull(task, "get Srv6VpnMonitoryTask is null");
        if (!(task instanceof Srv6VpnMonitoryTask)) {
            return;
        }
        Srv6VpnMonitoryTask srv6VpnMonitoryTask = (Srv6VpnMonitoryTask) task;
        LOGGER.warn("Begin to do Srv6VpnMonitoryTask, the task is {}", JsonUtil.toJson(task));
        List<Srv6VpnMonitorInfoDb> srv6VpnMonitors = srv6VpnMonitoryTask.getSrv6VpnMonitors();
        LOGGER.warn("The srv6VpnMonitors are : {}", JsonUtil.toJson(srv6VpnMonitors));
        Assert.notNull(srv6VpnMonitors, "Srv6VpnMonitoryTask srv6VpnMonitors is null");
        OperLogParams operLogParams = srv6VpnMonitoryTask.getOperLogParams();
        Assert.notNull(operLogParams, "Ip Srv6VpnMonitoryTask operLogParams is null");
        LOGGER.warn("deploy srv6VpnMonitors start!");

        // Grouping comes before dispatch so that each request targets one instance between one
        // source and one destination node.
        Map<String, List<Srv6VpnMonitorInfoDb>> map = groupSrv6Monitor(srv6VpnMonitors);
        LOGGER.warn("The Instances are : {}", map.keySet());
        // The type is passed to handleSrv6VpnInstance as well, where it shapes the modify request,
        // the extra rows for modify types and the wording of the operation logs.
        if (DO.equals(srv6VpnMonitoryTask.getTaskType())) {
            for (List<Srv6VpnMonitorInfoDb> list : map.values()) {
                handleSrv6VpnInstance(list, IP_SRV6_CREATE_INSTANCE_URL, operLogParams, DO);
            }
        } else if (UNDO.equals(srv6VpnMonitoryTask.getTaskType())) {
            LOGGER.warn("The size of Instance to delete is : {}", map.size());
            for (List<Srv6VpnMonitorInfoDb> list : map.values()) {
                LOGGER.warn("The size of Instance to deploy is : {}", map.size());
                handleSrv6VpnInstance(list, IP_SRV6_DELETE_INSTANCE_URL, operLogParams, UNDO);
            }
        } else {
            for (List<Srv6VpnMonitorInfoDb> list : map.values()) {
                LOGGER.warn("The size of Instance to deploy is : {}", map.size());
                handleSrv6VpnInstance(list, IP_SRV6_MODIFY_INSTANCE_URL, operLogParams,
                        srv6VpnMonitoryTask.getTaskType());
            }
        }
        LOGGER.warn("srv6VpnMonitors task finished");
    }

    /**
     * The key joins instance name, source node UUID and destination node UUID with underscores,
     * and a null part becomes the text null through string concatenation. Example: two monitors
     * with instance A, source s1 and destination d1 share key A_s1_d1 and one list. HashMap gives
     * no fixed group order, but input order is kept within each group.
     */
    private Map<String, List<Srv6VpnMonitorInfoDb>> groupSrv6Monitor(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors) {
        Map<String, List<Srv6VpnMonitorInfoDb>> map = new HashMap<>();

        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : srv6VpnMonitors) {
            List<Srv6VpnMonitorInfoDb> list;
            if (map.containsKey(srv6VpnMonitorInfo.getInstanceName() + "_" + srv6VpnMonitorInfo.getSrcNodeRssUuid()
                    + "_" + srv6VpnMonitorInfo.getDstNodeRssUuid())) {
                list = map.get(srv6VpnMonitorInfo.getInstanceName() + "_" + srv6VpnMonitorInfo.getSrcNodeRssUuid() + "_"
                        + srv6VpnMonitorInfo.getDstNodeRssUuid());
                list.add(srv6VpnMonitorInfo);
            } else {
                list = new ArrayList<>();
                list.add(srv6VpnMonitorInfo);
            }
            map.put(srv6VpnMonitorInfo.getInstanceName() + "_" + srv6VpnMonitorInfo.getSrcNodeRssUuid() + "_"
                    + srv6VpnMonitorInfo.getDstNodeRssUuid(), list);
        }
        return map;
    }

    private void handleSrv6VpnInstance(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors, String url,
            OperLogParams operLogParams, String taskType) {
        // Example: 25 monitors with a batch maximum of 10 give fragmentNum (25 + 9) / 10 = 3, and
        // the fragments skip 0, 10 and 20 to hold 10, 10 and 5 monitors. The fragments run one
        // after another on the calling thread.
        int totalNum = srv6VpnMonitors.size();
        int fragmentMaxNum = getFragmentMaxNumNum();
        int fragmentNum = getFragmentNum(totalNum);
        long startTime = System.currentTimeMillis();
        Stream.iterate(0, index -> index + 1).limit(fragmentNum).forEach(i -> {
            List<Srv6VpnMonitorInfoDb> fragmentationMonitors = srv6VpnMonitors.stream()
                    .skip(FRAGMENT_OFFSET * i * fragmentMaxNum).limit(fragmentMaxNum).collect(Collectors.toList());
            // Each fragment succeeds or fails on its own: an AnlyServiceException marks only this
            // fragment failed, and the loop goes on with the next one.
            try {
                Map<String, Srv6ResultPara> map = sendRequest(fragmentationMonitors, url, taskType);
                List<Srv6VpnMonitorInfoDb> sucessSrv6Monitors =
                        handleDoConfigResult(fragmentationMonitors, map, operLogParams, taskType);
                // The list stored here comes from handleDoConfigResult. It holds failed monitors
                // as well as successful ones, plus any extra stored rows pulled in for modify
                // types.
                srv6VpnMonitorDao.updateSrv6VpnMonitors(sucessSrv6Monitors);
                allVpnMonitorDao.updateSrv6VpnMonitorsToAllVpnTest(sucessSrv6Monitors);
                setChange();
                // This runs after both DAOs have stored the results and the change flag is set. If
                // the entity sync throws, the error is only logged and the stored results stay.
                try {
                    syncSrv6MonitorStatus(sucessSrv6Monitors);
                } catch (AnlyServiceException syncException) {
                    LOGGER.error("Fail to sync srv6 monitor status exception = ", syncException);
                }
            } catch (AnlyServiceException e) {
                LOGGER.error("Fail to do srv6VpnMonitorsTask exception = ", e);
                // On an exception the description becomes the failure enum value itself, replacing
                // any earlier description.
                updateMonitorStatus(fragmentationMonitors, DeployTaskStateEnum.FAILURE,
                        DeployTaskStateEnum.FAILURE.getValue());
                srv6VpnMonitorDao.updateSrv6VpnMonitors(fragmentationMonitors);
                allVpnMonitorDao.updateSrv6VpnMonitorsToAllVpnTest(fragmentationMonitors);
                setChange();
            }
        });
        // The elapsed time covers every fragment of this group, failed ones included.
        long time = System.currentTimeMillis() - startTime;
        LOGGER.warn("End to do srv6VpnMonitoryTask totalNum = {} fragmentNum = {} used time = {}ms", totalNum,
                fragmentNum, time);
    }

    /**
     * sendRequest
     *
     * @param fragmentationMonitors
     *            fragmentationMonitors
     * @param url
     *            url
     * @param taskType
     *            taskType
     * @return Map
     * @throws AnlyServiceException
     *             AnlyServiceException
     */
    public Map<String, Srv6ResultPara> sendRequest(List<Srv6VpnMonitorInfoDb> fragmentationMonitors,
            String url, String taskType) throws AnlyServiceException {
        String requestInfo = "";
        Map<String, Srv6ResultPara> resultMap = new HashMap<>();
        // In the forwarding branch the monitors are split by the owner of their source node, and
        // one request is built and forwarded per owner; all owners' results are merged into one
        // map. For create, each per-owner build generates its own instance name.
        if (JudgeSceneUtil.isSuper()) {
            // 超域场景需要转发
            Map<String, List<Srv6VpnMonitorInfoDb>> ownerIdFromFragmentationMonitors =
                    getOwnerIdFromFragmentationMonitors(fragmentationMonitors);
            for (Map.Entry<String, List<Srv6VpnMonitorInfoDb>> entry : ownerIdFromFragmentationMonitors.entrySet()) {
                requestInfo = getStructureRequest(entry.getValue(), url, taskType);
                try {
                    String result = RestForwardProxy.forwardRequest(entry.getKey(),
                            ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.POST, url, requestInfo,
                                    null), String.class);
                    resultMap.putAll((Map<String, Srv6ResultPara>) JsonUtil.fromJson(result, "{0}<{1}, {2}> ",
                            Map.class, String.class, Srv6ResultPara.class));
                } catch (ServiceException e) {
                    throw new AnlyServiceException(e);
                }
            }
        } else {
            // 非超域场景直接发送数据
            requestInfo = getStructureRequest(fragmentationMonitors, url, taskType);
            try {
                LOGGER.warn("begin send the request, the infos are:{}, url is:{}", requestInfo, url);
                // The direct path posts the whole fragment as one request to the relative URL,
                // with no owner lookup.
                String result = HttpRestClient.postParamWithBody(url, requestInfo, String.class);
                resultMap = (Map<String, Srv6ResultPara>) JsonUtil.fromJson(result, "{0}<{1},{2}>", Map.class,
                        String.class, Srv6ResultPara.class);
            } catch (AnlyServiceException e) {
                // In the direct case a failed POST is only logged, and an empty map is returned.
                // handleDoConfigResult then marks every monitor failed and logs each one as
                // failed.
                LOGGER.error("Instance error.{}", e.getMessage());
            }
        }
        return resultMap;
    }

    /**
     * The owner id is looked up per monitor from its source node UUID, and monitors keep their
     * input order within each owner's list.
     */
    private Map<String, List<Srv6VpnMonitorInfoDb>>
            getOwnerIdFromFragmentationMonitors(List<Srv6VpnMonitorInfoDb> fragmentationMonitors) {
        Map<String, List<Srv6VpnMonitorInfoDb>> ownerIdMonitorMap = new HashMap<>();
        for (Srv6VpnMonitorInfoDb fragmentationMonitor : fragmentationMonitors) {
            String controlKey = NEOwnerIDUtil.getOwnerIdByUUId(fragmentationMonitor.getSrcNodeRssUuid());
            if (ownerIdMonitorMap.containsKey(controlKey)) {
                ownerIdMonitorMap.get(controlKey).add(fragmentationMonitor);
            } else {
                List<Srv6VpnMonitorInfoDb> srv6VpnMonitors = new ArrayList<>();
                srv6VpnMonitors.add(fragmentationMonitor);
                ownerIdMonitorMap.put(controlKey, srv6VpnMonitors);
            }
        }
        return ownerIdMonitorMap;
    }

    /**
     * The endpoint decides the builder: the create and delete URLs use structureRequest with
     * CREATE or DELETE, and any other URL uses the modify builder with the task type.
     */
    private String getStructureRequest(List<Srv6VpnMonitorInfoDb> fragmentationMonitors, String url, String taskType) {
        String requestInfo = "";
        if (url.equals(IP_SRV6_CREATE_INSTANCE_URL)) {
            requestInfo = structureRequest(fragmentationMonitors, CREATE);
        } else if (url.equals(IP_SRV6_DELETE_INSTANCE_URL)) {
            requestInfo = structureRequest(fragmentationMonitors, DELETE);
        } else {
            // 设置类型，修改操作
            requestInfo = structModifyRequest(fragmentationMonitors, taskType);
        }
        return requestInfo;
    }

    /**
     * setFailedStateWhenException
     *
     * @param idList
     *            idList
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
    }

    /**
     * Only monitors whose VPN name is exactly public are synced to node entities; if there are
     * none, no entity lookup is made.
     */
    private void syncSrv6MonitorStatus(List<Srv6VpnMonitorInfoDb> srv6Monitors) throws AnlyServiceException {
        LOGGER.warn("Beign to syncWireLessDevIfChange Srv6MonitorStatus");
        List<Srv6VpnMonitorInfoDb> nodeEntites = new ArrayList<>(10);
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : srv6Monitors) {
            if (Objects.equals(srv6VpnMonitorInfo.getVpnName(), "public")) {
                nodeEntites.add(srv6VpnMonitorInfo);
            }
        }
        if (!CollectionUtils.isEmpty(nodeEntites)) {
            syncSrv6NodeMonitorStatus(nodeEntites);
        }
        LOGGER.warn("End to syncSrv6MonitorStatus");
    }

    /**
     * Entity ids join VPN name, source node id and destination node id with underscores, for
     * example public_n1_n2. The entities found are saved back as the same list. Any exception from
     * the entity service reaches handleSrv6VpnInstance, which logs it and keeps the stored
     * results.
     */
    private void syncSrv6NodeMonitorStatus(List<Srv6VpnMonitorInfoDb> srv6Monitors) throws AnlyServiceException {
        EntityTypeDto nodeEntityType = EntityTypeDto.builder().app("5GIDN").solution("MobileCarrier")
                .objectClazz(Node.class).resourceType(Node.class.getSimpleName())
                .objectCapIds(Collections.singletonList(CapId.ESQM)).build();
        List<String> ids = new ArrayList<>(srv6Monitors.size());
        srv6Monitors.forEach(
                srv6Monitor -> ids.add(srv6Monitor.getVpnName() + "_" + srv6Monitor.getSrcNodeId() + "_"
                        + srv6Monitor.getDstNodeId()));
        List<Node> nodeEntities = entityAppService.findByIds(ids, nodeEntityType);
        entityAppService.save(nodeEntities, nodeEntityType);
    }

    private List<Srv6VpnMonitorInfoDb> handleDoConfigResult(List<Srv6VpnMonitorInfoDb> srv6Monitors,
            Map<String, Srv6ResultPara> map, OperLogParams operLogParams, String taskType) {
        LOGGER.warn("begin to handle ConfigResult ,the map is {} , the config type is {}",
                JsonUtil.toJson(map), taskType);
        // The returned list holds every input monitor with its new status, failed ones included,
        // so the caller persists both kinds.
        List<Srv6VpnMonitorInfoDb> resSrv6FlowMonitors = new ArrayList<>(srv6Monitors.size());
        // 处理下发的结果
        if (map == null || map.isEmpty()) {
            // 如果map<uuid,Srv6ResultPara>为空则说明批量监控实例都下发失败
            return getSrv6VpnMonitorInfoDbsWhenFail(srv6Monitors, operLogParams, taskType, resSrv6FlowMonitors);
        }
        // 以uuid为key重新组装批量监控实例
        Map<String, Srv6ResultPara> temp = new HashMap<>(map.size());
        // Results are re-keyed by objectId, which isConfigSuccess and the failure branch look up
        // by source node UUID. If two results share an objectId, the later one wins. Example: an
        // entry under any key whose objectId is u1 becomes temp[u1].
        map.values().forEach(resultPara -> {
            Srv6ResultPara para = temp.put(resultPara.getObjectId(), resultPara);
        });
        List<Srv6VpnMonitorInfoDb> successMonitors = new ArrayList<>();
        List<Srv6VpnMonitorInfoDb> failMonitors = new ArrayList<>();
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : srv6Monitors) {
            // All monitors in the fragment with the same source node share one result entry, so
            // they succeed or fail together.
            if (isConfigSuccess(srv6VpnMonitorInfo, temp)) {
                updateOnlyMonitorStatus(srv6VpnMonitorInfo, DeployTaskStateEnum.SUCCESS,
                        DeployStepStateEnum.SUCCESS.getValue());
                successMonitors.add(srv6VpnMonitorInfo);
            } else {
                // A failed monitor takes the returned description when a result exists for its
                // node, and null otherwise.
                Srv6ResultPara failPara = temp.get(srv6VpnMonitorInfo.getSrcNodeRssUuid());
                srv6VpnMonitorInfo.setDescription(failPara == null ? null : failPara.getDesc());
                srv6VpnMonitorInfo.setStatus(DeployStepStateEnum.FAILURE.getValue());
                failMonitors.add(srv6VpnMonitorInfo);
            }
            LOGGER.warn("handleDoConfigResult: instancename: {}, taskType: {}, originMeasureMode: {}",
                    srv6VpnMonitorInfo.getInstanceName(), taskType, srv6VpnMonitorInfo.getOriginMeasureMode());
            // For ModifyAdd and Modify, the stored rows that the DAO matches to this monitor
            // receive its current and original measure modes and are returned ahead of the monitor
            // itself, so the change reaches them when the caller persists the list. The returned
            // list can therefore be longer than the input.
            if (MODIFYADD.equals(taskType) || MODIFY.equals(taskType)) {
                List<Srv6VpnMonitorInfoDb> vpnMonitorInfoDbs = srv6VpnMonitorDao.querySrv6Monitors(srv6VpnMonitorInfo);
                vpnMonitorInfoDbs = vpnMonitorInfoDbs.stream().peek((monitor) -> {
                    monitor.setCurrentMeasureMode(srv6VpnMonitorInfo.getCurrentMeasureMode());
                    monitor.setOriginMeasureMode(srv6VpnMonitorInfo.getOriginMeasureMode());
                }).collect(Collectors.toList());

                resSrv6FlowMonitors.addAll(vpnMonitorInfoDbs);
            }
            resSrv6FlowMonitors.add(srv6VpnMonitorInfo);
        }
        // Every non-UnDo type, the modify types included, is logged with the Do messages. For UnDo
        // successful monitors are logged as undo successes and failed ones as undo failures.
        if (!UNDO.equals(taskType)) {
            writeSuccessOperLogs(operLogParams, successMonitors, true);
            writeFailOperLogs(operLogParams, failMonitors, true);
        } else {
            writeSuccessOperLogs(operLogParams, successMonitors, false);
            writeFailOperLogs(operLogParams, failMonitors, false);
        }
        return resSrv6FlowMonitors;
    }

    private List<Srv6VpnMonitorInfoDb> getSrv6VpnMonitorInfoDbsWhenFail(List<Srv6VpnMonitorInfoDb> srv6Monitors,
            OperLogParams operLogParams, String taskType, List<Srv6VpnMonitorInfoDb> resSrv6FlowMonitors) {
        // resSrv6FlowMonitors arrives empty from handleDoConfigResult; it is filled here and
        // returned as the same list object.
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : srv6Monitors) {
            srv6VpnMonitorInfo.setStatus(DeployStepStateEnum.FAILURE.getValue());
            resSrv6FlowMonitors.add(srv6VpnMonitorInfo);
        }
        LOGGER.error("map for Srv6ResultPara is null, failed");
        // When no result came back, UnDo monitors get undo-failure logs and all other
        // types get add-failure logs. Status is set to failure and the description is left as it
        // was.
        if (UNDO.equals(taskType)) {
            writeFailOperLogs(operLogParams, resSrv6FlowMonitors, false);
        } else {
            writeFailOperLogs(operLogParams, resSrv6FlowMonitors, true);
        }
        return resSrv6FlowMonitors;
    }

    private static boolean
    isConfigSuccess(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo, Map<String, Srv6ResultPara> temp) {
        // Success needs a result under the source node UUID with error code 0; any other code, or
        // no result at all, counts as failure.
        String uuid = srv6VpnMonitorInfo.getSrcNodeRssUuid();
        Srv6ResultPara srv6ResultPara = temp.get(uuid);
        if (null == srv6ResultPara) {
            return false;
        }
        return 0 == srv6ResultPara.getErrorCode();
    }

    /**
     * The batch maximum comes from configuration and must be positive, because it serves as both a
     * divisor and a stream limit.
     */
    private int getFragmentMaxNumNum() {
        return ifitConfigProUtils.getIfitConfigBatchMaxNum();
    }

    private int getFragmentNum(int totalNum) {
        // Ceiling division: (totalNum + max - 1) / max, re-read from configuration on each use.
        // With totalNum 0 and max 10 this gives 9 / 10 = 0 fragments, so nothing is sent.
        return (totalNum + ifitConfigProUtils.getIfitConfigBatchMaxNum() - 1)
                / ifitConfigProUtils.getIfitConfigBatchMaxNum();
    }
}
