/*
 * Flags each rule name that already appeared earlier in the batch, in iteration order. The first
 * occurrence is accepted and each later repeat gets a message on its own row; with rows 3, 5 and 9
 * sharing a name, row 3 passes and rows 5 and 9 are flagged.
 */
package com.syberel.ifit.config.util.whitelistcheck.batch;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * <Description>校验规则名称不能重复
 */

@Component
public class RuleNameDuplicatedCheckForBatcn extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleNameDuplicatedCheckForBatcn.class);

    /**
     * 校验规则名称不重复
     *
     * @param rules 规则
     */
    @Override
    public void checkRuleForBatch(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrMsg) {
        Set<String> ruleNames = new HashSet<>();
        for (WhiteListBatchTempPo tempPo : rules) {
            WhiteListRulePo rule = tempPo.getRuleInfo();
            int rowId = tempPo.getRowId();
            if (ruleNames.contains(rule.getRuleName())) {
                LOGGER.error("Duplicate rule name {} found!", rule.getRuleName());
                // Unlike the other checkers, this format call uses the default locale.
                putErrMsg(rowId, resolveErrMsg, String.format(PtnWhiteListCfgConstants.ErrorCode.RULE_DUPLICATE_NAME
                    .getMsg(), rule.getRuleName()));
            }
            // The name is added after the test so that its first occurrence is not flagged.
            // HashSet accepts null, so a second null name is flagged too.
            ruleNames.add(rule.getRuleName());
        }
    }
}
