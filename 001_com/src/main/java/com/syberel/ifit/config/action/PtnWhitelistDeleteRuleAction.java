/*
 * Deletes whitelist rules from one group. It checks the request, finds the group by the first
 * rule's group id and the request feature, stamps each rule with that feature and the group name,
 * and converts the rules to persistence objects. The delete is pushed first to the devices bound
 * to the group, through the config implementation chosen by feature. Only when that push does not
 * report FAIL are the rules removed from the store, the group counts refreshed and the success log
 * written, so a FAIL leaves the stored rules untouched.
 */
package com.syberel.ifit.config.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.pool.model.WhiteListDeviceDto;
import com.syberel.ifit.config.pool.model.WhiteListRules2DevsReq;
import com.syberel.ifit.config.service.configuration.ConfigFactory;
import com.syberel.ifit.config.service.configuration.FunctionEnum;
import com.syberel.ifit.config.service.configuration.IConfig;
import com.syberel.ifit.util.OptEnum;
import com.syberel.sqmipranservice.impl.PtnIfitWhiteListServiceDelegateImpl;
import com.syberel.sqmipranservice.model.DeviceInvQueryResp;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.RuleInfoReq;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 删除规则
 */
@Component("ptnWhiteListdeleteRULE")
public class PtnWhitelistDeleteRuleAction extends AbstractPtnWhiteListRuleAction {


    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhitelistDeleteRuleAction.class);

    @Autowired
    PtnWhiteListDao dao;

    /**
     * Used here only to list the devices currently bound to a group before the delete is pushed to
     * them.
     */
    @Autowired
    PtnIfitWhiteListServiceDelegateImpl ptnIfitWhiteListServiceDelegate;

    @Override
    public Object action(HttpContext context, Object req) throws ServiceException {
        if (context == null || req == null) {
            LOGGER.error("Context or body is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }

        LOGGER.warn("[deleteRule] req is {}", req);
        if (req instanceof RuleInfoReq) {
            RuleInfoReq request = (RuleInfoReq) req;
            List<WhiteListRuleInfo> rules = request.getRuleList();
            // The group id comes from the first rule alone, so the list needs at least one rule
            // (an empty list makes get(0) throw), and the other rules are handled as members of
            // that same group.
            String groupId = rules.get(0).getGroupId();
            // The lookup is keyed by group id plus feature name; an absent group gives a FAIL
            // response rather than an exception.
            Optional<WhiteListGroupPo> groupInfo = dao.getWhiteListGroupPosByGroupId(groupId,request.getFeature().name());
            if (!groupInfo.isPresent()) {
                WhiteListCfgRsp resp = new WhiteListCfgRsp();
                resp.setStatus(WhiteListCfgRsp.StatusEnum.FAIL);
                resp.setErrMsg("Can not find white list group.");
                return resp;
            }

            // Maps the request's feature enum onto the rule feature enum by constant name; valueOf
            // throws IllegalArgumentException if the names do not match.
            WhiteListRuleInfo.FeatureEnum feature = WhiteListRuleInfo.FeatureEnum.valueOf(request.getFeature().name());
            List<WhiteListRulePo> poList =
                rules.stream().peek(rule -> {
                    rule.setFeature(feature);
                    rule.setGroupName(groupInfo.get().getGroupName());
                }).map(this::toWiteListRulePo).collect(Collectors.toList());
            // Built before deleteRule runs, because it reads rule names from the DAO by rule id.
            String desc = toDelRuleLogDesc(poList);
            LOGGER.warn(desc);
            IfitConfigResp ifitConfigResp =
                deployRules2Devs(context, groupId, groupInfo, poList, feature.name());
            // A null response means the group had no devices and is treated like success; only an
            // explicit FAIL stops the delete.
            if (ifitConfigResp != null && ifitConfigResp.getStatus() == IfitConfigResp.StatusEnum.FAIL) {
                return ifitConfigResp;
            }
            int succNum = dao.deleteRule(poList);
            dao.updateAllGroupNum();
            writeRuleSuccessLog(context, desc);
            return buildResp("delete success", WhiteListCfgRsp.StatusEnum.SUCCESS, null, succNum);
        } else {
            LOGGER.error("Request for type RuleInfoReq is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }
    }

    /**
     * Returns null without contacting any device when the group's device total is 0. Otherwise it
     * packs the devices, group id and name, feature and rules into a MODIFY_DELETE request and
     * returns the reply from the config picked by feature and WHITE_GROUP_LIST. groupInfo.get()
     * relies on the caller having checked presence.
     */
    private IfitConfigResp deployRules2Devs(HttpContext context, String groupId, Optional<WhiteListGroupPo> groupInfo,
                                            List<WhiteListRulePo> poList, String feature) {
        DeviceInvQueryResp groupDeviceInfo = ptnIfitWhiteListServiceDelegate.getGroupDeviceInfo(context, groupId);
        if (groupDeviceInfo.getTotalNum() > 0L) {
            WhiteListRules2DevsReq ruleInfoReq = new WhiteListRules2DevsReq();
            ruleInfoReq.setDevices(WhiteListDeviceDto.convertWhiteListDevice2Dtos(groupDeviceInfo.getDevices()));
            ruleInfoReq.setGroupId(groupId);
            ruleInfoReq.setGroupName(groupInfo.get().getGroupName());
            ruleInfoReq.setFeature(feature);
            ruleInfoReq.setRules(poList);
            ruleInfoReq.setAction(OptEnum.MODIFY_DELETE);
            IConfig<Object,Object> config = ConfigFactory.getConfig(feature,FunctionEnum.WHITE_GROUP_LIST);
            return config.doConfig(context,ruleInfoReq);
        }
        return null;
    }



    /**
     * Fills the i18n detail template once per group the DAO returns for the rule ids, with the
     * group key and its rule names joined by commas, then joins the groups with semicolons and
     * wraps the result with the delete log key. For example, {G1:[r1,r2], G2:[r3]} gives
     * template(G1,"r1,r2");template(G2,"r3"). A missing template gives an empty string, which the
     * caller still logs and writes.
     */
    private String toDelRuleLogDesc(List<WhiteListRulePo> operRules) {
        String dtlTemp = getI18nRes("com.syberel.ifit.config.whitelist.oper.rule.delDetail");
        if (StringUtils.isEmpty(dtlTemp)) {
            LOGGER.error("Oper log template for delete rule is empty! Configure it first!");
            return "";
        }

        List<String> ruleIds = new ArrayList<>(operRules.size());
        for(WhiteListRulePo operRule:operRules){
            ruleIds.add(operRule.getRuleId());
        }
        Map<String, List<String>> ruleNameInGroup = dao.getGroupRuleNameById(ruleIds);
        List<String> details = new ArrayList<>(ruleNameInGroup.size());
        for (Map.Entry<String, List<String>> entry : ruleNameInGroup.entrySet()) {
            String operRuleNames = String.join(",", entry.getValue());
            details.add(String.format(dtlTemp, entry.getKey(), operRuleNames));
        }

        String allDetail = String.join(";", details);
        return buildWriteLogDesc("com.syberel.ifit.config.whitelist.oper.rule.delete", allDetail);
    }

}
