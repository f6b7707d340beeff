/*
 * Caps a rule batch at 128 entries and at 128 slots, where an IPv6 rule takes two slots and any
 * other rule takes one. Either limit throws the same exceed-limit ServiceException.
 */
package com.syberel.ifit.config.util.whitelistcheck.single;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;

import java.util.Collection;

import org.springframework.stereotype.Component;

/**
 * 校验白名单规则数量及所占槽位上限
 */
@Component
public class RuleNumLimitChecker extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleNumLimitChecker.class);
    /**
     * Slots charged per IPv6 rule. Rules of any other ipType count as one slot.
     */
    private static final int IPV6_RULE_SLOT = 2;

    @Override
    public void checkRule(Collection<WhiteListRulePo> rules) throws ServiceException {

        // The entry count is checked first. The slot total is always at least the entry count, so
        // only the IPv6 surcharge can trip the second check.
        if (rules.size() > 128) {
            LOGGER.error("Rule item num exceed limit. Less than {} groups allowed!", rules.size(), 128);
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.RULE_EXCEED_LIMIT.getMsg());
        }
        // Example: 60 IPv6 and 10 IPv4 rules are 70 entries but 60*2+10 = 130 slots, so the batch
        // fails the slot check.
        int ruleSlotNum = 0;
        for (WhiteListRulePo rule : rules) {
            if (WhiteListRuleInfo.IpTypeEnum.IPV6.name().equals(rule.getIpType())) {
                ruleSlotNum += IPV6_RULE_SLOT;
            } else {
                ruleSlotNum += 1;
            }
        }

        if (ruleSlotNum > 128) {
            LOGGER.error("Rule slot num exceed limit. Less than {} groups allowed!", ruleSlotNum, 128);
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.RULE_EXCEED_LIMIT.getMsg());
        }
    }
}
