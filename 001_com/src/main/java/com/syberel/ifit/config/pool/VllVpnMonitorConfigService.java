/*
 * Pushes VLL monitoring instances to each network element of a service through ConfigProxy and
 * keeps the caller's flow bookkeeping in step with what the elements accepted. serviceConfig walks
 * the node and interface lists by index. For each index it builds one instance request and sends a
 * create, delete or modify call chosen by the operation type. It then grades the reply with
 * checkResultInfo. On success it records flow ids through GenShareFlowIdUtil and has
 * processFlowsSpec fill the caller's create, update and delete lists and lower the shared trace
 * budget; a failure throws, leaving earlier indexes already configured.
 */
package com.syberel.ifit.config.pool;

import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.FlowInstanceInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.InstancePara;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.huawei.cloudsop.sqmipranservice.model.OperFlowInstanceInput;
import com.syberel.ifit.config.constants.ProxyCheckResult;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.ifit.config.po.VllMonitorFlowPo;
import com.syberel.ifit.config.util.GenShareFlowIdUtil;
import com.syberel.ifit.config.util.Srv6MonitorUtil;
import com.syberel.ifit.config.util.Srv6MonitorUtil.InstOperType;
import com.syberel.ifit.config.util.VllMonitorUtil;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.config.vo.VllMonitorFlowModifyInfo;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.ifit.util.StaticFlowDtoTrans;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class VllVpnMonitorConfigService {

    private static final Logger LOGGER = LoggerFactory.getLogger(VllVpnMonitorConfigService.class);

    /**
     * Instance type value for basic monitoring; any other value also sends per-packet delay and
     * interval, and uses the longer field list.
     */
    private static final int INST_TYPE_BASIC = 0;

    private static final List<String> BASIC_OPER_FIELDS = Arrays.asList(
        "measureMode");

    private static final List<String> ADVANCED_OPER_FIELDS = Arrays.asList(
        "measureMode", "interval", "delayPerPacketEnable");

    /**
     * Prefix that a reply description must start with to count as success.
     */
    private static final String SUCCESS_FROM_NEMGR = "Success";

    @Autowired
    VllMonitorInfoDao vllMonitorInfoDao;

    @Autowired
    private ConfigProxy configProxy;

    /**
     * Builds a single-element request for one node and interface pair. The node list, interface
     * list and the names from Srv6MonitorUtil.getIfcNames are read at the same index, so all three
     * must be at least index + 1 long.
     */
    private OperFlowInstanceInput constructInstanceParam(VllMonitorInfo vllMonitorInfo, int index) {
        FlowInstanceInputInfo flowInstanceInputInfo = new FlowInstanceInputInfo();
        flowInstanceInputInfo.setNeId(vllMonitorInfo.getNodeRssUuids().get(index));
        flowInstanceInputInfo.setInstanceName(Srv6MonitorUtil.getIfcNames(vllMonitorInfo).get(index));

        InstancePara instancePara = new InstancePara();
        String ifcId = vllMonitorInfo.getLtpRssUuids().get(index);
        // The same interface id serves both as the only bind interface and as the VPWS interface.
        instancePara.setBindInterface(Arrays.asList(ifcId));
        instancePara.setVpwsInterface(ifcId);
        int instType = vllMonitorInfo.getInstType();
        instancePara.setInstType(instType);
        // Basic instances leave delay and interval unset; for others, the interval is converted to
        // the device's form by StaticFlowDtoTrans.
        if (instType != INST_TYPE_BASIC) {
            instancePara.setDelayPerPacketEnable(vllMonitorInfo.getDelayPerPkt());
            instancePara.setInterval(StaticFlowDtoTrans.getDevIntervalByParam(
                vllMonitorInfo.getInterval()));
        }

        instancePara.setTestType(vllMonitorInfo.getManualMode());
        instancePara.setDirection(vllMonitorInfo.getDirection());

        flowInstanceInputInfo.setInstancePara(instancePara);
        OperFlowInstanceInput operFlowInstanceInput = new OperFlowInstanceInput();
        List<FlowInstanceInputInfo> input = new ArrayList<>();
        input.add(flowInstanceInputInfo);
        operFlowInstanceInput.setInput(input);
        return operFlowInstanceInput;
    }

    /**
     * Builds the modify request from the freshly built instance parameters. The fields listed as
     * changed come from a comparison with the stored record for the same service id, so that
     * record must exist.
     */
    private ModifyFlowInstanceInputInfo constructModifyInfo(
        VllMonitorInfo vllMonitorInfo, InstancePara instancePara, String neUuid, String instanceName, int instType) {
        ModifyFlowInstanceInputInfo modifyFlowInstancInputInfo = new ModifyFlowInstanceInputInfo();
        // This type-based list is replaced before returning by the list of fields that actually
        // differ from the stored record.
        modifyFlowInstancInputInfo.setOperFields(
            (instType == INST_TYPE_BASIC) ? BASIC_OPER_FIELDS : ADVANCED_OPER_FIELDS);
        modifyFlowInstancInputInfo.setNeId(neUuid);
        modifyFlowInstancInputInfo.setInstanceName(instanceName);
        modifyFlowInstancInputInfo.setInstancePara(instancePara);
        // 此处需要去和数据库中的配置比较一下，决定哪个需要更新
        List<String> operFields = new ArrayList<>();
        VllMonitorInfo existVll = VllMonitorUtil.getVllInfoMap(vllMonitorInfoDao,
            Arrays.asList(vllMonitorInfo)).get(vllMonitorInfo.getServiceId());

        if (existVll.getDelayPerPkt() != vllMonitorInfo.getDelayPerPkt()) {
            operFields.add("delayPerPacketEnable");
        }
        if (!existVll.getManualMode().equals(vllMonitorInfo.getManualMode())) {
            operFields.add("measureMode");
        }
        // A null new interval counts as unchanged, so the stored interval is not sent as a changed
        // field.
        if (vllMonitorInfo.getInterval() != null &&
            !vllMonitorInfo.getInterval().equals(existVll.getInterval())) {
            operFields.add("interval");
        }
        // May be empty when nothing differs; checkResultInfo treats an empty modify reply as
        // success.
        modifyFlowInstancInputInfo.setOperFields(operFields);
        return modifyFlowInstancInputInfo;
    }

    /**
     * Configures every node of the service in order and stops at the first failed reply with a
     * ServiceException. The shared remainTraceSpec counter and the toModifyFlows lists are updated
     * once per successful node, so the caller sees only the nodes done before a failure.
     */
    void serviceConfig(VllMonitorInfo vllMonitorInfo, Srv6MonitorUtil.InstOperType operType,
        AtomicInteger remainTraceSpec, Map<String, VllMonitorFlowPo> currentFlows,
        VllMonitorFlowModifyInfo toModifyFlows) throws ServiceException {
        List<String> nodeRssUuids = vllMonitorInfo.getNodeRssUuids();
        for (int i = 0; i < vllMonitorInfo.getNodeRssUuids().size(); i++) {
            OperFlowInstanceInput operFlowInstanceInput = constructInstanceParam(vllMonitorInfo, i);
            String neUuid = nodeRssUuids.get(i);
            String ifcId = vllMonitorInfo.getLtpRssUuids().get(i);
            int instType = vllMonitorInfo.getInstType();
            ResultInfo resultInfo;
            // Stays -1 except for a basic create, and is still passed to insertFlowId on any
            // success.
            int flowId = -1;
            InstancePara instancePara = operFlowInstanceInput.getInput().get(0).getInstancePara();
            LOGGER.warn("{} operFlowInstanceInput: {}", operType.getOperName(),
                JSONObject.toJSON(operFlowInstanceInput));
            // Only basic creates receive a generated shared flow id. Advanced instances go out
            // without one.
            if (InstOperType.CREATE == operType) {
                if (instType == INST_TYPE_BASIC) {
                    flowId = GenShareFlowIdUtil.genShareFlowId();
                    instancePara.setFlowid(flowId);
                }
                LOGGER.warn("create operFlowInstanceInput: {}", JSONObject.toJSON(operFlowInstanceInput));
                resultInfo = configProxy.configInstance(operFlowInstanceInput, neUuid);
            } else if (InstOperType.DELETE == operType) {
                LOGGER.warn("delete operFlowInstanceInput: {}", JSONObject.toJSON(operFlowInstanceInput));
                resultInfo = configProxy.deleteInstance(operFlowInstanceInput, neUuid);
            } else {
                ModifyFlowInstanceInputInfo modifyFlowInstancInputInfo = constructModifyInfo(
                    vllMonitorInfo, instancePara, neUuid,
                    operFlowInstanceInput.getInput().get(0).getInstanceName(), instType);
                LOGGER.warn("modify modifyFlowInstancInputInfo: {}", JSONObject.toJSON(modifyFlowInstancInputInfo));
                resultInfo = configProxy.sendModifyConfiguration(modifyFlowInstancInputInfo, neUuid);
            }

            ProxyCheckResult checkResult = checkResultInfo(resultInfo, operType);
            if (checkResult == ProxyCheckResult.SUCCESS) {
                GenShareFlowIdUtil.insertFlowId(flowId, ifcId);

                if (operType == InstOperType.DELETE) {
                    // Runs on every successful delete and clears the ids for all of the service's
                    // interfaces, not just the current one.
                    GenShareFlowIdUtil.deleteFlowIdsByIfcs(vllMonitorInfo.getLtpRssUuids());
                }

                VllMonitorFlowPo vllMonitorFlowPo = new VllMonitorFlowPo(ifcId, neUuid,
                    vllMonitorInfo.getServiceId(), vllMonitorInfo.getManualMode());
                processFlowsSpec(vllMonitorFlowPo, operType, currentFlows, toModifyFlows, remainTraceSpec);
            } else if (checkResult == ProxyCheckResult.FAILURE) {
                // The first reply description is copied onto the service only when there is one
                // and the service is not already marked with the failure state value.
                if (resultInfo != null && !CollectionUtils.isEmpty(resultInfo.getResultPara()) &&
                    !DeployTaskStateEnum.FAILURE.getValue().equals(vllMonitorInfo.getStatus())) {
                    vllMonitorInfo.setDescription(resultInfo.getResultPara().get(0).getDesc());
                }
                LOGGER.error("handle Instance failed, neRssUuid: {}, ifcRssUuid: {} ", neUuid, ifcId);
                throw new ServiceException(
                    "node: " + neUuid + " ltp: " + ifcId + " , handle Instance failed");
            } else {
                LOGGER.warn("No need to change");
            }
        }
    }

    /**
     * Sorts one successful flow into the caller's lists, keyed by interface id against
     * currentFlows. A delete drops the flow from the pending creates and queues a delete if it
     * currently exists. Otherwise the flow goes into updates if its measure mode changed, or into
     * creates if it is new. Example: a new interface in "trace" mode is queued for create and
     * lowers remainTraceSpec by one. An existing "trace" flow that stays "trace" changes nothing.
     */
    private void processFlowsSpec(VllMonitorFlowPo vllMonitorFlowPo, Srv6MonitorUtil.InstOperType operType,
        Map<String, VllMonitorFlowPo> currentFlows, VllMonitorFlowModifyInfo toModifyFlows,
        AtomicInteger remainTraceSpec) {
        List<VllMonitorFlowPo> toDeleteFlows = toModifyFlows.getToDelteFlows();
        String ifcId = vllMonitorFlowPo.getIfcId();
        if (operType == InstOperType.DELETE) {
            // Keeps a create that was queued earlier from surviving a later delete of the same
            // interface.
            toModifyFlows.getToCreateFlows().removeIf(createFlow -> createFlow.getIfcId().equals(ifcId));
            if (currentFlows.containsKey(ifcId)) {
                toDeleteFlows.add(vllMonitorFlowPo);
            }
            return;
        }
        if (currentFlows.containsKey(ifcId) &&
            !vllMonitorFlowPo.getMeasureMode().equals(currentFlows.get(ifcId).getMeasureMode())) {
            List<VllMonitorFlowPo> toUpdateFlows = toModifyFlows.getToUpdateFlows();
            toUpdateFlows.add(vllMonitorFlowPo);
        }
        if (!currentFlows.containsKey(ifcId)) {
            List<VllMonitorFlowPo> toCreateFlows = toModifyFlows.getToCreateFlows();
            toCreateFlows.add(vllMonitorFlowPo);
        }
        // Only a move into "trace" uses budget; flows already in "trace" are not counted again.
        // The counter is never raised here when a flow leaves "trace".
        if ((InstOperType.CREATE == operType
            || InstOperType.MODIFY == operType) && vllMonitorFlowPo.getMeasureMode().equals("trace")) {
            if (currentFlows.containsKey(ifcId) && currentFlows.get(ifcId).getMeasureMode().equals("trace")) {
                return;
            } else {
                remainTraceSpec.decrementAndGet();
            }
        }
    }

    /**
     * Grades a proxy reply by the first result entry's description only. Example: a null reply
     * gives FAILURE. An empty entry list gives SUCCESS for MODIFY and FAILURE otherwise. The
     * description "Success..." gives SUCCESS. "The instance already exists" on CREATE gives
     * NO_MODIFY. Anything else gives FAILURE.
     */
    public static ProxyCheckResult checkResultInfo(ResultInfo resultInfo, Srv6MonitorUtil.InstOperType type) {
        if (resultInfo == null) {
            return ProxyCheckResult.FAILURE;
        }
        if (CollectionUtils.isEmpty(resultInfo.getResultPara())) {
            return (type == InstOperType.MODIFY) ? ProxyCheckResult.SUCCESS : ProxyCheckResult.FAILURE;
        }
        String resultDesc = resultInfo.getResultPara().get(0).getDesc();
        if (resultDesc.startsWith(SUCCESS_FROM_NEMGR)) {
            return ProxyCheckResult.SUCCESS;
        } else if (checkCreateResult(resultDesc, type) || checkDeleteResult(resultDesc, type)) {
            // 创建时实例已存在或删除时实例不存在，无需修改
            return ProxyCheckResult.NO_MODIFY;
        } else {
            return ProxyCheckResult.FAILURE;
        }
    }

    /**
     * True only for a create whose description reports that the instance already exists.
     */
    private static boolean checkCreateResult(String resultDesc, Srv6MonitorUtil.InstOperType type) {
        return type == InstOperType.CREATE && resultDesc.contains("The instance already exists");
    }

    /**
     * True only for a delete whose description reports that the instance does not exist.
     */
    private static boolean checkDeleteResult(String resultDesc, Srv6MonitorUtil.InstOperType type) {
        return type == InstOperType.DELETE && resultDesc.contains("instance does not exist");
    }
}
