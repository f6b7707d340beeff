/*
 * Changes the measurement mode (test type) of an iFIT monitoring instance and keeps the stored
 * SRv6 VPN monitor records in step with it. modifyIfitType takes the parameters of the first
 * config item, looks up matching monitors, and may answer "Success." early without contacting the
 * network service. Otherwise it builds a modify request with structModifyRequest. It sends the
 * request either through the owner-based forward proxy or by a direct REST post, depending on the
 * scene. Only when the reply holds "Success." for the request's NE id are the related stored
 * monitors given the new mode and the monitor service told of the change.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.model.InstancePara;
import com.huawei.cloudsop.sqmipranservice.model.ModifyFlowInstanceInputInfo;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.service.RestForwardProxy;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.southapi.forward.utils.NEOwnerIDUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.ifit.config.dao.Srv6VpnMonitorDao;
import com.syberel.ifit.config.pool.Srv6VpnMonitorService;
import com.syberel.sqmipranservice.delegate.IfitModifycationServiceDelegate;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitModifyReq;
import com.syberel.sqmipranservice.model.IfitResultPara;
import com.syberel.sqmipranservice.model.Srv6VpnMonitorInfo;
import com.syberel.srv.network.ifit.IfitInstanceService;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IfitModifycationServiceDelegateImpl implements IfitModifycationServiceDelegate {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(IfitModifycationServiceDelegateImpl.class);

    /**
     * Both send paths post to this one URL, so the direct and the forwarded call reach the same
     * modify endpoint.
     */
    private static final String MODIFY_INSTANCE_URL =
            "/rest/svc/sqm-network/v1/ifit/nodes/actions/modify";

    /**
     * Compared with the request's testType to decide whether a missing monitor may be treated as
     * success.
     */
    private static final String E2E = "e2e";

    private static final String TEST_TYPE = "testType";

    /**
     * Key of the source NE id in the item parameter map; the same string is also written inline in
     * constructSuccessResp and structModifyRequest.
     */
    private static final String SRC_NODE_UUID = "srcNodeRssuuid";

    @Autowired
    private Srv6VpnMonitorDao srv6VpnMonitorDao;
    
    @Autowired
    private Srv6VpnMonitorService srv6VpnMonitorService;

    /**
     * Returns a map from NE id to result. It is empty when no config items are given, and has one
     * "Success." entry when nothing needs changing. Otherwise it is whatever the modify call
     * answers.
     */
    public Map<String, IfitResultPara> modifyIfitType(HttpContext context,
            IfitModifyReq ifitModifyReq) throws ServiceException {
        List<ConfigItem> list = ifitModifyReq.getConfigItems();
        // Only the first config item is used below; any further items in the list are ignored.
        if (list == null || list.isEmpty()) {
            LOGGER.error("Request config items is null");
            return new HashMap<>();
        }
        // The single parameter map is wrapped in a list because both DAO lookups take a list of
        // query maps.
        Map<String, String> map = list.get(0).getItemParams();
        List<Map<String, String>> querrymaps = new ArrayList<>();
        querrymaps.add(map);
        LOGGER.warn("querrymaps are {}", JsonUtil.toJson(querrymaps));
        List<Srv6VpnMonitorInfoDb> existMonitors =
                srv6VpnMonitorDao.querySrv6MonitorsByFiveKeys(querrymaps);
        // With no stored monitor and testType "e2e", there is nothing to change, so success is
        // reported without any remote call or DB update.
        if (existMonitors.isEmpty() && E2E.equals(map.get(TEST_TYPE))) {
            return constructSuccessResp(map);
        }
        // When the existing monitors do not pass the isValid check, the reply sets only desc
        // "Success.", keyed by srcNodeRssuuid. Unlike constructSuccessResp, it leaves objectId and
        // errorCode unset.
        if (!IfitInstanceService.isValid(existMonitors)) {
            Map<String, IfitResultPara> resultParaMap = new HashMap<>();
            IfitResultPara ifitResultPara = new IfitResultPara();
            ifitResultPara.setDesc("Success.");
            String srcNodeId = map.get(SRC_NODE_UUID);
            resultParaMap.put(srcNodeId, ifitResultPara);
            return resultParaMap;
        }
        ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo = structModifyRequest(map);
        String result = "";
        LOGGER.warn("Modify ifit instance type!");
        // The super scene forwards through the NE's owner; all other scenes post directly. Both
        // return the raw response text.
        if (JudgeSceneUtil.isSuper()) {
            result = modifyIfitTypeForSuper(modifyFlowInstanceInputInfo);
        } else {
            result = modifyIfitTypeForIp(modifyFlowInstanceInputInfo);
        }

        // The JSON reply is read as a map from NE id to IfitResultPara and copied into a new
        // HashMap.
        Map<String, IfitResultPara> resultParaMap = new HashMap<>(
                JsonUtil.fromJson(result, "{0}<{1}, {2}> ",
                        Map.class, String.class, IfitResultPara.class));
        // Stored records change only on an exact "Success." desc under the NE id that was sent.
        // Any other reply is returned as is, leaving the DB untouched.
        if (resultParaMap.containsKey(modifyFlowInstanceInputInfo.getNeId()) && "Success.".equals(
                resultParaMap.get(modifyFlowInstanceInputInfo.getNeId()).getDesc())) {
            List<Srv6VpnMonitorInfoDb> updateMonitors = new ArrayList<>();
            // This is a second lookup, by instance name rather than by the five keys, built from
            // the same parameter map.
            List<Srv6VpnMonitorInfoDb> relationMonitors =
                    srv6VpnMonitorDao.querySrv6MonitorsByInstanceName(querrymaps);
            for (Srv6VpnMonitorInfoDb exsixtMonitor : relationMonitors) {
                // Enum valueOf needs testType to match a MeasureModeEnum constant name exactly. A
                // value that does not match throws IllegalArgumentException, and a null value
                // throws NullPointerException.
                exsixtMonitor.setCurrentMeasureMode(
                        Srv6VpnMonitorInfo.MeasureModeEnum.valueOf(map.get(TEST_TYPE)));
                updateMonitors.add(exsixtMonitor);
            }
            srv6VpnMonitorDao.updateCurrentMeasureMode(updateMonitors);
            // Called only after the DB update, so the change is signalled once the stored modes
            // already hold the new value.
            srv6VpnMonitorService.setChange();
        }
        return resultParaMap;
    }

    /**
     * Builds a one-entry success reply keyed by the source NE id, with objectId set to that id and
     * errorCode 0.
     */
    private Map<String, IfitResultPara> constructSuccessResp(Map<String, String> map) {
        IfitResultPara ifitResultPara = new IfitResultPara();
        ifitResultPara.setObjectId(map.get("srcNodeRssuuid"));
        ifitResultPara.setDesc("Success.");
        ifitResultPara.setErrorCode(0);
        Map<String, IfitResultPara> resp = new HashMap<>();
        resp.put(map.get("srcNodeRssuuid"), ifitResultPara);
        return resp;
    }

    /**
     * Finds the owner of the NE by its id and forwards the JSON request there as a POST. A
     * ServiceException from the forward is logged and rethrown wrapped in AnlyServiceException.
     */
    private String modifyIfitTypeForSuper(
            ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo)
            throws AnlyServiceException {
        String ownerId =
                NEOwnerIDUtil.getOwnerIdByUUId(
                        modifyFlowInstanceInputInfo.getNeId());
        String result = "";
        String requestInfo = JsonUtil.toJson(modifyFlowInstanceInputInfo);
        try {
            result = RestForwardProxy.forwardRequest(ownerId,
                    ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.POST,
                            MODIFY_INSTANCE_URL, requestInfo, null), String.class);
        } catch (ServiceException e) {
            LOGGER.error("Modify ifit instance type failed! Error messege {}", e.getMessage());
            throw new AnlyServiceException(e);
        }
        return result;
    }

    /**
     * Posts the JSON request straight to the modify URL. A ServiceException is logged and rethrown
     * wrapped in AnlyServiceException, the same as on the super path.
     */
    private String modifyIfitTypeForIp(ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo)
            throws AnlyServiceException {
        String result = "";
        String requestInfo = JsonUtil.toJson(modifyFlowInstanceInputInfo);
        try {
            result = RestSender.postParamWithBody(MODIFY_INSTANCE_URL, requestInfo, String.class);
        } catch (ServiceException e) {
            LOGGER.error("Modify ifit instance type failed! Error messege {}", e.getMessage());
            throw new AnlyServiceException(e);
        }
        return result;
    }

    /**
     * Maps the item parameters onto a modify request: srcNodeRssuuid becomes the NE id, and the
     * single srcInterfaceId becomes the bound interface list.
     */
    public ModifyFlowInstanceInputInfo structModifyRequest(Map<String, String> map) {
        ModifyFlowInstanceInputInfo modifyFlowInstanceInputInfo = new ModifyFlowInstanceInputInfo();
        modifyFlowInstanceInputInfo.setNeId(map.get("srcNodeRssuuid"));
        modifyFlowInstanceInputInfo.setInstanceName(map.get("instanceName"));
        // Empty create and delete lists mean no interfaces are added or removed; only the fields
        // named in operFields change.
        modifyFlowInstanceInputInfo.setCreateInterfaces(new ArrayList<String>());
        modifyFlowInstanceInputInfo.setDeleteInterfaces(new ArrayList<String>());
        // measureMode is the only field marked as operated on, matching the purpose of this
        // request.
        ArrayList<String> operFields = new ArrayList<String>(Collections.singleton("measureMode"));
        modifyFlowInstanceInputInfo.setOperFields(operFields);
        InstancePara instancePara = new InstancePara();
        instancePara.setDirection(map.get("direction"));
        // These values are fixed no matter what the request holds: ipv4 peer family, interval 1,
        // and delay and loss measurement enabled.
        instancePara.setPeerAddrFamily("ipv4");
        instancePara.setLocatorMaskLen(map.get("locatorMaskLen"));
        instancePara.setPeerLocatorAddr(map.get("locatorAddr"));
        instancePara.setInterval(1);
        instancePara.setDelayMeasuer("enable");
        instancePara.setLostMeasure("enable");
        List<String> interfaceList = new ArrayList<String>();
        interfaceList.add(map.get("srcInterfaceId"));
        instancePara.setBindInterface(interfaceList);
        instancePara.setTestType(map.get(TEST_TYPE));
        modifyFlowInstanceInputInfo.setInstancePara(instancePara);
        return modifyFlowInstanceInputInfo;
    }
}
