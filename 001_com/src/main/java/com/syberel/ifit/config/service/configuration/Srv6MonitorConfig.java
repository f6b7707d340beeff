/*
 * Turns SRv6 iFIT monitor requests into stored monitor rows and submitted deployment tasks.
 * doConfig, modifyConfig and undoConfig each start by turning the request into a map keyed by
 * config item id, with a trunk interface expanded to one entry per member interface. Each then
 * holds taskEntityInitLock while it queries the DAO and splits the rows into new, redeployed,
 * modified or deleted. It writes the status changes and hands each group to structTask, which
 * submits a task to the task pool. Monitors are grouped into instances by a four-part key (vpn
 * name, source node, destination node, destination locator), and each instance gets its name from
 * nextInstanceName. Any write calls setChange, which raises the isChange flag that
 * ifChangeThenRest reads and clears.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.app.topo.util.UnifiedInvUtils;
import com.syberel.ifit.config.dao.AllVpnMonitorDao;
import com.syberel.ifit.config.dao.Srv6VpnMonitorDao;
import com.syberel.ifit.config.pool.Srv6VpnMonitorService;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.config.task.Srv6VpnMonitoryTask;
import com.syberel.ifit.config.util.Srv6MonitorUtil;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.Srv6VpnMonitorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Spring singleton registered for the FEATURE_SRV6 feature, so every request shares one instance,
 * its lock, its change flag and its solution field.
 */
@Component
public class Srv6MonitorConfig extends AbstractIfitConfigurationConfig{
    private static final Logger LOGGER = LoggerFactory.getLogger(Srv6MonitorConfig.class);

    private static final String CONFIG_FEATURE = "FEATURE_SRV6";
    private static final String IFIT = "IFIT";
    private static final String SRV6 = "SRV6";
    /**
     * Keys read from each config item's parameter map.
     */
    private static final String SRC_NODE_ID = "srcNodeId";
    private static final String DST_NODE_ID = "dstNodeId";
    private static final String MEASURE_MODE = "measureMode";
    private static final String NICK_NAME = "nickName";
    private static final String UNDERLINE_SPLIT_SYMBOL = "_";
    private static final String MINUS_SYMBOL = "-";
    private static final String SRC_IF_NAME = "srcInterfaceName";
    /**
     * Stamped on every row saved by saveDoSrv6Monitors. buildBaseInfo only overwrites it after
     * checkSrv6MonitorValid has accepted "MobileCarrier", so the stored value does not change.
     */
    private String solution = "MobileCarrier";
    /**
     * Makes query, decide and save one step per request among the three entry points. Without it,
     * two requests for the same key could both find no row and both create one.
     */
    private final Object taskEntityInitLock = new Object();
    @Autowired
    private Srv6VpnMonitorService srv6VpnMonitorService;
    /**
     * Starts true, so the first ifChangeThenRest call reports a change even if no write has
     * happened yet.
     */
    private boolean isChange = true;

    /**
     * Last instance name handed out by nextInstanceName, in epoch milliseconds.
     */
    private static long lastInstanceTime = 0L;

    @Autowired
    private TaskPoolService taskPoolService;
    @Autowired
    private Srv6VpnMonitorDao srv6VpnMonitorDao;

    @Autowired
    private AllVpnMonitorDao allVpnMonitorDao;

    @Autowired
    private EntityAppService entityAppService;

    /**
     * Synchronized on the instance, the same monitor as ifChangeThenRest, so a set cannot fall
     * between that method's read and its reset.
     */
    private synchronized void setChange() {
        this.isChange = true;
    }

    /**
     * A new SRv6 instance name: epoch milliseconds, raised where needed so no two names handed out are equal.
     *
     * @return the name
     */
    public static synchronized String nextInstanceName() {
        // Two calls in the same millisecond at clock 5000 give "5000" and then "5001". If the
        // clock later reads 4990, the next name is still "5002". The field is static and the
        // method locks on the class, so this holds across instances.
        lastInstanceTime = Math.max(new Date().getTime(), lastInstanceTime + 1);
        return String.valueOf(lastInstanceTime);
    }

    /**
     * Reports whether any write happened since the previous call and clears the flag, so each
     * burst of changes is reported once. Two setChange calls followed by two calls here return
     * true and then false.
     */
    public synchronized boolean ifChangeThenRest() {
        boolean rst = this.isChange;
        if (this.isChange) {
            this.isChange = false;
        }
        return rst;
    }

