/*
 * Checks that the source and destination mask lengths of each batch row fit its address type,
 * recording a message for the row rather than throwing. The two masks are checked independently,
 * so one row can receive two messages.
 */
package com.syberel.ifit.config.util.whitelistcheck.batch;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * <Description>校验掩码长度不超过限制
 */

@Component
public class RuleMaskCheckerForBatch extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleMaskCheckerForBatch.class);

    @Override
    public void checkRuleForBatch(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrMsg) {
        LOGGER.info("Start to check rule mask constraint!");
        for (WhiteListBatchTempPo tempPo : rules) {
            int rowId = tempPo.getRowId();
            WhiteListRulePo rule = tempPo.getRuleInfo();
            String ipType = rule.getIpType();
            checkMaskRange(rule.getSrcMask(), ipType, resolveErrMsg, rowId, rule.getRuleName());
            checkMaskRange(rule.getDstMask(), ipType, resolveErrMsg, rowId, rule.getRuleName());
        }
    }

    private void checkMaskRange(int mask, String ipType, Map<Integer, List<String>> resolveErrMsg, int rowId,
        String RuleName) {
        // Only the exact string "IPV4" uses the 0 to 32 range. Every other type, including null or
        // an unknown value, is held to 0 to 128, so mask 64 passes for any non-IPV4 row but fails
        // for an IPV4 row.
        if ("IPV4".equals(ipType)) {
            if (mask > 32 || mask < 0) {
                LOGGER.error("Rule is illegal! The IP mask must correspond to the IP address type!");
                putErrMsg(rowId, resolveErrMsg, String.format(Locale.ENGLISH,
                    PtnWhiteListCfgConstants.ErrorCode.IPV4_MASK_RANGE_ILLEGAL.getMsg(), RuleName));
            }
        } else {
            if (mask > 128 || mask < 0) {
                LOGGER.error("Rule is illegal! The IP address mask must correspond to the IP address type!");
                putErrMsg(rowId, resolveErrMsg, String.format(Locale.ENGLISH,
                    PtnWhiteListCfgConstants.ErrorCode.IPV6_MASK_RANGE_ILLEGAL.getMsg(), RuleName));
            }
        }
    }

}
