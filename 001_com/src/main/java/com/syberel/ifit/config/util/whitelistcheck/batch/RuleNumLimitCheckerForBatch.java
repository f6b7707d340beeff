/*
 * Enforces a budget of 128 rule slots over the batch: an IPV6 row costs two slots and any other
 * row costs one. Rows are counted in iteration order. The row that first takes the total over 128,
 * and every row after it, get the limit message, and counting then stops.
 */
package com.syberel.ifit.config.util.whitelistcheck.batch;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * <Description>校验规则数量不超过限制
 */

@Component
public class RuleNumLimitCheckerForBatch extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleNumLimitCheckerForBatch.class);
    private static final int IPV6_RULE_SLOT = 2;

    @Override
    public void checkRuleForBatch(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrMsg) {
        int ruleSlotNum = 0;
        int idx = 0;
        for (WhiteListBatchTempPo tempPo : rules) {
            WhiteListRulePo rule = tempPo.getRuleInfo();
            if (WhiteListRuleInfo.IpTypeEnum.IPV6.name().equals(rule.getIpType())) {
                ruleSlotNum += IPV6_RULE_SLOT;
            } else {
                ruleSlotNum++;
            }
            // For example, 64 IPV6 rows use exactly 128 slots and pass. One more row of another
            // type makes 129, so that row and all later rows are flagged.
            if (ruleSlotNum > 128) {
                LOGGER.error("Rule slot num exceed limit. Less than {} groups allowed!", ruleSlotNum, 128);
                // The collection is copied to a list so the rows from idx onward can be reached by
                // index. This relies on the collection iterating in the same order both times.
                List<WhiteListBatchTempPo> pos = new ArrayList<>(rules);
                for (int i = idx; i < pos.size(); i++) {
                    int rowId = pos.get(i).getRowId();
                    // The message used is element 1 after splitting on commas, which is the text
                    // between the first comma and the second.
                    putErrMsg(rowId, resolveErrMsg, PtnWhiteListCfgConstants.ErrorCode.RULE_EXCEED_LIMIT.getMsg().split
                        (",")[1]);
                }
                return;
            }
            idx++;
        }
    }

}