    @Override
    public IfitConfigResp doConfig(HttpContext context, IfitConfigReq srv6ConfigReq) {
        try {
            LOGGER.warn("===>Begin to do Srv6MonitorConfig app = {} solution = {} domainType = {} measureableType = {}",
                    srv6ConfigReq.getApp(), srv6ConfigReq.getSolution(),
                    srv6ConfigReq.getDomainType(), srv6ConfigReq.getMeasureableType());
            // Throws AnlyServiceException for any domain other than "ip", which the catch below
            // turns into a failure response. The map is empty when there are no config items or
            // when every item is a trunk with no member interfaces.
            Map<String, Map<String, String>> requestCfgParam = toSrv6MonitorCfgParam(srv6ConfigReq);
            if (requestCfgParam.isEmpty()) {
                return toFailIfitConfigResp("can't find Monitor Info.");
            }
            synchronized (this.taskEntityInitLock) {
                LOGGER.warn("requestCfgParam is {}", JsonUtil.toJson(new ArrayList<>(requestCfgParam.values())));
                // Both queries take the same list of parameter maps. They run before
                // filterRedeploySrv6Monitors removes keys from the map, so they see the full
                // request.
                List<Srv6VpnMonitorInfoDb> existSrv6Monitors = srv6VpnMonitorDao
                        .querySrv6MonitorsByKeys(new ArrayList<>(requestCfgParam.values()));
                List<Srv6VpnMonitorInfoDb> successMonitors = srv6VpnMonitorDao
                        .querySuccessInstances(new ArrayList<>(requestCfgParam.values()));
                // If the success query returns any row, the whole request is handled as an
                // addition to existing instances, and the rest of this path is skipped.
                if(!successMonitors.isEmpty()) {
                    return changeToModifyMonitors(context, requestCfgParam, successMonitors);
                }
                // Must run before setMonitorList. It removes from requestCfgParam every key whose
                // row is failed, in progress or SUCCESS, so only the remaining keys are built as
                // new records.
                List<Srv6VpnMonitorInfoDb> redoSrv6FlowMonitors = filterRedeploySrv6Monitors(requestCfgParam,
                        existSrv6Monitors);
                // Node lookups and interface lookups happen here, once for each entry left in the
                // map.
                List<Srv6VpnMonitorInfoDb> list = setMonitorList(requestCfgParam);
                // The returned records are already saved as RUNNING in both tables before the task
                // is submitted.
                List<Srv6VpnMonitorInfoDb> doSrv6Monitors = fileterDoSrv6Monitor(existSrv6Monitors,redoSrv6FlowMonitors,list);

                LOGGER.warn("doSrv6Monitors are {} redoSrv6FlowMonitors are{}", doSrv6Monitors,redoSrv6FlowMonitors);
                // Redo monitors are submitted together with the do list; a task is submitted when
                // either list is non-empty.
                if (CollectionUtils.isEmpty(doSrv6Monitors) && CollectionUtils.isEmpty(redoSrv6FlowMonitors)) {
                    LOGGER.warn("===>Do Srv6MonitorConfig but redo and do srv6Monitors is empty");
                } else {
                    // Redeployed rows come first, then new rows. All of them go into one "Do"
                    // task.
                    List<Srv6VpnMonitorInfoDb> allSrv6Monitors = new ArrayList<>(
                            redoSrv6FlowMonitors.size() + doSrv6Monitors.size());
                    allSrv6Monitors.addAll(redoSrv6FlowMonitors);
                    allSrv6Monitors.addAll(doSrv6Monitors);
                    structTask(context, allSrv6Monitors, "Do");
                }
                // Reports success even when nothing was submitted, for example when every key
                // already had a running or successful row.
                return toIfitConfigResp();
            }
        } catch (AnlyServiceException e) {
            LOGGER.error("===>Fail to do Srv6MonitorConfig exception = ", e);
            return toFailIfitConfigResp(e.getMessage());
        }
    }

