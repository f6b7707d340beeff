/*
 * Serves the PTN whitelist REST operations: group and rule queries and configuration are routed to
 * Spring action beans whose names are built from the request's action and target type, while
 * device membership in a group is handled here directly. Adding devices first reads each device's
 * current group count through the device DAO and refuses the whole request if any device already
 * belongs to 64 groups. It then checks that the group exists, reads the device details from
 * inventory, and hands them with the group's rules to a feature-specific config. Deleting devices
 * takes the same path without the limit check, reading the devices from the stored whitelist
 * records of the group. Device listing builds a paged, filtered, ordered query condition from
 * request parameters and returns that page together with the total match count.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.baize.base.math.DigitUtils;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyMapUtils;
import com.huawei.nce.analyzer.util.AnlyStringUtils;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.ifit.config.action.IfitConfigAction;
import com.syberel.ifit.config.action.PtnWhitelistBatchQueryAction;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.dao.WhiteListDeviceInfoDao;
import com.syberel.ifit.config.dto.QueryCond;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.pool.model.WhiteListDeviceDto;
import com.syberel.ifit.config.pool.model.WhiteListRules2DevsReq;
import com.syberel.ifit.config.service.configuration.ConfigFactory;
import com.syberel.ifit.config.service.configuration.FunctionEnum;
import com.syberel.ifit.config.service.configuration.IConfig;
import com.syberel.ifit.util.NewModelInvUtil;
import com.syberel.ifit.util.OptEnum;
import com.syberel.sqmipranservice.delegate.PtnIfitWhiteListServiceDelegate;
import com.syberel.sqmipranservice.model.DeviceInvQueryResp;
import com.syberel.sqmipranservice.model.GroupInfoReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.RuleInfoReq;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;
import com.syberel.sqmipranservice.model.WhiteListDevice;
import com.syberel.sqmipranservice.model.WhiteListGroupDeviceInfoReq;
import com.syberel.sqmipranservice.model.WhiteListResolveReq;
import com.syberel.sqmipranservice.model.WhiteListResolvedDetailRsp;
import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtnIfitWhiteListServiceDelegateImpl implements PtnIfitWhiteListServiceDelegate, PtnWhiteListCfgConstants {
    /**
     * 操作日志记录器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnIfitWhiteListServiceDelegateImpl.class);

    /**
     * 列名与数据库property的映射集合
     */
    private static final Map<String, String> PRO_2_DB_PROPERTIES = new HashMap<>();

    /**
     * 非法请求异常提示消息
     */
    private static final String MSG_ILLEGAL_REQ = "Illegal request!";

    /**
     * 单个设备允许加入的最大白名单分组数目
     */
    private static final int MAX_EXIST_GROUP_NUM = 64;

    static {
        // Keys are the sort property names accepted in the orders request parameter, and values
        // are the database columns handed to OrderCondition when device queries are built in
        // buildDeviceCondition.
        PRO_2_DB_PROPERTIES.put("id", "id");
        PRO_2_DB_PROPERTIES.put("feature", "feature");
        PRO_2_DB_PROPERTIES.put("deviceId", "device_id");
        PRO_2_DB_PROPERTIES.put("deviceUuid", "device_uuid");
        PRO_2_DB_PROPERTIES.put("deviceName", "device_name");
        PRO_2_DB_PROPERTIES.put("deviceType", "device_type");
        PRO_2_DB_PROPERTIES.put("deviceIp", "device_ip");
        PRO_2_DB_PROPERTIES.put("groupId", "group_id");
        PRO_2_DB_PROPERTIES.put("groupName", "group_name");
        PRO_2_DB_PROPERTIES.put("createTime", "create_time");
        PRO_2_DB_PROPERTIES.put("status", "status");
        PRO_2_DB_PROPERTIES.put("errMsg", "errMsg");
    }

    /**
     * Used for group lookup by id and feature and for loading all rules of a group.
     */
    @Autowired
    PtnWhiteListDao ptnWhiteListDao;
    /**
     * Used for per-device group counts, paged device listing with its count, and loading stored
     * group members for deletion.
     */
    @Autowired
    private WhiteListDeviceInfoDao whiteListDeviceInfoDao;

    @Override
    public WhiteListResolvedDetailRsp getWhiteListTaskDetail(HttpContext httpContext, WhiteListResolveReq whiteListResolvedDetailRspData) throws ServiceException {
        // The action bean is fetched from the Spring context on each call, and its result is cast
        // directly, so it must be a WhiteListResolvedDetailRsp or the cast throws
        // ClassCastException.
        PtnWhitelistBatchQueryAction action = SpringUtils.getBean(PtnWhitelistBatchQueryAction.class);
        return (WhiteListResolvedDetailRsp) action.action(httpContext, whiteListResolvedDetailRspData);
    }

    /**
     * 查询白名单分组请求
     *
     * @param httpContext 消息上下文，包含HttpServletRequest信息
     * @return WhiteListCfgRsp 返回查询结果信息，格式示例如下：
     * {
     * "id":"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
     * "feature": "IFIT",
     * "groupName":"xxxxxxx",
     * "effectDevType":"xxxxxx",
     * "enable":true,
     * "remark":"xxxxxxxxxxxxxx",
     * "excludeMask":"xxxxxxxxxxxxxx",
     * "excludePeriod":"xxxxxxxxxxxxxx",
     * "createTime":"xxxxxxxxxxxxxx"
     * }
     * @throws ServiceException 业务异常
     */
    @Override
    public WhiteListCfgRsp getGroupInfo(HttpContext httpContext) throws ServiceException {
        // The query bean name is fixed, and a null lookup is reported to the caller as an illegal
        // request.
        String beanName = "ptnWhiteListqueryGROUP";
        IfitConfigAction action = (IfitConfigAction) SpringUtils.getBean(beanName);
        if (action == null) {
            LOGGER.error("No bean named as {} exist for group query!", beanName);
            throw new ServiceException(MSG_ILLEGAL_REQ);
        }
        Object rsp = action.action(httpContext, null);
        // Any result that is not a WhiteListCfgRsp, including null, becomes an empty response
        // instead of failing the cast.
        return rsp instanceof WhiteListCfgRsp
                ? (WhiteListCfgRsp) rsp
                : new WhiteListCfgRsp();
    }

    /**
     * 查询白名单规则请求
     *
     * @param httpContext 消息上下文，包含HttpServletRequest对象
     * @return WhiteListCfgRsp 返回查询结果信息，格式示例如下：
     * {
     * "id":"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
     * "groupId": "xxxxxxxxxx",
     * "feature": "IFIT",
     * "ruleName":"xxxxxxx",
     * "ruleEntity":"xxxxxx",
     * "enable":true,
     * "remark":"xxxxxxxxxxxxxx",
     * "excludeMask":"xxxxxxxxxxxxxx",
     * "excludePeriod":"xxxxxxxxxxxxxx"
     * }
     * @throws ServiceException 业务异常
     */
    @Override
    public WhiteListCfgRsp getRuleInfo(HttpContext httpContext) throws ServiceException {
        String beanName = "ptnWhiteListqueryRULE";
        IfitConfigAction action = (IfitConfigAction) SpringUtils.getBean(beanName);
        if (action == null) {
            LOGGER.error("No bean named as {} exist for rule query!", beanName);
            throw new ServiceException(MSG_ILLEGAL_REQ);
        }
        Object rsp = action.action(httpContext, null);
        return rsp instanceof WhiteListCfgRsp
                ? (WhiteListCfgRsp) rsp
                : new WhiteListCfgRsp();
    }

    /**
     * 白名单分组配置请求，包含增加、删除、编辑白名单分组
     *
     * @param httpContext 消息上下文，包含HttpServletRequest信息
     * @param groupInfoReq 白名单分组配置请求数据封装
     * @return WhiteListCfgRsp 返回操作结果信息，格式示例如下：
     * {
     * "status":"SUCCESS",
     * "errorCode":"xxxxxx",
     * "errMsg":"xxxxxx"
     * }
     * @throws ServiceException 业务异常
     */
    @Override
    public WhiteListCfgRsp configureGroup(HttpContext httpContext, GroupInfoReq groupInfoReq) throws ServiceException {
        LOGGER.warn("Group configuration Request is {} ", groupInfoReq);
        // The bean name embeds the action's string form, so an action rendering as ADD resolves
        // ptnWhiteListADDGROUP; each supported action needs a bean with exactly that name, and a
        // null lookup rejects the request as illegal.
        String beanName = "ptnWhiteList" + groupInfoReq.getAction() + "GROUP";
        IfitConfigAction action = (IfitConfigAction) SpringUtils.getBean(beanName);
        if (action == null) {
            LOGGER.error("No bean named as {} exist for group config!", beanName);
            throw new ServiceException(MSG_ILLEGAL_REQ);
        }
        Object rsp = action.action(httpContext, groupInfoReq);
        return rsp instanceof WhiteListCfgRsp
                ? (WhiteListCfgRsp) rsp
                : new WhiteListCfgRsp();
    }

    @Override
    public DeviceInvQueryResp getGroupDeviceInfo(HttpContext context, String id) {
        LOGGER.warn("getGroupDeviceInfo groupId:{}",id);
        // The list and the count use the same condition, so totalNum is the number of matches
        // across all pages, not the size of the returned page.
        QueryCond<WhiteListDeviceDto> condition = buildDeviceCondition(context, id);
        List<WhiteListDevice> whiteListDevices = whiteListDeviceInfoDao.getDeviceInfos(condition);
        long deviceInfoCount = whiteListDeviceInfoDao.getDeviceInfoCount(condition);

        DeviceInvQueryResp resp = new DeviceInvQueryResp();
        resp.setDevices(whiteListDevices);
        resp.setStatus(DeviceInvQueryResp.StatusEnum.SUCCESS);
        resp.setErrMsg("");
        resp.setTotalNum(deviceInfoCount);
        LOGGER.warn("getGroupDeviceInfo resp:{}", JsonUtils.toJson(resp));
        return resp;
    }

    @Override
    public WhiteListCfgRsp addGroupDeviceInfo(HttpContext context, String id, WhiteListGroupDeviceInfoReq devIds) throws ServiceException {
        LOGGER.warn("addGroupDeviceInfo groupId:{},devIds:{}", id, JsonUtils.toJson(devIds));
        // 查询设备目前已配置的白名单分组数目，如果已经达到限制的64个，则不允许再添加设备到白名单，
        // 并在错误信息中提示超限的设备名字
        List<Map<String, Object>> devId2GroupCounts = whiteListDeviceInfoDao.getGroupCount(devIds.getFeature().name(), devIds.getDevIds());
        StringJoiner errMsgJoiner = new StringJoiner(",");
        // Each row is expected to carry groupNum, deviceName and deviceId; rows whose groupNum is
        // not numeric are skipped and do not block the request.
        for (Map<String, Object> devId2GroupCount : devId2GroupCounts) {
            boolean isNum = DigitUtils.isDigit(devId2GroupCount.get("groupNum").toString());
            if (!isNum){
                continue;
            }
            int groupNum = Integer.parseInt(devId2GroupCount.get("groupNum").toString());
            String devName = AnlyMapUtils.getStr("deviceName", devId2GroupCount, "");
            String deviceId = AnlyMapUtils.getStr("deviceId", devId2GroupCount, "");

            // A device already in 64 or more groups is removed from the request's device list and
            // named in the error. For example, counts of 64 for devA and 10 for devB remove only
            // devA and put devA in the message.
            if (groupNum >= MAX_EXIST_GROUP_NUM) {
                devIds.getDevIds().remove(deviceId);
                errMsgJoiner.add(devName);
            }
        }
        String errorDevices = errMsgJoiner.toString();
        // Any over-limit device fails the whole request before the group lookup, so devices under
        // the limit are not added by this call either; the names are joined with commas into the
        // formatted message.
        if (!StringUtils.isEmpty(errorDevices)) {
            WhiteListCfgRsp resp = new WhiteListCfgRsp();
            resp.setStatus(WhiteListCfgRsp.StatusEnum.FAIL);
            resp.setErrMsg(String.format(Locale.ENGLISH, ErrorCode.GROUP_EXCEED_LIMIT.getMsg(),errorDevices));
            return resp;
        }




        // The group must exist for the request's feature, because its name is copied onto every
        // device record and into the config request.
        Optional<WhiteListGroupPo> groupInfo = ptnWhiteListDao.getWhiteListGroupPosByGroupId(id, devIds.getFeature().name());
        if (!groupInfo.isPresent()) {
            WhiteListCfgRsp resp = new WhiteListCfgRsp();
            resp.setStatus(WhiteListCfgRsp.StatusEnum.FAIL);
            resp.setErrMsg("Can not find white list group.");
            return resp;
        }
        String groupName = groupInfo.get().getGroupName();
        // Device details come from inventory rather than from the caller, so an id that inventory
        // does not return produces no device record.
        List<WhiteListDeviceDto> devs = queryWhiteListDevs(id, groupName, devIds.getDevIds(), devIds.getFeature().name());

        WhiteListRules2DevsReq req = new WhiteListRules2DevsReq();
        req.setGroupId(id);
        req.setGroupName(groupName);
        req.setDevices(devs);
        req.setFeature(devIds.getFeature().name());
        req.setAction(OptEnum.ADD);
        return configWhiteListDevice(context, id, req);
    }

    /**
     * NewModelInvUtil查询设备信息
     *
     * @param groupId 白名单分组id
     * @param groupName 白名单分组名称
     * @param totalDevIds 设备id列表
     * @param feature 特性
     * @return 白名单设备列表
     */
    protected List<WhiteListDeviceDto> queryWhiteListDevs(String groupId, String groupName, List<String> totalDevIds, String feature) {
        // Inventory Node objects are filtered by id against the given list, and only the five
        // properties below are read from each node.
        String filter = NewModelInvUtil.buildPropertyFilter("Node", "id", totalDevIds);
        List<String> properties = Arrays.asList(
                "id",
                "resId",
                "name",
                "deviceSubType",
                "managementIp");
        List<Map<String, Object>> nodes = NewModelInvUtil.query(properties, "Node",
                filter, null, null);
        List<WhiteListDeviceDto> devId2WhiteListDevice = new ArrayList<>(nodes.size());
        nodes.forEach(node -> {
            WhiteListDeviceDto whiteListDevice = new WhiteListDeviceDto();
            // Each record gets a fresh random id and the current time, so repeated calls for the
            // same device produce distinct records; absent node properties become empty strings.
            whiteListDevice.setId(UUID.randomUUID().toString());
            whiteListDevice.setFeature(feature);
            whiteListDevice.setDeviceId(AnlyStringUtils.valueOf(node.get("id"), ""));
            whiteListDevice.setDeviceUuid(AnlyStringUtils.valueOf(node.get("resId"), ""));
            whiteListDevice.setGroupId(groupId);
            whiteListDevice.setGroupName(groupName);
            whiteListDevice.setDeviceName(AnlyStringUtils.valueOf(node.get("name"), ""));
            whiteListDevice.setDeviceType(AnlyStringUtils.valueOf(node.get("deviceSubType"), ""));
            whiteListDevice.setDeviceIp(AnlyStringUtils.valueOf(node.get("managementIp"), ""));
            whiteListDevice.setCreateTime(System.currentTimeMillis());

            devId2WhiteListDevice.add(whiteListDevice);
        });
        return devId2WhiteListDevice;
    }

    /**
     * 配置设备到白名单
     *
     * @param context  请求上下文
     * @param groupId  白名单分组id
     * @param req 配置数据封装体，不包含设备的白名单规则
     * @return 配置结果
     **/
    private WhiteListCfgRsp configWhiteListDevice(HttpContext context, String groupId, WhiteListRules2DevsReq req) {
        // 查询规则
        List<WhiteListRulePo> ruleInfo = ptnWhiteListDao.getWhiteListRulePosByGroupId(groupId);
        LOGGER.warn("find rules size:{}", ruleInfo.size());
        // All rules of the group are attached, so the feature config receives them together with
        // the devices to add or delete.
        req.setRules(ruleInfo);

        //查找针对特定分组和操作划分的类型，使用不同的请求逻辑参数封装形式进行数据封装
        IConfig<Object, Object> config = ConfigFactory.getConfig(req.getFeature(), FunctionEnum.WHITE_GROUP_LIST);
        // The config implementation is chosen by feature and the whitelist-group function. Its
        // status is translated by enum name, so a status name missing from
        // WhiteListCfgRsp.StatusEnum makes valueOf throw IllegalArgumentException.
        IfitConfigResp ifitConfigResp = config.doConfig(context, req);
        WhiteListCfgRsp resp = new WhiteListCfgRsp();
        resp.setStatus(WhiteListCfgRsp.StatusEnum.valueOf(ifitConfigResp.getStatus().name()));
        resp.setErrMsg(ifitConfigResp.getErrMsg());
        return resp;
    }

    @Override
    public WhiteListCfgRsp deleteGroupDeviceInfo(HttpContext context, String id, WhiteListGroupDeviceInfoReq devIds) throws ServiceException {
        LOGGER.warn("deleteGroupDeviceInfo groupId:{},devIds:{}",id, JsonUtils.toJson(devIds));
        // Unlike adding, no group-count limit is checked here.
        Optional<WhiteListGroupPo> groupInfo = ptnWhiteListDao.getWhiteListGroupPosByGroupId(id, devIds.getFeature().name());
        if (!groupInfo.isPresent()) {
            WhiteListCfgRsp resp = new WhiteListCfgRsp();
            resp.setStatus(WhiteListCfgRsp.StatusEnum.FAIL);
            resp.setErrMsg("Can not find white list group.");
            return resp;
        }
        // The devices sent to the config are the stored whitelist records of this group that match
        // the given ids, so an id not recorded in the group is dropped.
        List<WhiteListDeviceDto> devices = whiteListDeviceInfoDao.getWhiteListDevicesByIds(devIds.getFeature().name(), id, devIds.getDevIds());
        WhiteListRules2DevsReq req = new WhiteListRules2DevsReq();
        req.setGroupId(id);
        req.setGroupName(groupInfo.get().getGroupName());
        req.setDevices(devices);
        req.setFeature(devIds.getFeature().name());
        req.setAction(OptEnum.DELETE);

        return configWhiteListDevice(context,id,req);
    }

    /**
     * Translates request parameters into a paged device query whose group filter is always the
     * path id.
     */
    private QueryCond<WhiteListDeviceDto> buildDeviceCondition(HttpContext context, String id) {
        HttpServletRequest request = context.getHttpServletRequest();
        // 使查询内容和条件符合规定要求，例如分页信息
        QueryCond<WhiteListDeviceDto> cond = new QueryCond<>();
        // A missing pageNum or pageSize defaults to -1, and a non-numeric value throws
        // NumberFormatException.
        int pageNum = Integer.parseInt(Optional.ofNullable(request.getParameter("pageNum")).orElse("-1"));
        int itemNum = Integer.parseInt(Optional.ofNullable(request.getParameter("pageSize")).orElse("-1"));
        cond.setItemNum(itemNum);
        // The skip count is (pageNum - 1) * pageSize with the page floored at the first one. For
        // example, pageNum 3 with pageSize 20 skips 40; both absent gives 0 * -1 = 0; pageNum 3
        // with no pageSize gives -2, which is stored as -1.
        int skipNum = Math.max(pageNum - 1, 0) * itemNum;
        cond.setSkipItem(skipNum >= 0 ? skipNum : -1);

        //封装设备过滤信息
        WhiteListDeviceDto filter = new WhiteListDeviceDto();
        // groupId is set three times, and the path id set last wins, so the id and groupId request
        // parameters never reach the filter.
        filter.setGroupId(request.getParameter("id"));
        String feature = request.getParameter("feature");
        filter.setFeature(feature);
        filter.setGroupId(request.getParameter("groupId"));
        filter.setDeviceId(request.getParameter("deviceId"));
        filter.setDeviceUuid(request.getParameter("deviceUuid"));
        filter.setDeviceName(request.getParameter("deviceName"));
        filter.setDeviceType(request.getParameter("deviceType"));
        filter.setDeviceIp(request.getParameter("deviceIp"));
        filter.setGroupId(id);
        String status = request.getParameter("status");
        // An empty or absent status leaves the status filter null; a value that is not a
        // StatusEnum constant name throws IllegalArgumentException.
        filter.setStatus(StringUtils.isEmpty(status)?null: WhiteListDeviceDto.StatusEnum.valueOf(status));
        // Sort orders are parsed from the orders parameter using the property-to-column map.
        List<OrderCondition> orderConditions = OrderCondition.getOrderConditions(request.getParameter("orders"), PRO_2_DB_PROPERTIES);
        cond.setOrders(orderConditions);
        cond.setFilter(filter);
        LOGGER.info("buildDeviceCondition condition is {}", JsonUtils.toJson(cond));

        return cond;
    }

    /**
     * 白名单规则配置请求，包含增加、删除、编辑白名单规则
     *
     * @param httpContext     消息上下文，包含HttpServletRequest信息
     * @param ruleInfoRequest 白名单规则配置请求数据封装
     * @return WhiteListCfgRsp 返回操作结果信息，格式示例如下：
     * {
     * "status":"SUCCESS",
     * "errorCode":"xxxxxx",
     * "errMsg":"xxxxxx"
     * }
     * @throws ServiceException 业务异常
     */
    @Override
    public WhiteListCfgRsp configureRule(HttpContext httpContext, RuleInfoReq ruleInfoRequest) throws ServiceException {
        LOGGER.info("Rule configuration Request is {}", ruleInfoRequest);

        // Uses the same name-based dispatch as group configuration, with a RULE suffix, so the
        // rule action's string form must match an existing bean name.
        String beanName = "ptnWhiteList" + ruleInfoRequest.getAction() + "RULE";
        IfitConfigAction action = (IfitConfigAction) SpringUtils.getBean(beanName);
        if (action == null) {
            LOGGER.error("No bean named as {} exist for group config!", beanName);
            throw new ServiceException(MSG_ILLEGAL_REQ);
        }
        Object rsp = action.action(httpContext, ruleInfoRequest);
        return rsp instanceof WhiteListCfgRsp
                ? (WhiteListCfgRsp) rsp
                : new WhiteListCfgRsp();
    }

    @Override
    public String whiteListBatchImport(HttpContext httpContext, String fileInfo) throws ServiceException {
        return "";
    }
}
