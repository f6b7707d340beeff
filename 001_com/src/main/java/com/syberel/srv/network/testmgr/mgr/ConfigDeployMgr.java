/*
 * Sends an SNMP task to the network service's distributor REST endpoint and passes the outcome to
 * the task's ResponseHandler. distribute builds the request, sendToNetwork posts the JSON produced
 * by proprietaryProcess, and handleSnmpTaskResp picks success or error. A ServiceException is not
 * rethrown; it is turned into a synthetic response whose error text uses the "code___message"
 * form, so the handler receives it through handleError.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.SnmpTaskResp;
import com.huawei.cloudsop.sqmipranservice.model.TaskReq;
import com.huawei.cloudsop.sqmipranservice.model.TaskResp;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.collector.snmp.ResponseHandler;
import com.huawei.sqm.collector.snmp.SnmpTask;
import com.huawei.sqm.collector.snmp.SnmpTaskVo;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ConfigDeployMgr {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigDeployMgr.class);

    public void distribute(SnmpTask snmpTask) {
        TaskReq taskReq = new TaskReq();
        taskReq.setProtocol(TaskReq.ProtocolEnum.SNMP);
        taskReq.setSnmpTaskVo(new SnmpTaskVo(
                snmpTask.getNe(),
                null,
                snmpTask.getSnmpPara(),
                snmpTask.getObj(),
                snmpTask.getOperName()));
        TaskResp taskResp = sendToNetwork(taskReq);
        LOG.warn("[distribute]SnmpDistributor Response is {}.", JsonUtil.toJson(taskResp));
        // On the exception path this SNMP response is the one filled in by mgrServiceExceptionRsp.
        handleSnmpTaskResp(snmpTask.getHandler(), taskResp.getSnmpResp());
    }

    private void handleSnmpTaskResp(ResponseHandler handler, SnmpTaskResp resp) {
        if (StringUtils.isEmpty(resp.getErrMsg())) {
            handler.handleResponse(resp.getSnmpOperResults());
        } else {
            // A limit of -1 keeps trailing empty parts, so "ServiceException___" still yields two
            // elements, the second one empty. The separator must be present for errMsg[1] to
            // exist.
            String[] errMsg = resp.getErrMsg().split("___", -1);
            SqmException sqmException = new SqmException(errMsg[0], errMsg[1]);
            handler.handleError(sqmException);
        }
    }

    private TaskResp sendToNetwork(TaskReq taskReq) {
        TaskResp taskResp = new TaskResp();
        try {
            taskResp = RestSender.postParamWithBody("/rest/sqmnetworkservice/v1/task/distributor", proprietaryProcess(taskReq), TaskResp.class);
        } catch (ServiceException e) {
            LOG.error("SendToNetwork ServiceException!");
            mgrServiceExceptionRsp(taskReq.getProtocol(), taskResp, e.getMessage());
        }
        return taskResp;
    }

    private String proprietaryProcess(TaskReq taskReq) {
        // The request is round-tripped through a Map so the nested obj gets an "@class" entry
        // holding its concrete class name. This requires snmpTaskVo and obj to serialize as JSON
        // objects.
        Map reqMap = JsonUtil.fromJson(JsonUtil.toJson(taskReq), Map.class);
        ((Map) ((Map) reqMap.get("snmpTaskVo")).get("obj")).put("@class", taskReq.getSnmpTaskVo().getObj().getClass().getName());
        return JsonUtil.toJson(reqMap);
    }

    private void mgrServiceExceptionRsp(TaskReq.ProtocolEnum protocol, TaskResp taskResp, String errMsg) {
        switch (protocol) {
            case SNMP:
                SnmpTaskResp rsp = new SnmpTaskResp();
                // A null message becomes empty, so the two-part format still splits into two
                // elements.
                rsp.setErrMsg("ServiceException___".concat(errMsg == null ? "" : errMsg));
                taskResp.setSnmpResp(rsp);
                taskResp.setProtocol(TaskResp.ProtocolEnum.SNMP);
                break;
            case TELNET:
                taskResp.setTelnetResp(false);
                taskResp.setProtocol(TaskResp.ProtocolEnum.TELNET);
                break;
            default:
                LOG.error("{} protocol is not supported currently!", protocol);
        }
    }
}