    /**
     * Handles a request where some keys already have successful instances. New interfaces join an
     * existing instance when their four-part key matches one, and start a new instance otherwise.
     * Rows that exist but failed are redeployed as they are.
     */
    private IfitConfigResp changeToModifyMonitors(HttpContext context, Map<String, Map<String, String>> requestCfgParam,
                                                  List<Srv6VpnMonitorInfoDb> successMonitors) {


        LOGGER.warn("the requestCfgParam are {}, the successMonitors are {}",requestCfgParam, JsonUtil.toJson(successMonitors));
        Map<String,String> instanceNameMap = new HashMap<>();
        HashSet<String> instanceSets = new HashSet<String>();
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo: successMonitors
             ) {
            // The four-part key groups monitors into one instance. The five-part key adds the
            // source interface and has the same form as the request's map keys.
            String key = getKeyByElements(srv6VpnMonitorInfo,false);
            String instanceid = getKeyByElements(srv6VpnMonitorInfo,true);
            instanceSets.add(instanceid);
            // The first successful row seen for a four-part key decides which instance name later
            // additions reuse.
            if(!instanceNameMap.containsKey(key)){
                instanceNameMap.put(key,srv6VpnMonitorInfo.getInstanceName());
            }
        }
        // Queried again here because the caller's list is not passed in. The request map has not
        // been filtered yet at this point.
        List<Srv6VpnMonitorInfoDb> existSrv6Monitors = srv6VpnMonitorDao
                .querySrv6MonitorsByKeys(new ArrayList<>(requestCfgParam.values()));
        // Keys that already have rows are not built again; failed ones are redeployed as they are.
        existSrv6Monitors.forEach(existMonitor -> instanceSets.add(getKeyByElements(existMonitor, true)));
        // Gets a copy of the map, so its key removals do not reach setMonitorList below. Records
        // are built for every request key, and instanceSets then drops the ones that already have
        // rows.
        List<Srv6VpnMonitorInfoDb> redoSrv6Monitors = filterRedeploySrv6Monitors(new HashMap<>(requestCfgParam),
                existSrv6Monitors);
        if (!redoSrv6Monitors.isEmpty()) {
            // Redeployment is a task of its own, separate from the additions submitted below.
            structTask(context, redoSrv6Monitors, "Do");
        }
        List<Srv6VpnMonitorInfoDb> list = setMonitorList(requestCfgParam);
        //需要进行修改和新建的monitors
        List<Srv6VpnMonitorInfoDb> modifyList = list.stream().filter(srv6VpnMonitorInfo ->
                !instanceSets.contains(getKeyByElements(srv6VpnMonitorInfo,true))).collect(Collectors.toList());
        List<Srv6VpnMonitorInfoDb> modifyAddList = new ArrayList<>();
        List<Srv6VpnMonitorInfoDb> addList = new ArrayList<>();
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo: modifyList) {
            String key = getKeyByElements(srv6VpnMonitorInfo,false);
            String instanceName;
            // In the example, if2 matches vpnA_n1_n2_loc, so it takes that instance's name and
            // goes to "ModifyAdd". A record with no matching instance goes to a "Do" task under
            // its own name.
            if(instanceNameMap.containsKey(key)){
                instanceName = instanceNameMap.get(key);
                srv6VpnMonitorInfo.setInstanceName(instanceName);
                modifyAddList.add(srv6VpnMonitorInfo);
            }
            else{
                // Keeps the name from setMonitorList, which is distinct per four-element key.
                instanceName = srv6VpnMonitorInfo.getInstanceName();
                srv6VpnMonitorInfo.setInstanceName(instanceName);
                addList.add(srv6VpnMonitorInfo);
            }

        }
        // Both groups are saved as RUNNING before their tasks are submitted. Both structTask calls
        // below run even when their list is empty.
        saveDoSrv6Monitors(modifyList);
        structTask(context, modifyAddList, "ModifyAdd");
        structTask(context, addList, "Do");
        IfitConfigResp ifitConfigResp;
        // Full success only when every built record was new. If three records were built and one
        // already had a row, 2 is not 3 and a partial-success response is returned.
        if(modifyList.size() == list.size()){
            ifitConfigResp = toIfitConfigResp();
        }
        else {
            ifitConfigResp = toPartialSuccessResp();
        }
        return ifitConfigResp;
    }

    /**
     * Joins the fields with "_". For vpnA, n1, n2, loc1 and if7 it gives "vpnA_n1_n2_loc1_if7"
     * with the interface, or "vpnA_n1_n2_loc1" without it. A null field is written as "null".
     */
    private String getKeyByElements(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo,Boolean ifFiveElement) {
        List<String> element = new ArrayList<>();
        element.add(srv6VpnMonitorInfo.getVpnName());
        element.add(srv6VpnMonitorInfo.getSrcNodeId());
        element.add(srv6VpnMonitorInfo.getDstNodeId());
        element.add(srv6VpnMonitorInfo.getDstLocator());
        if (ifFiveElement) {
            element.add(srv6VpnMonitorInfo.getSrcInterfaceId());
        }
        return String.join(UNDERLINE_SPLIT_SYMBOL, element);
    }

    /**
     * Builds one record per parameter map. Each source interface keeps one record per vpn,
     * destination node and peer locator, with the delivery interface names of the others merged
     * into it. Records that fail Srv6MonitorUtil.isValid are dropped. Records that share a
     * four-part key are given one instance name.
     */
    private List<Srv6VpnMonitorInfoDb> setMonitorList(Map<String, Map<String, String>> requestCfgParam) {
        List<Srv6VpnMonitorInfoDb> list = new ArrayList<>();
        // Maps a source interface id to the most recent valid record for it. Only valid records
        // are put in, so merging never targets a dropped record.
        Map<String, Srv6VpnMonitorInfoDb> infId4MonitorInfo = new HashMap<>();
        HashMap<String,String> instanceMap = new HashMap<>();

        for (Map<String, String> map : requestCfgParam.values()) {
            // Epoch milliseconds at build time, raised where needed so each record starts with its
            // own name before the four-key grouping below applies.
            String instanceName = nextInstanceName();
            LOGGER.warn("map.toString():{}", map.toString()); //判断配置的map内容
            Srv6VpnMonitorInfoDb srv6VpnMonitorInfo = setSrv6VpnMonitorInfoDb(map, instanceName);
            String interfaceId = srv6VpnMonitorInfo.getSrcInterfaceId();
            if(infId4MonitorInfo.keySet().contains(interfaceId)){
                Srv6VpnMonitorInfoDb oldMonitor = infId4MonitorInfo.get(interfaceId);
                String originalDelivery;
                if(srv6VpnMonitorInfo.getVpnName().equals(oldMonitor.getVpnName())
                        && srv6VpnMonitorInfo.getDstNodeId().equals(oldMonitor.getDstNodeId())
                        && srv6VpnMonitorInfo.getPeerLocatorAddr().equals(oldMonitor.getPeerLocatorAddr())) {
                    originalDelivery = oldMonitor.getDeliveryInterfaceName();
                    // A second record with the same interface, vpn, destination node and peer
                    // locator is not kept. Delivery names "GE0/1" and "GE0/2" become "GE0/1,GE0/2"
                    // on the first record.
                    originalDelivery = originalDelivery + "," + srv6VpnMonitorInfo.getDeliveryInterfaceName();
                    oldMonitor.setDeliveryInterfaceName(originalDelivery);
                    continue;
                }
            }
            if (Srv6MonitorUtil.isValid(srv6VpnMonitorInfo)) {
                infId4MonitorInfo.put(srv6VpnMonitorInfo.getSrcInterfaceId(),srv6VpnMonitorInfo);
                String instanceKey = getKeyByElements(srv6VpnMonitorInfo,false);
                // The first valid record of a four-part key keeps its own name, and later ones
                // copy it, so they deploy as one instance.
                if(instanceMap.containsKey(instanceKey)){
                    srv6VpnMonitorInfo.setInstanceName(instanceMap.get(instanceKey));
                }
                else{
                    instanceMap.put(instanceKey,srv6VpnMonitorInfo.getInstanceName());
                }
                list.add(srv6VpnMonitorInfo);
            }
        }
        return list;
    }


    /**
     * Returns the new records to deploy, already saved as RUNNING. If there are neither leftover
     * existing monitors nor new records, it returns an empty list; the redo list, which
     * filterRedeploySrv6Monitors has already persisted, is submitted by the caller.
     */
    private List<Srv6VpnMonitorInfoDb> fileterDoSrv6Monitor(List<Srv6VpnMonitorInfoDb> existSrv6Monitors,List<Srv6VpnMonitorInfoDb> redoSrv6FlowMonitors, List<Srv6VpnMonitorInfoDb> list) {
        List<Srv6VpnMonitorInfoDb> doSrv6Monitors;
        LOGGER.warn("lists are {}", JsonUtil.toJson(list));
        List<Srv6VpnMonitorInfoDb> successSrv6Monitor = new ArrayList<>();
        // With nothing to redeploy, every existing row counts toward the set used to filter the
        // new records.
        if (redoSrv6FlowMonitors.isEmpty()){
            successSrv6Monitor = new ArrayList<>(existSrv6Monitors);
        }else{
            for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : redoSrv6FlowMonitors) {
                successSrv6Monitor = Srv6VpnMonitorUtil.removeRedoSrv6Monitor(existSrv6Monitors, srv6VpnMonitorInfo);
            }
        }
        if (successSrv6Monitor.isEmpty() && list.isEmpty()){
            return Collections.emptyList();
        }
        List<Srv6VpnMonitorInfoDb> srv6Monitors = new ArrayList<>();
        for (Srv6VpnMonitorInfoDb srv6VpnMonitorInfo : successSrv6Monitor) {
            srv6Monitors = Srv6VpnMonitorUtil.removeSucessSrv6Monitor(list,srv6VpnMonitorInfo);
        }
        List<Srv6VpnMonitorInfoDb> backupSrv6Monitor = new ArrayList<>(existSrv6Monitors);
        // Trace for a first-time request: there are no existing rows and no redo rows, so both
        // lists are empty and the loop above never runs. srv6Monitors stays empty, so the whole
        // built list is saved.
        if (srv6Monitors.isEmpty() && backupSrv6Monitor.isEmpty()) {
            doSrv6Monitors = saveDoSrv6Monitors(list);
        }else{
            doSrv6Monitors = saveDoSrv6Monitors(srv6Monitors);
        }
        return doSrv6Monitors;
    }

    @Override
    public IfitConfigResp modifyConfig(HttpContext context, IfitConfigReq srv6ConfigReq) {
        try {
            // The app argument is the constant SRV6, so only the solution in the request is
            // actually checked.
            checkSrv6MonitorValid(SRV6, srv6ConfigReq.getSolution());
            Map<String, Map<String, String>> requestCfgParam = toSrv6MonitorCfgParam(srv6ConfigReq);
            LOGGER.warn("the requestCfgParm is {}", JsonUtil.toJson(requestCfgParam));
            // Only the first config item supplies measureMode and nickName. An empty item list
            // throws IndexOutOfBoundsException. An unknown or missing mode makes valueOf throw
            // before any row is changed, and neither exception is caught here.
            String measureMode = srv6ConfigReq.getConfigItems().get(0).getItemParams().get(MEASURE_MODE);
            String nickName = srv6ConfigReq.getConfigItems().get(0).getItemParams().get(NICK_NAME);
            Srv6VpnMonitorInfo.MeasureModeEnum measureModeEnum = Srv6VpnMonitorInfo.MeasureModeEnum.valueOf(measureMode);
            synchronized (this.taskEntityInitLock) {
                // Matched on the full five-part key, so only the exact interfaces named in the
                // request are modified.
                List<Srv6VpnMonitorInfoDb> existSrv6Monitors = srv6VpnMonitorDao.querySrv6MonitorsByFiveKeys(new ArrayList<>(requestCfgParam.values()));
                // Status MODIFYING is written to both tables at this step. The new measure mode
                // and nick name below are set only on the objects handed to the task.
                List<Srv6VpnMonitorInfoDb> modifySrv6Monitors = filterModifySrv6Monitors(existSrv6Monitors);
                // peek does the mutation, and collect forces it to run for every element.
                List<Srv6VpnMonitorInfoDb> collect = modifySrv6Monitors.stream().peek(srv6 -> {
                    srv6.setCurrentMeasureMode(measureModeEnum);
                    srv6.setOriginMeasureMode(measureModeEnum);
                    srv6.setNickName(nickName);
                }).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(collect)) {
                    LOGGER.warn("===>Modify Srv6wMonitorConfig but redo and do srv6Monitors is empty");
                } else {
                    LOGGER.warn(" start the task,the modifySrv6Monitors is {}" , JsonUtil.toJson(collect));
                    structTask(context, collect, "Modify");
                }
                // Raised even when no monitor was modified.
                setChange();
                return toIfitConfigResp();
            }
        } catch (AnlyServiceException e) {
            LOGGER.error("===>Fail to undo Srv6MonitorConfig exception = ", e);
            return toFailIfitConfigResp(e.getMessage());
        }
    }


    @Override
    public IfitConfigResp startConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    @Override
    public IfitConfigResp stopConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    @Override
    public IfitConfigResp undoConfig(HttpContext context, IfitConfigReq srv6ConfigReq) {
        try {
            checkSrv6MonitorValid(SRV6, srv6ConfigReq.getSolution());
            Map<String, Map<String, String>> requestCfgParam = toSrv6MonitorCfgParam(srv6ConfigReq);
            LOGGER.warn("the requestCfgParm is {}", JsonUtil.toJson(requestCfgParam));
            synchronized (this.taskEntityInitLock) {
                // Successful rows are grouped so they can be compared with the successful rows
                // among the request's exact keys.
                List<Srv6VpnMonitorInfoDb> successMonitors = srv6VpnMonitorDao
                        .querySuccessInstances(new ArrayList<>(requestCfgParam.values())); //下发成功的隧道
                Map<String,List<Srv6VpnMonitorInfoDb>> groupSuccessSrv6Monitors =  Srv6VpnMonitorUtil.groupSrv6Monitor(successMonitors);
                List<Srv6VpnMonitorInfoDb> existSrv6Monitors = srv6VpnMonitorDao
                        .querySrv6MonitorsByFiveKeys(new ArrayList<>(requestCfgParam.values())); //所有的表格内容
                // Sends the delete and modify tasks and removes their rows from both tables.
                stuckDeleteAndModifyTask(context,existSrv6Monitors,groupSuccessSrv6Monitors);
                setChange();
                return toIfitConfigResp();
            }
        } catch (AnlyServiceException e) {
            LOGGER.error("===>Fail to undo Srv6MonitorConfig exception = ", e);
            return toFailIfitConfigResp(e.getMessage());
        }
    }

    /**
     * Rows that are not SUCCESS are deleted outright. SUCCESS rows are grouped the same way as
     * groupSuccessSrv6Monitors, and Srv6VpnMonitorUtil.filterSrv6MonitorMap decides between the
     * "UNDO" and "MODIFY" lists. The whole undo list goes out as an "UnDo" task, and the modify
     * list goes out as "ModifyDelete".
     */
    private void stuckDeleteAndModifyTask(HttpContext context, List<Srv6VpnMonitorInfoDb> existSrv6Monitors, Map<String, List<Srv6VpnMonitorInfoDb>> groupSuccessSrv6Monitors) {
        List<Srv6VpnMonitorInfoDb> existSuccessMonitors = new ArrayList<>();
        List<Srv6VpnMonitorInfoDb> undoSrv6Monitors = new ArrayList<>();
        for (Srv6VpnMonitorInfoDb existSrv6Monitor : existSrv6Monitors) {
            // This is a literal string comparison with "SUCCESS", so any other status, including
            // null, goes to the undo list.
            if("SUCCESS".equals(existSrv6Monitor.getStatus())){
                existSuccessMonitors.add(existSrv6Monitor);
            }
            else{
                undoSrv6Monitors.add(existSrv6Monitor);
            }

        }

        Map<String,List<Srv6VpnMonitorInfoDb>> groupExistSrv6Monitors = Srv6VpnMonitorUtil.groupSrv6Monitor(existSuccessMonitors);
        LOGGER.warn("existSrv6Monitors are {}", JsonUtil.toJson(existSrv6Monitors));
        Map<String,List<Srv6VpnMonitorInfoDb>> todoSrv6Monitors = Srv6VpnMonitorUtil.filterSrv6MonitorMap(groupSuccessSrv6Monitors, groupExistSrv6Monitors);
        List<Srv6VpnMonitorInfoDb> successUndoMonitors = todoSrv6Monitors.get("UNDO");
        undoSrv6Monitors.addAll(successUndoMonitors);
        List<Srv6VpnMonitorInfoDb> modifyMonitors = todoSrv6Monitors.get("MODIFY");
        if (CollectionUtils.isEmpty(undoSrv6Monitors)) {
            LOGGER.warn("===>Undo Srv6wMonitorConfig but redo and do srv6Monitors is empty");
        } else {
            LOGGER.warn(" start the task,the undoSrv6monitor is {}" , JsonUtil.toJson(undoSrv6Monitors));
            structTask(context, undoSrv6Monitors, "UnDo"); //start the unDo task
        }
        if(CollectionUtils.isEmpty(modifyMonitors)) {
            LOGGER.warn("===>modify Srv6wMonitorConfig but redo and do srv6Monitors is empty");
        } else{
            LOGGER.warn(" start the task,the modifyMonitors is {}" ,JsonUtil.toJson(modifyMonitors));
            structTask(context, modifyMonitors, "ModifyDelete");
        }
        // Rows are deleted from both tables right after the tasks are submitted, and nothing here
        // waits for the tasks to finish.
        srv6VpnMonitorDao.deleteSrv6VpnMonitors(undoSrv6Monitors);
        srv6VpnMonitorDao.deleteSrv6VpnMonitors(modifyMonitors);
        allVpnMonitorDao.deleteSrv6VpnMonitorsFromAllVpnTest(undoSrv6Monitors);
        allVpnMonitorDao.deleteSrv6VpnMonitorsFromAllVpnTest(modifyMonitors);
        LOGGER.warn("===>End to undo Srv6MonitorConfig, undoSrv6monitors are {},  modifyMonitors are {} " , undoSrv6Monitors,modifyMonitors);
    }

    /**
     * Resolves both nodes before building the record. A lookup error, an empty result or a missing
     * node each give a blank Srv6VpnMonitorInfoDb, which setMonitorList then passes through
     * Srv6MonitorUtil.isValid like any other record.
     */
    private Srv6VpnMonitorInfoDb setSrv6VpnMonitorInfoDb(Map<String, String> map, String instanceName) {
        LOGGER.warn("Begin to set Srv6VpnMonitorInfoDb");
        List<String> list = new ArrayList<>();
        list.add(map.get(SRC_NODE_ID));
        list.add(map.get(DST_NODE_ID));
        try {
            List<Node> nodes = findNodes(list);
            if (nodes.isEmpty()) {
                LOGGER.error("===>Fail to get node rssUuid");
                return new Srv6VpnMonitorInfoDb();
            }
            Node srcNode = null;
            Node dstNode = null;
            // When the source and destination ids are equal, one returned node fills both.
            for (Node node : nodes) {
                if (node.getId().equals(map.get(SRC_NODE_ID))) {
                    srcNode = node;
                }
                if (node.getId().equals(map.get(DST_NODE_ID))) {
                    dstNode = node;
                }
            }
            if (srcNode == null || dstNode == null) {
                LOGGER.error("===>Fail to get node rssuuid");
                return new Srv6VpnMonitorInfoDb();
            }
            return initalSrv6VpnMonitorInfoDb(map, instanceName, srcNode, dstNode);
        } catch (AnlyServiceException e) {
            LOGGER.error("===>Fail to set srv6VpnMonitorInfo ={} ", e.getMessage());
            return new Srv6VpnMonitorInfoDb();
        }
    }

    /**
     * Copies the request fields and node details into a new row. Interface fields come from the
     * main interface that Srv6MonitorUtil.getMainInterface resolves.
     */
    private Srv6VpnMonitorInfoDb initalSrv6VpnMonitorInfoDb(Map<String, String> map, String instanceName, Node srcNode, Node dstNode) {
        Srv6VpnMonitorInfoDb srv6VpnMonitorInfo = new Srv6VpnMonitorInfoDb();
        srv6VpnMonitorInfo.setNickName(map.get(NICK_NAME));
        srv6VpnMonitorInfo.setInstanceName(instanceName);
        // The random UUID has its "-" characters replaced by "_", the same separator that
        // getKeyByElements uses.
        String id = UUID.randomUUID().toString().replaceAll(MINUS_SYMBOL, UNDERLINE_SPLIT_SYMBOL);
        srv6VpnMonitorInfo.setId(id);
        srv6VpnMonitorInfo.setRegionId(srcNode.getRegionId());
        srv6VpnMonitorInfo.setRegionName(srcNode.getRegionName());
        srv6VpnMonitorInfo.setSrcNodeId(map.get(SRC_NODE_ID));
        srv6VpnMonitorInfo.setSrcDeviceIp(map.get("srcDeviceIp"));
        srv6VpnMonitorInfo.setSrcDeviceType(map.get("srcDeviceType"));
        srv6VpnMonitorInfo.setSrcDeviceName(srcNode.getName());
        Map<String, Object> mainInterfaceInfo = Srv6MonitorUtil.getMainInterface(map.get("srcInterfaceId"),map.get(SRC_IF_NAME),map.get(SRC_NODE_ID));
        // Objects.toString turns a missing map entry into the string "null", not a null value.
        srv6VpnMonitorInfo.setSrcInterfaceId(Objects.toString(mainInterfaceInfo.get("uuid")));
        srv6VpnMonitorInfo.setSrcInterfaceRssUuid(Objects.toString(mainInterfaceInfo.get("commonuuid")));
        srv6VpnMonitorInfo.setSrcInterfaceIndex(Objects.toString(mainInterfaceInfo.get("ifIndex")));
        srv6VpnMonitorInfo.setSrcInterfaceName(Objects.toString(mainInterfaceInfo.get("showName")));
        srv6VpnMonitorInfo.setSrcNodeRssUuid(srcNode.getRssUuid());
        srv6VpnMonitorInfo.setSrcNodeNativeId(srcNode.getNativeId());
        srv6VpnMonitorInfo.setVpnName(map.get("vpnName"));
        srv6VpnMonitorInfo.setVpnId(map.get("vpnId"));
        srv6VpnMonitorInfo.setVpnType(map.get("vpnType"));
        // For vpnA between nodes named PE1 and PE2 this gives "vpnA-PE1-PE2".
        srv6VpnMonitorInfo.setServiceName(map.get("vpnName") + MINUS_SYMBOL + srcNode.getName() + MINUS_SYMBOL + dstNode.getName());
        // L3VPN rows store the VRF name, and every other VPN type stores the evpl id.
        if ("L3VPN".equals(map.get("vpnType"))) {
            srv6VpnMonitorInfo.setVrf(map.get("vrfName"));
        } else {
            srv6VpnMonitorInfo.setEvplId(map.get("evplId"));
        }
        srv6VpnMonitorInfo.setDstNodeId(map.get(DST_NODE_ID));
        srv6VpnMonitorInfo.setDstDeviceIp(map.get("dstDeviceIp"));
        srv6VpnMonitorInfo.setDstDeviceType(map.get("dstDeviceType"));
        srv6VpnMonitorInfo.setDstDeviceName(dstNode.getName());
        srv6VpnMonitorInfo.setDstNodeRssUuid(dstNode.getRssUuid());
        srv6VpnMonitorInfo.setDstNodeNativeId(dstNode.getNativeId());
        srv6VpnMonitorInfo.setDstLocator(map.get("dstLocator"));
        srv6VpnMonitorInfo.setPeerLocatorAddr(map.get("locatorAddr"));
        srv6VpnMonitorInfo.setLocatorMaskLen(map.get("locatorMaskLen"));
        // saveDoSrv6Monitors later replaces this protocol with IFIT.
        srv6VpnMonitorInfo.setProtocol(SRV6);
        srv6VpnMonitorInfo.setDeliveryInterfaceName(map.get("deliveryInterfaceName"));
        // valueOf throws IllegalArgumentException for an unknown mode and NullPointerException
        // when measureMode is missing. setSrv6VpnMonitorInfoDb does not catch either.
        srv6VpnMonitorInfo.setOriginMeasureMode(Srv6VpnMonitorInfo.MeasureModeEnum.valueOf(map.get(MEASURE_MODE)));
        srv6VpnMonitorInfo.setCurrentMeasureMode(Srv6VpnMonitorInfo.MeasureModeEnum.valueOf(map.get(MEASURE_MODE)));
        return srv6VpnMonitorInfo;
    }

    /**
     * Marks the given objects RUNNING, puts them in a new list and writes them to the monitor
     * table and then the all-VPN test table. An empty or null input returns an empty list without
     * any write or setChange.
     */
    private List<Srv6VpnMonitorInfoDb> saveDoSrv6Monitors(List<Srv6VpnMonitorInfoDb> srv6VpnMonitorInfoList) {
        if (CollectionUtils.isEmpty(srv6VpnMonitorInfoList)) {
            return Collections.emptyList();
        }
        List<Srv6VpnMonitorInfoDb> srv6Monitors = new ArrayList<>(srv6VpnMonitorInfoList.size());
        srv6VpnMonitorInfoList.forEach(srv6VpnMonitorInfo -> {
            srv6VpnMonitorInfo.setDomainType("ip");
            srv6VpnMonitorInfo.setSolution(this.solution);
            srv6VpnMonitorInfo.setProtocol(IFIT);
            // Creation time is stamped at save time, not when the record was built.
            srv6VpnMonitorInfo.setCreateTime(System.currentTimeMillis());
            srv6VpnMonitorInfo.setStatus(DeployTaskStateEnum.RUNNING.getValue());
            srv6VpnMonitorInfo.setDescription("");
            srv6Monitors.add(srv6VpnMonitorInfo);
        });
        LOGGER.warn("srv6Monitors are {}" , JsonUtil.toJson(srv6Monitors));
        this.srv6VpnMonitorDao.saveSrv6VpnMonitors(srv6Monitors);
        this.allVpnMonitorDao.insertSrv6VpnMonitorsToAllVpnTest(srv6Monitors);
        setChange();
        return srv6Monitors;
    }

    /**
     * Maps each config item id to a copy of its parameters, with deliveryInterfaceName filled in.
     * Any invalid item throws before a map is returned, so a request is never turned into a
     * partial map.
     */
    private Map<String, Map<String, String>> toSrv6MonitorCfgParam(IfitConfigReq srv6ConfigReq)
            throws AnlyServiceException {
        if (Objects.equals(srv6ConfigReq.getDomainType(), "ip")) {
            /**
             * configItems can be vpn configitems , other configitems
             */
            List<ConfigItem> configItems = srv6ConfigReq.getConfigItems();
            Map<String, Map<String, String>> requestCfgParam = new HashMap<>(configItems.size());
            for (ConfigItem configItem : configItems) {
                this.checkSrv6MonitorConfigReqValid(configItem);
                Map<String, String> configItemParams = configItem.getItemParams();
                // Read before any change, so a trunk's member entries keep the trunk name as their
                // delivery interface.
                String deliveryInterface = configItemParams.get(SRC_IF_NAME);
                // 单独处理trunk接口
                if (configItemParams.get("ifcTypeName") != null && "TRUNK_INTERFACE".equals(configItemParams.get("ifcTypeName"))) {
                    // 根据接口名称和srcNodeId来获取
                    Map<String, Object> interfaceInfo = Srv6MonitorUtil.getMainInterface(configItemParams.get("srcInterfaceId"),
                            configItemParams.get(SRC_IF_NAME), configItemParams.get(SRC_NODE_ID));
                    // The trunk's commonuuid is the key used both to query its member ports and to
                    // read them back from the result.
                    String trunkCommonUuid = (String) interfaceInfo.get("commonuuid");
                    LOGGER.warn("srcInterfaceRssUuid IS {}",trunkCommonUuid);

                    Map<String, List<String>> PpInterfaceMap = UnifiedInvUtils.queryPpCommonUuidByTrunk(Collections.singletonList(trunkCommonUuid));
                    List<String> memberInerfaces = PpInterfaceMap.get(trunkCommonUuid);
                    LOGGER.warn("Trunk interface : {}",configItemParams.get(SRC_IF_NAME));
                    // 入参将item中的trunk接口 id和 name替换为 物理接口的，将trunk接口当前作为core输出的接口
                    if (memberInerfaces != null && !memberInerfaces.isEmpty()) {
                        memberInerfaces.forEach (memberInterface ->{
                            Map<String, String> interfaceInfo1 = Srv6MonitorUtil.getInterfaceInfoByCommonUuid(memberInterface);
                            Map<String, String> itemParams = new HashMap<>(configItemParams);
                            itemParams.put("srcInterfaceId", interfaceInfo1.get("id"));
                            itemParams.put(SRC_IF_NAME, interfaceInfo1.get("name"));
                            itemParams.put("deliveryInterfaceName",deliveryInterface);
                            LOGGER.warn("Item Params are: {}",JsonUtil.toJson(itemParams));
                            // Example: item id "vpnA_n1_n2_loc_trunk9" with members m1 and m2
                            // becomes "vpnA_n1_n2_loc_m1" and "vpnA_n1_n2_loc_m2". String.replace
                            // swaps every occurrence of the trunk id.
                            requestCfgParam.put(configItem.getId().replace(configItemParams.get("srcInterfaceId"),interfaceInfo1.get("id")), itemParams);
                        });
                    }
                    else {
                        LOGGER.warn("Trunk interface : {} , no member interfaces",configItemParams.get(SRC_IF_NAME));
                    }

                } else {
                    String itemId = configItem.getId();
                    Map<String, String> itemParams = new HashMap<>(configItemParams);
                    itemParams.put("deliveryInterfaceName",deliveryInterface);
                    LOGGER.warn("Normal Item Params are: {}",JsonUtil.toJson(itemParams));
                    // A later item with the same id overwrites an earlier one.
                    requestCfgParam.put(itemId, itemParams);
                }
            }
            return requestCfgParam;
        }
        throw new AnlyServiceException("domainType is invalid");
    }

    /**
     * Removes rows already in a modify status from the caller's list in place. It then re-reads
     * the matching rows by instance name and node, marks them MODIFYING in both tables, and
     * returns them.
     */
    private List<Srv6VpnMonitorInfoDb> filterModifySrv6Monitors(List<Srv6VpnMonitorInfoDb> existSrv6Monitors) {
        existSrv6Monitors.removeIf(srv6VpnMonitorInfo -> Srv6MonitorUtil.isModifyStatus(srv6VpnMonitorInfo.getStatus()));
        List<Srv6VpnMonitorInfoDb> unDoSrv6Monitors = this.srv6VpnMonitorDao.searchSrv6ByInstanceNameAndNe(existSrv6Monitors);
        Srv6MonitorUtil.updateSrv6MonitorsStatus(unDoSrv6Monitors, DeployTaskStateEnum.MODIFYING,
                DeployTaskStateEnum.MODIFYING.getValue());
        if (!unDoSrv6Monitors.isEmpty()) {
            this.srv6VpnMonitorDao.updateSrv6VpnMonitors(unDoSrv6Monitors);
            this.allVpnMonitorDao.updateSrv6VpnMonitorsToAllVpnTest(unDoSrv6Monitors);
            setChange();
        }
        return unDoSrv6Monitors;
    }

    /**
     * Mirrors filterModifySrv6Monitors for deletion. It drops rows already being deleted, re-reads
     * the rest by instance name and node, marks them DELETING in both tables, and returns them.
     */
    protected List<Srv6VpnMonitorInfoDb> filterUndoSrv6Monitors(Map<String, Map<String, String>> requestCfgParam,
                                                                List<Srv6VpnMonitorInfoDb> existSrv6Monitors) throws AnlyServiceException {
        existSrv6Monitors.removeIf(srv6VpnMonitorInfo -> Srv6MonitorUtil.isDeleteStatus(srv6VpnMonitorInfo.getStatus()));
        List<Srv6VpnMonitorInfoDb> unDoSrv6Monitors = this.srv6VpnMonitorDao.searchSrv6ByInstanceNameAndNe(existSrv6Monitors);
        Srv6MonitorUtil.updateSrv6MonitorsStatus(unDoSrv6Monitors, DeployTaskStateEnum.DELETING,
                DeployTaskStateEnum.DELETING.getValue());
        if (!unDoSrv6Monitors.isEmpty()) {
            this.srv6VpnMonitorDao.updateSrv6VpnMonitors(unDoSrv6Monitors);
            this.allVpnMonitorDao.updateSrv6VpnMonitorsToAllVpnTest(unDoSrv6Monitors);
            setChange();
        }
        return unDoSrv6Monitors;
    }

    /**
     * Checks each existing row whose five-part key is in the request. Failed rows are reset to
     * RUNNING with a new create time and returned for redeployment. Rows that are in progress or
     * SUCCESS are only removed from the request. Because requestCfgParam is changed in place,
     * callers see only the keys that still need new records.
     */
    protected List<Srv6VpnMonitorInfoDb> filterRedeploySrv6Monitors(Map<String, Map<String, String>> requestCfgParam,
                                                                    List<Srv6VpnMonitorInfoDb> existSrv6Monitors) {
        List<Srv6VpnMonitorInfoDb> reDoSrv6Monitors = new ArrayList<>(10);
        existSrv6Monitors.forEach(srv6VpnMonitorInfo -> {
            // 获取当前已经存在表格中的参数的key
            String key = getKeyByElements(srv6VpnMonitorInfo,true);
            // 如果最新请求的五元组中包含当前已有的key，表示是已经下发过的参数表格
            if (requestCfgParam.containsKey(key)) {
                // 判断参数表格中的状态是否是失败
                if (Srv6MonitorUtil.isFailStatus(srv6VpnMonitorInfo.getStatus())) {
                    srv6VpnMonitorInfo.setCreateTime(System.currentTimeMillis());
                    reDoSrv6Monitors.add(srv6VpnMonitorInfo);
                    requestCfgParam.remove(key);
                    LOGGER.warn("Will redo srv6Monitor vpnName = {} srcNodeId = {} dstNodeId = {} stauts = {}",
                            srv6VpnMonitorInfo.getVpnName(),
                            srv6VpnMonitorInfo.getSrcNodeId(), srv6VpnMonitorInfo.getDstNodeId(), srv6VpnMonitorInfo.getStatus());
                // 判断状态是否是处于正在下发的状态
                } else if (Srv6MonitorUtil.isDoingStatus(srv6VpnMonitorInfo)) {
                    LOGGER.warn("Doing srv6Monitor vpnName = {} srcNodeId = {} dstNodeId = {} stauts = {}",
                            srv6VpnMonitorInfo.getVpnName(),
                            srv6VpnMonitorInfo.getSrcNodeId(), srv6VpnMonitorInfo.getDstNodeId(), srv6VpnMonitorInfo.getStatus());
                    requestCfgParam.remove(key);

                // 判断是否已经是下发成功了
                } else if (Objects.equals(srv6VpnMonitorInfo.getStatus(), DeployTaskStateEnum.SUCCESS.getValue())) {
                    requestCfgParam.remove(key);
                    LOGGER.warn("srv6Monitor vpnName = {} srcNodeId = {} dstNodeId = {} stauts = {}",
                            srv6VpnMonitorInfo.getVpnName(),
                            srv6VpnMonitorInfo.getSrcNodeId(), srv6VpnMonitorInfo.getDstNodeId(), srv6VpnMonitorInfo.getStatus());
                } else {
                    LOGGER.warn("srv6Monitor vpnName = {} srcNodeId = {} dstNodeId = {} stauts = {} is invalid",
                            srv6VpnMonitorInfo.getVpnName(),
                            srv6VpnMonitorInfo.getSrcNodeId(),
                            srv6VpnMonitorInfo.getDstNodeId(),
                            srv6VpnMonitorInfo.getStatus());
                }
            }
        });
        if (!reDoSrv6Monitors.isEmpty()) {
            // Status, current measure mode and the all-VPN test table are each updated for the
            // redeployed rows.
            Srv6MonitorUtil.updateSrv6MonitorsStatus(reDoSrv6Monitors, DeployTaskStateEnum.RUNNING,
                    DeployTaskStateEnum.RUNNING.getValue());
            this.srv6VpnMonitorDao.updateSrv6VpnMonitors(reDoSrv6Monitors);
            this.srv6VpnMonitorDao.updateCurrentMeasureMode(reDoSrv6Monitors);
            this.allVpnMonitorDao.updateSrv6VpnMonitorsToAllVpnTest(reDoSrv6Monitors);
            setChange();
        }
        return reDoSrv6Monitors;
    }

    /**
     * One bad item aborts the whole request. doConfig turns the AnlyServiceException into a
     * failure response.
     */
    protected void checkSrv6MonitorConfigReqValid(ConfigItem configItem) throws AnlyServiceException {
        if (StringUtils.isEmpty(configItem.getId())) {
            throw new AnlyServiceException("srv6ConfigReq configItem getId is null");
        }
        if (Objects.isNull(configItem.getItemParams())) {
            throw new AnlyServiceException("srv6ConfigReq configItem getItemParams is null");
        }
    }

    private void checkSrv6MonitorValid(String appParam, String solutionParam) throws AnlyServiceException {
        if (!Objects.equals(appParam, SRV6)) {
            throw new AnlyServiceException("Srv6ConfigReq app  is invalid");
        }
        if (!Objects.equals(solutionParam, "MobileCarrier")) {
            throw new AnlyServiceException("Srv6ConfigReq solution is invalid");
        }
        // The solution is stored only after both checks pass.
        buildBaseInfo(solutionParam);
    }

    private void buildBaseInfo(String solutionParam) {
        this.solution = solutionParam;
    }

    @Override
    public String supportFeature() {
        return CONFIG_FEATURE;
    }

    /**
     * Each task carries the monitors, their entity ids, the service and operation-log parameters
     * built from the context and task type. It is submitted to taskPoolService, and nothing here
     * reads its outcome.
     */
    protected void structTask(HttpContext context, List<Srv6VpnMonitorInfoDb> srv6Monitors, String taskType) {
        List<String> entityIds = Srv6MonitorUtil.toTaskEntityIds(srv6Monitors);
        Srv6VpnMonitoryTask task = new Srv6VpnMonitoryTask(srv6Monitors, this.srv6VpnMonitorService,
                Srv6MonitorUtil.toOperLogParams(context, taskType), taskType);
        task.setEntityIdList(entityIds);
        this.taskPoolService.submitTask(task);
    }

    // 根据一组nodeId, 调用EntityAppService找到nodes
    public List<Node> findNodes(List<String> nodeIds) throws AnlyServiceException {
        // The app is fixed to "5GIDN" and the solution to "MobileCarrier", whatever the request
        // says. Ids that are not found are simply left out, and setSrv6VpnMonitorInfoDb detects
        // that by matching ids.
        EntityTypeDto entityType = EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(Node.class)
                .resourceType(Node.class.getSimpleName())
                .build();
        return entityAppService.findByIds(nodeIds, entityType);
    }

}
