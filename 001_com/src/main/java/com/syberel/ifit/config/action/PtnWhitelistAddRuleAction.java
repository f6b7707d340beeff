/*
 * Adds white list rules from a RuleInfoReq and pushes them to network devices before storing them.
 * action applies the request feature, assigns rule IDs and validates each affected group's stored
 * rules together with its new ones. deployRules2Devs then sends each group's new rules to that
 * group's devices through a feature-specific IConfig. Rules are inserted, updateGroupNum is called
 * for each affected group and a success log is written only when no validation fails and no
 * deployment reports FAIL. A rejected request therefore leaves the rule table unchanged.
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
import com.syberel.ifit.config.util.LongIDGenerator;
import com.syberel.ifit.config.util.whitelistcheck.IPtnIfitWhiteListCheker;
import com.syberel.ifit.util.OptEnum;
import com.syberel.sqmipranservice.impl.PtnIfitWhiteListServiceDelegateImpl;
import com.syberel.sqmipranservice.model.DeviceInvQueryResp;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.RuleInfoReq;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("ptnWhiteListaddRULE")
public class PtnWhitelistAddRuleAction extends AbstractPtnWhiteListRuleAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhitelistAddRuleAction.class);

    @Autowired
    PtnWhiteListDao dao;

    @Autowired
    PtnIfitWhiteListServiceDelegateImpl ptnIfitWhiteListServiceDelegate;

    /**
     * Spring injects every checker bean it finds; an empty list means rules are accepted without
     * checking.
     */
    @Autowired
    List<IPtnIfitWhiteListCheker> chekers;

    @Override
    public Object action(HttpContext context, Object req) throws ServiceException {
        // Logged before the type check, so requests of the wrong type are logged too.
        LOGGER.warn("[addRule]" + " req is" + " {}", JsonUtil.toJson(req));
        RuleInfoReq request = getRuleInfoReq(req);
        List<WhiteListRuleInfo> rules = request.getRuleList();
        if (request.getFeature() != null) {
            // req is the same object as request, so this cast cannot fail here. The request
            // feature overrides each rule's own feature, mapped by constant name.
            rules.forEach(rule -> rule.setFeature(WhiteListRuleInfo.FeatureEnum.valueOf(((RuleInfoReq) req).getFeature().name())));
        }
        // An empty rule list counts as success with a count of 0; nothing is checked, deployed or
        // stored.
        if (CollectionUtils.isEmpty(rules)) {
            return buildResp("add success", WhiteListCfgRsp.StatusEnum.SUCCESS, (List) rules, 0);
        }
        // toRulePo also writes the new rule IDs onto the request rules, so the response shows
        // those IDs.
        List<WhiteListRulePo> poList = toRulePo(rules);

        // A set is used so that a group shared by several new rules is checked and updated only
        // once.
        Collection<String> groupIds = new HashSet<>();
        poList.forEach(rulePo -> groupIds.add(rulePo.getGroupId()));
        String operDesc = toAddRuleLogDesc(poList);

        // Each group's existing rules are validated together with its new rules
        for (String groupId : groupIds) {
            List<WhiteListRulePo> rulesForCheck = dao.getExistRuleByGroup(groupId);
            // Only this group's new rules are appended; for example, a group with 5 stored rules
            // and 2 new ones is checked as 7 rules.
            rulesForCheck.addAll(poList.stream().filter(rule -> groupId.equals(rule.getGroupId())).collect(Collectors.toList()));
            try {
                checkRule(rulesForCheck);
            } catch (ServiceException e) {
                writeRuleFailLog(context, operDesc);
                // The first group that fails stops the loop; a fail log is written and nothing is
                // deployed or stored.
                return buildFailResp(e.getOriginDetailMessage());
            }
        }
        IfitConfigResp resp = deployRules2Devs(context, (RuleInfoReq) req, rules, poList);
        // A null response means no group has devices and is treated as success.
        if (resp != null && resp.getStatus() == IfitConfigResp.StatusEnum.FAIL) {
            return resp;
        }
        // Rules are stored only after every deployment has passed.
        int succNum = dao.addRule(poList);
        if (succNum > 0) {
            // Group updates run only when at least one row was inserted.
            groupIds.forEach(id -> dao.updateGroupNum(id));
        }
        writeRuleSuccessLog(context, operDesc);
        return buildResp("add success", WhiteListCfgRsp.StatusEnum.SUCCESS, (List) rules, succNum);
    }

    private RuleInfoReq getRuleInfoReq(Object req) throws ServiceException {
        if (req instanceof RuleInfoReq) {
            return (RuleInfoReq) req;
        } else {
            LOGGER.error("Request for type RuleInfoReq is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }
    }

    // Pushes the new rules to the devices of each group; returns null when no group has a device
    private IfitConfigResp deployRules2Devs(HttpContext context, RuleInfoReq req, List<WhiteListRuleInfo> rules, List<WhiteListRulePo> poList) {

        // Devices are looked up once for each group of the new rules.
        Collection<String> deployedGroups = new HashSet<>();
        // Holds the last non-failing device response and stays null when no group has devices.
        IfitConfigResp result = null;
        for (WhiteListRuleInfo rule : rules) {
        String groupId = rule.getGroupId();
        // Set.add returns false for a group already handled, so each group is deployed once, using
        // the feature of its first rule in the list.
        if (!deployedGroups.add(groupId)) {
            continue;
        }
        // All new rules of the group are sent together in one request, not just the current rule.
        List<WhiteListRulePo> groupRules = poList.stream().filter(po -> groupId.equals(po.getGroupId())).collect(Collectors.toList());
        DeviceInvQueryResp groupDeviceInfo = ptnIfitWhiteListServiceDelegate.getGroupDeviceInfo(context, groupId);

        // Groups without devices are skipped here, but their rules are still stored later.
        if (groupDeviceInfo.getTotalNum() > 0) {
            // The rule's feature name selects the group row and the config implementation.
            String feature = rule.getFeature().name();
            // The group row must match both the ID and the feature. If it is absent, deployment
            // stops with a FAIL response, and groups already sent stay configured.
            Optional<WhiteListGroupPo> groupInfo = dao.getWhiteListGroupPosByGroupId(groupId, feature);
            if (!groupInfo.isPresent()) {
                IfitConfigResp resp = new IfitConfigResp();
                resp.setStatus(IfitConfigResp.StatusEnum.FAIL);
                resp.setErrMsg("Can not find white list group.");
                return resp;
            }

            WhiteListRules2DevsReq ruleInfoReq = new WhiteListRules2DevsReq();
            ruleInfoReq.setDevices(WhiteListDeviceDto.convertWhiteListDevice2Dtos(groupDeviceInfo.getDevices()));
            ruleInfoReq.setGroupId(groupId);
            ruleInfoReq.setGroupName(groupInfo.get().getGroupName());
            ruleInfoReq.setRules(groupRules);
            ruleInfoReq.setFeature(feature);
            ruleInfoReq.setAction(OptEnum.MODIFY_ADD);

            // The config implementation is chosen by feature name for the white group list
            // function.
            IConfig<Object, Object> config = ConfigFactory.getConfig(feature, FunctionEnum.WHITE_GROUP_LIST);
            IfitConfigResp resp = config.doConfig(context, ruleInfoReq);
            // A FAIL from any group returns at once, and the remaining groups are not sent.
            if (resp != null && resp.getStatus() == IfitConfigResp.StatusEnum.FAIL) {
                return resp;
            }
            result = resp;
        }
        }
        return result;
    }

    /**
     * Builds one detail per rule from an i18n template using name, source IP, destination IP,
     * protocol, source port and destination port, with null numbers shown as -1. The details are
     * joined with ';' into the add-rule log description.
     */
    private String toAddRuleLogDesc(List<WhiteListRulePo> operRules) {
        List<String> details = new ArrayList<>(operRules.size());
        String dtlTemp = getI18nRes("com.syberel.ifit.config.whitelist.oper.rule.addDetail");
        for (WhiteListRulePo rule : operRules) {
            String detail = String.format(dtlTemp, rule.getRuleName(), rule.getSrcIp(), rule.getDstIp(),
                rule.getProtocal() == null ? -1 : rule.getProtocal(),
                rule.getSrcPort() == null ? -1 : rule.getSrcPort(), rule.getDstPort() == null ? -1 : rule.getDstPort());
            details.add(detail);
        }
        String allDetail = String.join(";", details);
        return buildWriteLogDesc("com.syberel.ifit.config.whitelist.oper.rule.add", allDetail);
    }

    /**
     * Generates a new ID for each rule before converting it. An ID failure aborts the conversion
     * with a ServiceException that carries no error code.
     */
    private List<WhiteListRulePo> toRulePo(List<WhiteListRuleInfo> rules) throws ServiceException {
        List<WhiteListRulePo> poList = new ArrayList<>(rules.size());
        for (WhiteListRuleInfo rule : rules) {
            try {
                rule.setRuleId(String.valueOf(LongIDGenerator.nextId()));
                WhiteListRulePo rulePo = toWiteListRulePo(rule);
                poList.add(rulePo);
            } catch (ServiceException e) {
                LOGGER.error("Long id generation for rule {} failed! Please Check! Rule "
                    + "addition will abort!", rule.getRuleName(), e);
                throw new ServiceException();
            }
        }
        return poList;
    }

    /**
     * Each checker sees the combined list of rules, and the first one that throws rejects the
     * group.
     */
    private void checkRule(Collection<WhiteListRulePo> rules) throws ServiceException {
        if (CollectionUtils.isEmpty(chekers)) {
            LOGGER.warn("No chechers for validating rules, accept all!");
            return;
        }
        for (IPtnIfitWhiteListCheker cheker : chekers) {
            cheker.checkRule(rules);
        }
    }
}
