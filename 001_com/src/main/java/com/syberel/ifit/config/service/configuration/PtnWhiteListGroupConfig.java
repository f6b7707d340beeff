/*
 * Sends PTN iFIT whitelist-group create, delete and modify requests to the NE manager one node at
 * a time and records the outcome. doConfig is the entry point. It refuses a delete while a target
 * device still holds the group. Otherwise it converts the request into per-device DTOs, stores
 * them with a running status, regroups the request per node and parses it into either the
 * add/delete or the modify input type. Each node's payload is posted to the URL from
 * getDoConfigInstanceUrl, and that node's reply drives the inherited steps for parsing, operation
 * logs, relation-table updates and model sync.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyMapUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.pool.model.AnalysisRespResult;
import com.syberel.ifit.config.pool.model.ModifyWhitelistGroupInfo;
import com.syberel.ifit.config.pool.model.ModifyWhitelistGroupInput;
import com.syberel.ifit.config.pool.model.SingleSiteWhitelistGroupInfo;
import com.syberel.ifit.config.pool.model.SingleSiteWhitelistGroupInput;
import com.syberel.ifit.config.pool.model.WhiteListDeviceDto;
import com.syberel.ifit.config.pool.model.WhiteListRules2DevsReq;
import com.syberel.ifit.config.util.MultiRestUtil;
import com.syberel.ifit.util.JsonUtils;
import com.syberel.ifit.util.OptEnum;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtnWhiteListGroupConfig extends WhiteListGroupConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhiteListGroupConfig.class);

    /**
     * The NE manager endpoint paths. Each request is posted per node through MultiRestUtil,
     * addressed by that node's NE id.
     */
    private static final String CREATE_URL = "/rest/nemgr_v8ptn/v1/ifit/createWhitelistGroup";

    private static final String DELETE_URL = "/rest/nemgr_v8ptn/v1/ifit/deleteWhitelistGroup";

    private static final String MODIFIES_URL = "/rest/nemgr_v8ptn/v1/ifit/modifyWhitelistGroup";

    /**
     * Used only by deleteDeviceGroup, to look up which whitelist groups the target devices are
     * bound to.
     */
    @Autowired
    private PtnWhiteListDao ptnWhiteListDao;

    /**
     * 获取配置的实例url；URL 根据不同 Action 匹配不同的资源接口。
     * @param opt opt
     * @param req req
     * @return url
     */
    @Override
    public String getDoConfigInstanceUrl(OptEnum opt, WhiteListRules2DevsReq req) {
        // MODIFY_ADD and MODIFY_DELETE share one endpoint and ADD maps to create. Any other value,
        // DELETE included, falls through to the delete endpoint. req is not consulted.
        if (opt == OptEnum.MODIFY_ADD || opt == OptEnum.MODIFY_DELETE) {
            return  MODIFIES_URL;
        }
        if (opt == OptEnum.ADD) {
            return CREATE_URL;
        }
        return DELETE_URL;
    }

    @Override
    public FeatureEnum getFeature() {
        return FeatureEnum.PTN_IFIT;
    }

    @Override
    public FunctionEnum getFunctionName() {
        return FunctionEnum.WHITE_GROUP_LIST;
    }

    /**
     * 按 ADD、MODIFY_ADD、DELETE、MODIFY_DELETE 下发白名单组配置
     *
     * @param context context
     * @param req req
     * @return IfitConfigResp
     */
    @Override
    public IfitConfigResp doConfig(HttpContext context, WhiteListRules2DevsReq req) {
        LOGGER.warn("{},req:{}", this.getClass(), JsonUtils.toJson(req));

        IfitConfigResp resp = new IfitConfigResp();
        // Only a DELETE can fail here. It is refused before anything is written, so no running
        // status is stored and no NE request is made.
        if (!deleteDeviceGroup(req)) {
            resp.setStatus(IfitConfigResp.StatusEnum.FAIL);
            resp.setErrMsg(PtnWhiteListCfgConstants.ErrorCode.EXIST_INTERFACE.getMsg());
            return resp;
        }
        // Success is preset. An empty DTO map returns this preset response without sending
        // anything to any node.
        resp.setStatus(IfitConfigResp.StatusEnum.SUCCESS);
        resp.setErrMsg("sumbit config task success");

        // 转换为配置对象，并记录配置中状态
        Map<String, WhiteListDeviceDto> dtos = step1ConvertReq2ConfigObj(context, req);
        if (AnlyMapUtils.isEmpty(dtos)) {
            LOGGER.warn("dtos is empty");
            return resp;
        }
        // Written before any NE call, so the DTOs carry the running status while the per-node
        // requests go out one by one.
        step2InsertDbRunningStatus(dtos.values());

        // 参数按同节点分组转换，用于配置下发
        String singleSiteReq = step3ConvertReq2SingleSiteReq(context, req, dtos);

        // 配置下发
        if (req.getAction() == OptEnum.MODIFY_ADD || req.getAction() == OptEnum.MODIFY_DELETE) {
            // The same single-site JSON is parsed into the modify input type for the two modify
            // actions and into the single-site type for ADD and DELETE. Each entry of the
            // resulting list carries the NE id it is posted to.
            ModifyWhitelistGroupInput whitelistGroupInput = JsonUtil.fromJson(singleSiteReq, ModifyWhitelistGroupInput.class);
            return processModifyAddAndDelete(context, req, dtos, whitelistGroupInput.getInput());
        } else if (req.getAction() == OptEnum.ADD || req.getAction() == OptEnum.DELETE) {
            SingleSiteWhitelistGroupInput whitelistGroupInput = JsonUtil.fromJson(singleSiteReq, SingleSiteWhitelistGroupInput.class);
            return processAddAndDelete(context, req, dtos, whitelistGroupInput.getInput());
        } else {
            // Any other action returns the preset response with only its message changed; the DTOs
            // were already stored as running by this point.
            LOGGER.warn("req action {} is error ,return null", req.getAction());
            resp.setErrMsg("action error");
            return resp;
        }
    }

    private IfitConfigResp processAddAndDelete(HttpContext context, WhiteListRules2DevsReq req, Map<String, WhiteListDeviceDto> dtos,
        List<SingleSiteWhitelistGroupInfo> whitelistGroupInfos) {
        // getOpt is inherited. The URL is resolved once and reused for every node in the loop.
        String url = getDoConfigInstanceUrl(getOpt(req), req);

        // 按节点逐个下发配置
        AnalysisRespResult<WhiteListDeviceDto> operateLogAndUpdateDbInfo = new AnalysisRespResult<>();
        IfitConfigResp failResp = null;
        for (SingleSiteWhitelistGroupInfo singleSiteWhitelistGroupInfo : whitelistGroupInfos) {

            // Each POST carries a single-element input list, so one request and one reply cover
            // exactly one node's entry.
            Map<String, List<SingleSiteWhitelistGroupInfo>> body = new HashMap<>();
            body.put("input", Arrays.asList(singleSiteWhitelistGroupInfo));
            LOGGER.warn("ADD or Delete Requent from {} is {}", url, JsonUtil.toJson(singleSiteWhitelistGroupInfo));

            ResultInfo info = MultiRestUtil.postToNeMgr(url, singleSiteWhitelistGroupInfo.getNeId(), body);
            // Each node's result is parsed in turn; the first failed node's response is returned,
            // otherwise the last node's. Logs, relation table updates and model sync still run for
            // every node, right after that node's reply.
            operateLogAndUpdateDbInfo = step5AnalysisResp(step5AnalysisResp(JsonUtil.toJson(info)), dtos, req);
            failResp = firstFailure(failResp, operateLogAndUpdateDbInfo.getResp());
            // 记录操作日志
            step6OperateLogs(context, operateLogAndUpdateDbInfo.getSuccessOperateLogs(), operateLogAndUpdateDbInfo.getErrorOperateLogs());
            // 更新应用下的关系表
            step7UpdateConfigResult(operateLogAndUpdateDbInfo.getDtos(), getOpt(req), req, context);

            // 关系表信息同步到模型侧
            step8SyncConfig2NewModel(operateLogAndUpdateDbInfo.getDtos(), getOpt(req), req);
        }
        // With an empty node list the loop never runs, and the response held by the freshly
        // created AnalysisRespResult is returned.
        return failResp != null ? failResp : operateLogAndUpdateDbInfo.getResp();
    }

    /**
     * Keeps the first non-success response seen. Once failResp is set it is returned unchanged,
     * and a null node response is skipped. Example: node replies SUCCESS, FAIL(b), FAIL(c) give
     * null, then b, then b again, so b's response is kept.
     */
    private IfitConfigResp firstFailure(IfitConfigResp failResp, IfitConfigResp nodeResp) {
        if (failResp == null && nodeResp != null && nodeResp.getStatus() != IfitConfigResp.StatusEnum.SUCCESS) {
            return nodeResp;
        }
        return failResp;
    }

    private IfitConfigResp processModifyAddAndDelete(HttpContext context, WhiteListRules2DevsReq req, Map<String, WhiteListDeviceDto> dtos,
        List<ModifyWhitelistGroupInfo> modifyWhitelistGroupInfos) {
        String url = getDoConfigInstanceUrl(getOpt(req), req);

        // 按节点逐个下发配置
        AnalysisRespResult<WhiteListDeviceDto> operateLogAndUpdateDbInfo = new AnalysisRespResult<>();
        IfitConfigResp failResp = null;

        // Same per-node flow as processAddAndDelete, posting ModifyWhitelistGroupInfo entries to
        // the modify endpoint.
        for (ModifyWhitelistGroupInfo modifyWhitelistGroupInfo : modifyWhitelistGroupInfos) {
            Map<String, List<ModifyWhitelistGroupInfo>> body = new HashMap<>();
            body.put("input", Arrays.asList(modifyWhitelistGroupInfo));
            LOGGER.warn("Modify Requent from {} is {}", url, JsonUtil.toJson(modifyWhitelistGroupInfo));
            ResultInfo info = MultiRestUtil.postToNeMgr(url, modifyWhitelistGroupInfo.getNeId(), body);

            // 解析下发结果
            operateLogAndUpdateDbInfo = step5AnalysisResp(step5AnalysisResp(JsonUtil.toJson(info)), dtos, req);
            failResp = firstFailure(failResp, operateLogAndUpdateDbInfo.getResp());
            // 记录操作日志
            step6OperateLogs(context, operateLogAndUpdateDbInfo.getSuccessOperateLogs(), operateLogAndUpdateDbInfo.getErrorOperateLogs());
            // 更新应用下的关系表
            step7UpdateConfigResult(operateLogAndUpdateDbInfo.getDtos(), getOpt(req), req, context);

            // 关系表信息同步到模型侧
            step8SyncConfig2NewModel(operateLogAndUpdateDbInfo.getDtos(), getOpt(req), req);
        }
        return failResp != null ? failResp : operateLogAndUpdateDbInfo.getResp();
    }

    /**
     * Returns false only for a DELETE where some target device is still bound to the requested
     * group name. Every other action returns true without a database call.
     */
    private boolean deleteDeviceGroup(WhiteListRules2DevsReq req) {
        if (req.getAction() == OptEnum.DELETE) {
            List<WhiteListDeviceDto> devicesList = req.getDevices();
            List<String> deviceIdList = new ArrayList<>();
            List<String> deviceRssUUIdList = new ArrayList<>();
            for (WhiteListDeviceDto device : devicesList) {
                deviceIdList.add(device.getDeviceId());
                deviceRssUUIdList.add(device.getDeviceUuid());
            }
            LOGGER.warn("deviceid is {},deviceRssUUIdList is {}", deviceIdList, deviceRssUUIdList);
            Map<String, List<String>> groupIdToDevice = this.ptnWhiteListDao.getGroupsInNode(deviceIdList);
            LOGGER.warn("deleteDeviceGroup groupIdToDevice is {}", groupIdToDevice);
            // Each device UUID is looked up in the DAO map and the scan stops at the first list
            // containing the group name. UUIDs absent from the map are skipped.
            for (String id : deviceRssUUIdList) {
                List<String> groupNameList = groupIdToDevice.get(id);
                if (groupNameList != null && groupNameList.contains(req.getGroupName())) {
                    LOGGER.warn("deviceuuid  {} bind group id {},", id, req.getGroupId());
                    return false;
                }
            }
        }
        return true;
    }
}
