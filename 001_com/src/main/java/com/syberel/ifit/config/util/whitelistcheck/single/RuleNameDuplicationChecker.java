/*
 * Rejects a batch of whitelist rules when two rules in the same group share a rule name. It throws
 * a ServiceException with the duplicate-name message for the first repeat found. The same name in
 * different groups is allowed.
 */
package com.syberel.ifit.config.util.whitelistcheck.single;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class RuleNameDuplicationChecker extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleNameDuplicationChecker.class);

    @Override
    public void checkRule(Collection<WhiteListRulePo> rules) throws ServiceException {
        checkRuleNameDuplication(rules);
    }

    private void checkRuleNameDuplication(Collection<WhiteListRulePo> rules) throws ServiceException {
        // Maps each group id to the rule names already seen in that group. computeIfAbsent creates
        // the set on a group's first rule. Example: (g1,"r1") and (g2,"r1") both pass, but a later
        // (g1,"r1") fails.
        Map<String, Set<String>> ruleNamesInGroups = new HashMap<>();
        for (WhiteListRulePo rule : rules) {

            // rule names must be unique within the same group
            Set<String> ruleNames = ruleNamesInGroups.computeIfAbsent(rule.getGroupId(), s -> new HashSet<>());
            // Names are compared exactly and case-sensitively, so "R1" and "r1" do not clash.
            if (ruleNames.contains(rule.getRuleName())) {
                LOGGER.error("Duplicate rule name {} found!", rule.getRuleName());
                String msg = PtnWhiteListCfgConstants.ErrorCode.RULE_DUPLICATE_NAME.getMsg();
                throw new ServiceException(String.format(Locale.ENGLISH, msg, rule.getRuleName()));
            }

            ruleNames.add(rule.getRuleName());

        }
    }
}
