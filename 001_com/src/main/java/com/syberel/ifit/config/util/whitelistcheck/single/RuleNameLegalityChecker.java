/*
 * Rejects any whitelist rule whose name is null, empty or not 1 to 31 ASCII letters, digits or
 * underscores. The ServiceException carries the illegal-character message, formatted with the bad
 * name. A null or empty collection passes without any checks.
 */
package com.syberel.ifit.config.util.whitelistcheck.single;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;

import java.util.Collection;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 校验规则名字合法性
 */
@Component
public class RuleNameLegalityChecker extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleNameLegalityChecker.class);
    /**
     * The whole name must match: "rule_1" passes, while "rule 1", "rule-1" or a 32-character name
     * fails.
     */
    private static final String NAME_PATTERN = "[0-9a-zA-Z_]{1,31}";

    @Override
    public void checkRule(Collection<WhiteListRulePo> rules) throws ServiceException {
        checkRuleName(rules);
    }

    public void checkRuleName(Collection<WhiteListRulePo> rules) throws ServiceException {
        if (CollectionUtils.isEmpty(rules)) {
            return;
        }
        for (WhiteListRulePo rule : rules) {
            String name = rule.getRuleName();
            // The emptiness test runs first so matches() is never called on a null name.
            if (!StringUtils.isEmpty(name) && name.matches(NAME_PATTERN)) {
                continue;
            }
            LOGGER.error("Rule name {} is an illegal name! Number, words or subline are supported!", name);
            String msg = PtnWhiteListCfgConstants.ErrorCode.RULE_ILLEGAL_CHARACTER.getMsg();
            throw new ServiceException(String.format(Locale.ENGLISH, msg, name));
        }
    }
}
