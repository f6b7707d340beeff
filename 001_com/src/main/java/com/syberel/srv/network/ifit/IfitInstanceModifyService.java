/*
 * Applies per-interface trace and non-trace measurement changes to network elements and records
 * the resulting flow modes in the database. modifyPtnIfitInstance drops requests for interfaces
 * used by VLL monitors queried with manual mode "trace", then splits the rest into stop and start
 * groups. Stop requests are sent first, then start requests limited by the licensed trace flow
 * count. Both phases add to one shared VllMonitorFlowModifyInfo, checked against a single snapshot
 * of stored flows, and a finally block saves it even when a send throws. Results from both phases
 * are merged into one map.
 */
package com.syberel.srv.network.ifit;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.IfitResultInfo;
import com.syberel.sqmipranservice.model.IfitResultPara;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.syberel.ifit.config.dao.VllMonitorFlowIfcDao;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.ifit.config.po.VllMonitorFlowPo;
import com.syberel.ifit.config.pool.TraceFlowSpecUtil;
import com.syberel.ifit.config.vo.VllMonitorFlowModifyInfo;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.sqmipranservice.model.VllMonitorInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IfitInstanceModifyService {

    private static final Logger LOGGER = LoggerFactory.getLogger(IfitInstanceModifyService.class);

    /**
     * Error code set on the result built for a start request refused for lack of trace flow spec.
     */
    private static final Integer ERROR_CODE_EXCEED_MAX_TRACE_FLOW = 2;

    @Autowired
    private VllMonitorInfoDao vllMonitorInfoDao;

    @Autowired
    private VllMonitorFlowIfcDao vllMonitorFlowIfcDao;

    @Autowired
    private ConfigProxy configProxy;

    /**
     * License limit minus stored flows in "trace" mode; a limit of 100 with 98 stored gives 2. If
     * stored flows exceed the limit the value is zero or negative and no new start passes the
     * check.
     */
    private AtomicInteger getRemainTraceFlowSpec() {
        int specByLcs = TraceFlowSpecUtil.getVllVpnIfitTraceFlowSpecByLicense();
        int currentTraceFlowCnt = vllMonitorFlowIfcDao.getIfitVllMonitorFlowIfcCountByMode("trace");
        return new AtomicInteger(specByLcs - currentTraceFlowCnt);
    }

    private  Map<String, VllMonitorFlowPo> getCurrentFlows() {
        List<VllMonitorFlowPo> flows = vllMonitorFlowIfcDao.getIfitVllMonitorFlowIfcs();
        Map<String, VllMonitorFlowPo> flowPoMap = new HashMap<>();
        flows.forEach(flow->{
            // Keeps the first stored flow for each interface id; later rows with the same id are
            // ignored.
            VllMonitorFlowPo po = flowPoMap.computeIfAbsent(flow.getIfcId(), flowV->flow);
        });
        return flowPoMap;
    }

    // flow 流是以端口为单位
    public Map<String,IfitResultPara> modifyPtnIfitInstance(List<ModifyFlowInstanceInputInfo> conditions) throws ServiceException {
        List<VllMonitorInfo> vllMonitorInfos = vllMonitorInfoDao.queryVllByManualMode("trace");
        LOGGER.warn("trace vll monitor size: {}", vllMonitorInfos.size());
        Set<String> traceLtps = new HashSet<>();

        // Both A-end and Z-end LTPs of each monitor are collected, two per end, and the set
        // removes repeats.
        for (VllMonitorInfo vllMonitorInfo : vllMonitorInfos) {
            traceLtps.add(vllMonitorInfo.getRefAEndLTP1());
            traceLtps.add(vllMonitorInfo.getRefAEndLTP2());
            traceLtps.add(vllMonitorInfo.getRefZEndLTP1());
            traceLtps.add(vllMonitorInfo.getRefZEndLTP2());
        }

        LOGGER.warn("trace vll ltp size: {}", traceLtps.size());

        List<ModifyFlowInstanceInputInfo> toStartTraceContions = new ArrayList<>();
        List<ModifyFlowInstanceInputInfo> toStopTraceContions = new ArrayList<>();

        for (ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo: conditions) {
            // Requests on these interfaces are skipped silently and get no entry in the returned
            // map.
            if (traceLtps.contains(modifyFlowInstanceInputInfo.getInstancePara().getVpwsInterface())) {
                continue;
            }
            // Any test type other than exactly "trace", including null or a different case, is
            // treated as a stop request.
            if ("trace".equals(modifyFlowInstanceInputInfo.getInstancePara().getTestType())) {
                toStartTraceContions.add(modifyFlowInstanceInputInfo);
            } else {
                toStopTraceContions.add(modifyFlowInstanceInputInfo);
            }
        }

        // The snapshot is read once, before any send, so every request is compared with stored
        // state and not with changes queued earlier in this call.
        Map<String,VllMonitorFlowPo> currentFlows = getCurrentFlows();

        VllMonitorFlowModifyInfo toModifyFlows = new VllMonitorFlowModifyInfo();

        Map<String,IfitResultPara> resultParaMapStopTrace;
        Map<String,IfitResultPara> resultParaMap;
        // Spec for starts is read from the database, which is only written in finally, so stops in
        // this call do not free spec for starts in the same call. If a send throws, the exception
        // propagates after the flows queued so far are saved, and the results gathered are lost.
        try {
            // 停止trace
            resultParaMapStopTrace = stopTraceFlows(toStopTraceContions, currentFlows, toModifyFlows);

            // 开启trace
            resultParaMap = startTraceFlows(toStartTraceContions, currentFlows, toModifyFlows);
        } finally {
            // 保存流信息变更
            modifyVllFlows(toModifyFlows);
        }
        // A stop result overwrites a start result that has the same key.
        resultParaMap.putAll(resultParaMapStopTrace);
        return resultParaMap;
    }

    /**
     * With spec 1 and three requests for interfaces not stored as trace, the first is sent and
     * counted and the other two get exceed-spec results keyed by NE id.
     */
    private Map<String,IfitResultPara> startTraceFlows(List<ModifyFlowInstanceInputInfo> conditions,
                              Map<String,VllMonitorFlowPo> currentFlows,
                              VllMonitorFlowModifyInfo toModifyFlows) throws ServiceException {
        Map<String,IfitResultPara> resultParaMap = new HashMap<>();
        AtomicInteger remainSpec = getRemainTraceFlowSpec();
        List<String> exceedSpecIfs = new ArrayList<>();
        for (ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo: conditions) {
            String ifcId = modifyFlowInstanceInputInfo.getInstancePara().getVpwsInterface();
            // An interface already in trace mode is resent even with no spec left. It does not
            // decrement the counter, since it is already counted among the stored trace flows.
            boolean alreadyTrace = currentFlows.containsKey(ifcId)
                    && "trace".equals(currentFlows.get(ifcId).getMeasureMode());
            if (alreadyTrace || remainSpec.get() > 0) {
                String result = JsonUtil.toJson(configProxy.sendModifyConfiguration(modifyFlowInstanceInputInfo, modifyFlowInstanceInputInfo.getNeId()));
                IfitResultInfo resultInfo = JsonUtil.fromJson(result, IfitResultInfo.class);
                // Each returned para is keyed by its object id; a later para with the same id
                // replaces an earlier one.
                for (IfitResultPara resultPara : resultInfo.getResultPara()) {
                    resultParaMap.put(resultPara.getObjectId(), resultPara);
                }
                if (!alreadyTrace) {
                    remainSpec.decrementAndGet();
                }
                addModifyFlows(modifyFlowInstanceInputInfo, currentFlows, toModifyFlows);
            } else {
                // Refusals are keyed by NE id, not object id, so two refused interfaces on the
                // same NE leave a single entry.
                String neId = modifyFlowInstanceInputInfo.getNeId();
                resultParaMap.put(neId, getExceedSpecResult(neId));
                exceedSpecIfs.add(ifcId);
            }
        }

        if (!exceedSpecIfs.isEmpty()) {
            LOGGER.error("Start trace flow failed due to no enough spec. ifs: {}", exceedSpecIfs);
        }
        return resultParaMap;
    }

    private Map<String,IfitResultPara> stopTraceFlows(List<ModifyFlowInstanceInputInfo> conditions,
                                                     Map<String,VllMonitorFlowPo> currentFlows,
                                                     VllMonitorFlowModifyInfo toModifyFlows) throws ServiceException {
        Map<String,IfitResultPara> resultParaMap = new HashMap<>();
        // Stop requests are sent with no spec check. Each is queued for saving after its send
        // returns, whatever the result paras report.
        for (ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo: conditions) {
            String result = JsonUtil.toJson(configProxy.sendModifyConfiguration(modifyFlowInstanceInputInfo, modifyFlowInstanceInputInfo.getNeId()));
            IfitResultInfo resultInfo = JsonUtil.fromJson(result, IfitResultInfo.class);
            for (IfitResultPara resultPara : resultInfo.getResultPara()) {
                resultParaMap.put(resultPara.getObjectId(), resultPara);
            }
            addModifyFlows(modifyFlowInstanceInputInfo, currentFlows, toModifyFlows);
        }
        return resultParaMap;
    }

    /**
     * Builds the entry returned in place of a device result; its object id is the NE id.
     */
    private IfitResultPara getExceedSpecResult(String neId) {
        IfitResultPara resultPara = new IfitResultPara();
        resultPara.setErrorCode(ERROR_CODE_EXCEED_MAX_TRACE_FLOW);
        resultPara.setObjectId(neId);
        resultPara.setDesc("Exceed max trace flow count.");
        return resultPara;
    }

    private void addModifyFlows(ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo,
                                Map<String,VllMonitorFlowPo> currentFlows,
                                VllMonitorFlowModifyInfo toModifyFlows) {
        // 修改流信息更新
        String neId = modifyFlowInstanceInputInfo.getNeId();
        String ifcId = modifyFlowInstanceInputInfo.getInstancePara().getVpwsInterface();
        String measureMode = modifyFlowInstanceInputInfo.getInstancePara().getTestType();
        VllMonitorFlowPo vllMonitorFlowPo = new VllMonitorFlowPo(ifcId, neId, "0", measureMode);
        // An update is queued when the stored mode differs from the requested one, and a create
        // when the interface has no stored flow. A stored "trace" flow with a "trace" request
        // queues nothing.
        if (currentFlows.containsKey(ifcId)
                && !Objects.equals(vllMonitorFlowPo.getMeasureMode(), currentFlows.get(ifcId).getMeasureMode())) {
            toModifyFlows.getToUpdateFlows().add(vllMonitorFlowPo);
        }
        if (!currentFlows.containsKey(ifcId)) {
            toModifyFlows.getToCreateFlows().add(vllMonitorFlowPo);
        }
    }

    /**
     * Inserts new flows, then updates changed ones, passing each list as it is, including when it
     * is empty.
     */
    private void modifyVllFlows(VllMonitorFlowModifyInfo toModifyFlows) {
        vllMonitorFlowIfcDao.insertVllMonitorFlowIfcs(toModifyFlows.getToCreateFlows());
        vllMonitorFlowIfcDao.updateVllMonitorFlowIfcs(toModifyFlows.getToUpdateFlows());
    }



}
