/*
 * Requires each rule name to be 1 to 31 ASCII letters, digits or underscores, and records a
 * message for every row whose name is not.
 */
package com.syberel.ifit.config.util.whitelistcheck.batch;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * <Description>校验规则名称合法性
 */

@Component
public class RuleNameLegalityCheckerForBatch extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleNameLegalityCheckerForBatch.class);
    /**
     * String.matches must match the whole name, so "rule-1" fails on the hyphen and a 32-character
     * name fails on length.
     */
    private static final String NAME_PATTERN = "[0-9a-zA-Z_]{1,31}";

    @Override
    public void checkRuleForBatch(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrMsg) {
        checkRuleName(rules, resolveErrMsg);
    }

    /**
     * 校验规则名称
     *
     * @param rules 规则详情
     */
    public void checkRuleName(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrMsg) {

        for (WhiteListBatchTempPo tempPo : rules) {
            int rowId = tempPo.getRowId();
            String ruleName = tempPo.getRuleInfo().getRuleName();
            // isEmpty is tested first, so a null name gets a message instead of causing a
            // NullPointerException in matches.
            if ((StringUtils.isEmpty(ruleName)) || (!ruleName.matches(NAME_PATTERN))) {
                LOGGER.error("Rule name {} is an illegal name! Number, words or subline are supported!", ruleName);
                putErrMsg(rowId, resolveErrMsg, String.format(Locale.ENGLISH,
                    PtnWhiteListCfgConstants.ErrorCode.RULE_ILLEGAL_CHARACTER.getMsg(), ruleName));
            }
        }
    }
}
