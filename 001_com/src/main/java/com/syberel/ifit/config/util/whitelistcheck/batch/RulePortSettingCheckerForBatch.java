/*
 * Validates the optional source and destination ports of each batch row. It also sets both ports
 * to null, in place on the rule objects, for rows whose protocol is missing or is neither 6 nor
 * 17.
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
 * <Description>校验源和目的端口设置
 */

@Component
public class RulePortSettingCheckerForBatch extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RulePortSettingCheckerForBatch.class);

    @Override
    public void checkRuleForBatch(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrMsg) {
        for (WhiteListBatchTempPo tempPo : rules) {
            int rowId = tempPo.getRowId();
            WhiteListRulePo rule = tempPo.getRuleInfo();
            // The ports are read before they may be cleared, so the range checks below still test
            // the original values, even for rows whose ports are then set to null.
            Integer srcPort = rule.getSrcPort();
            Integer dstPort = rule.getDstPort();
            // ports only apply to TCP (6) and UDP (17)
            if ((rule.getProtocal() == null) || (rule.getProtocal() != 6 && rule.getProtocal() != 17)) {
                rule.setDstPort(null);
                rule.setSrcPort(null);
            }
            // A null port means unset and is accepted. 0 and 65536 fail while 1 and 65535 pass,
            // and each bad port adds its own message formatted with its value.
            if (srcPort != null && (srcPort < 1 || srcPort > 65535)) {
                putErrMsg(rowId, resolveErrMsg, String.format(Locale.ENGLISH, PtnWhiteListCfgConstants.ErrorCode
                    .PORT_ERROR.getMsg(), srcPort));
            }
            if (dstPort != null && (dstPort < 1 || dstPort > 65535)) {
                putErrMsg(rowId, resolveErrMsg, String.format(Locale.ENGLISH, PtnWhiteListCfgConstants.ErrorCode
                    .PORT_ERROR.getMsg(), dstPort));
            }
        }
    }
}
