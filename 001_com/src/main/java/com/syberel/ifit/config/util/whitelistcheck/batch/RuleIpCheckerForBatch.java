/*
 * Validates the source and destination addresses of batch white-list rows in two passes.
 * checkRuleIpFormat checks each row's addresses against its IPV4 or IPV6 type and rejects rows
 * whose masked source equals their masked destination, returning only the rows that passed.
 * checkOverLap then groups those rows by IP type and compares every pair for identical masked
 * source and destination networks. No failure throws; each one goes through putErrMsg into the
 * caller's map under the row id, so one row can collect several messages.
 */
package com.syberel.ifit.config.util.whitelistcheck.batch;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.IpAddressUtil;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * <Description>校验规则合法性
 */

@Component
public class RuleIpCheckerForBatch extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleIpCheckerForBatch.class);

    @Override
    public void checkRuleForBatch(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrMsg) {
        // Only rows that pass the format pass reach the overlap pass, so a row with a malformed
        // address is never compared with other rows.
        List<WhiteListBatchTempPo> tempPos = checkRuleIpFormat(rules, resolveErrMsg);
        checkOverLap(tempPos, resolveErrMsg);
    }

    /**
     * 校验ip地址格式，不符合要求则记录错误信息
     *
     * @param rules 规则详情
     */
    private List<WhiteListBatchTempPo> checkRuleIpFormat(Collection<WhiteListBatchTempPo> rules, Map<Integer,
        List<String>> resolveErrMsg) {
        List<WhiteListBatchTempPo> res = new ArrayList<>();
        for (WhiteListBatchTempPo tempPo : rules) {
            WhiteListRulePo rule = tempPo.getRuleInfo();
            int rowId = tempPo.getRowId();
            // One mask length, the smaller of the rule's two, is used for both of its addresses.
            // For example, srcMask 24 and dstMask 16 give 16 for both.
            int maskedSegment = Math.min(rule.getDstMask(), rule.getSrcMask());
            // IP types are compared with the enum name strings. Any other value, including null,
            // only logs: the row gets no message and is left out of the result, so it skips the
            // overlap pass.
            if (WhiteListRuleInfo.IpTypeEnum.IPV4.name().equals(rule.getIpType())) {
                // The destination is checked even when the source fails, so a row can receive both
                // a source message and a destination message.
                boolean srcIpv4Pass = checkIpv4Legality(true, rule.getSrcIp(), rule.getRuleName(), rowId, resolveErrMsg);
                boolean destIpv4Pass = checkIpv4Legality(false, rule.getDstIp(), rule.getRuleName(), rowId,
                    resolveErrMsg);
                // The && chain short-circuits, so the addresses are masked and compared only after
                // both have validated.
                boolean srcDstIpPass = srcIpv4Pass && destIpv4Pass && checkSrcDstIpOverlap(resolveErrMsg, rule,
                    rowId, IpAddressUtil.getMaskedIpV4(rule.getSrcIp(), maskedSegment),
                    IpAddressUtil.getMaskedIpV4(rule.getDstIp(), maskedSegment));
                if (srcDstIpPass) {
                    res.add(tempPo);
                }
            } else if (WhiteListRuleInfo.IpTypeEnum.IPV6.name().equals(rule.getIpType())) {
                // Same flow as the IPV4 branch, but it uses IPv6 validation and masking.
                boolean srcIpv6Pass = checkIpv6Legality(true, rule.getSrcIp(), rule.getRuleName(), rowId, resolveErrMsg);
                boolean destIpv6Pass = checkIpv6Legality(false, rule.getDstIp(), rule.getRuleName(), rowId,
                    resolveErrMsg);
                boolean srcDstIpPass = srcIpv6Pass && destIpv6Pass && checkSrcDstIpOverlap(resolveErrMsg, rule,
                    rowId, IpAddressUtil.getMaskedIpV6(rule.getSrcIp(), maskedSegment),
                    IpAddressUtil.getMaskedIpV6(rule.getDstIp(), maskedSegment));
                if (srcDstIpPass) {
                    res.add(tempPo);
                }
            } else {
                LOGGER.error("IP type is wrong!");
            }
        }
        return res;
    }

    /**
     * Compares the already masked strings; StringUtils.equals also treats two nulls as equal. The
     * message is formatted with the unmasked source address.
     */
    private boolean checkSrcDstIpOverlap(Map<Integer, List<String>> resolveErrMsg, WhiteListRulePo rule, int rowId,
        String maskedSrcIP, String maskedDestIP) {
        if (StringUtils.equals(maskedSrcIP, maskedDestIP)) {
            LOGGER.error("source and destination IP are the same:{}", rule.getSrcIp());
            putErrMsg(rowId, resolveErrMsg, String.format(Locale.ENGLISH,
                PtnWhiteListCfgConstants.ErrorCode.SRC_DST_IP_SAME.getMsg(), rule.getSrcIp()));
            return false;
        }
        return true;
    }

    /**
     * On failure, records the source or destination illegal-character message, chosen by isSrcIp
     * and formatted with the rule name rather than the address.
     */
    private boolean checkIpv4Legality(boolean isSrcIp, String ip, String ruleName, int rowId, Map<Integer,
        List<String>> resolveErrMsg) {
        if (!BaseCommonMgmtUtil.validateIpv4(ip)) {
            LOGGER.error("{} for rule name {} is an illegal ipv4 address!", ip, ruleName);
            String msg = isSrcIp ? PtnWhiteListCfgConstants.ErrorCode.SRC_IPADDRESS_ILLEGAL_CHARACTER.getMsg() :
                PtnWhiteListCfgConstants.ErrorCode.DST_IPADDRESS_ILLEGAL_CHARACTER.getMsg();
            putErrMsg(rowId, resolveErrMsg, String.format(Locale.ENGLISH, msg, ruleName));
            return false;
        }
        return true;
    }

    private boolean checkIpv6Legality(boolean isSrcIp, String ip, String ruleName, int rowId, Map<Integer,
        List<String>> resolveErrMsg) {
        // An address that also validates as IPv4 is rejected here, so a dotted-quad address in an
        // IPV6 row fails.
        if ((!BaseCommonMgmtUtil.validateIpv6(ip)) || BaseCommonMgmtUtil.validateIpv4(ip)) {
            LOGGER.error("{} for rule name {} is an illegal ipv6 address!", ip, ruleName);
            String msg = isSrcIp ? PtnWhiteListCfgConstants.ErrorCode.SRC_IPADDRESS_ILLEGAL_CHARACTER.getMsg() :
                PtnWhiteListCfgConstants.ErrorCode.DST_IPADDRESS_ILLEGAL_CHARACTER.getMsg();
            putErrMsg(rowId, resolveErrMsg, String.format(Locale.ENGLISH, msg, ruleName));
            return false;
        }
        return true;
    }


    private void checkOverLap(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrMsg) {
        // groupingBy throws a NullPointerException for a null key. That cannot happen here,
        // because checkRuleIpFormat keeps only IPV4 and IPV6 rows.
        Map<String, List<WhiteListBatchTempPo>> ipType2rules = rules.stream().collect(
            Collectors.groupingBy(whiteListBatchTempPo -> whiteListBatchTempPo.getRuleInfo().getIpType()));
        // get returns null when no row of that type survived; the emptiness test before checkIps
        // covers that case.
        List<WhiteListBatchTempPo> whiteListRulePosV4 = ipType2rules.get(WhiteListRuleInfo.IpTypeEnum.IPV4.name());
        if (!AnlyCollectionUtils.isEmpty(whiteListRulePosV4)) {
            checkIps(whiteListRulePosV4, resolveErrMsg, true);
        }
        List<WhiteListBatchTempPo> whiteListRulePosV6 = ipType2rules.get(WhiteListRuleInfo.IpTypeEnum.IPV6.name());
        if (!AnlyCollectionUtils.isEmpty(whiteListRulePosV6)) {
            checkIps(whiteListRulePosV6, resolveErrMsg, false);
        }
    }

    /**
     * Compares every pair of rules once, so the cost grows with the square of the row count.
     */
    private void checkIps(List<WhiteListBatchTempPo> whiteListRulePos, Map<Integer, List<String>> resolveErrMsg,
        boolean isIPV4) {
        Map<String, String> ipMaskSet2Ips = new HashMap<>();
        for (int i = 0; i < whiteListRulePos.size(); i++) {
            WhiteListBatchTempPo rulePo1 = whiteListRulePos.get(i);
            for (int j = i + 1; j < whiteListRulePos.size(); j++) {
                WhiteListBatchTempPo rulePo2 = whiteListRulePos.get(j);
                WhiteListRulePo rule1 = rulePo1.getRuleInfo();
                WhiteListRulePo rule2 = rulePo2.getRuleInfo();
                // Pairs with the same rule name are skipped.
                if (StringUtils.equals(rule1.getRuleName(), rule2.getRuleName())) {
                    continue;
                }
                // Each pair is compared at the smaller source mask and the smaller destination
                // mask of the two rules. For example, source masks 24 and 16 mean both source
                // addresses are masked with 16.
                int minSrcMask = Math.min(rule1.getSrcMask(), rule2.getSrcMask());
                int minDstMask = Math.min(rule1.getDstMask(), rule2.getDstMask());
                String ipKey1 = getAndCachIpKey(rule1, ipMaskSet2Ips, minSrcMask, minDstMask, isIPV4);
                String ipKey2 = getAndCachIpKey(rule2, ipMaskSet2Ips, minSrcMask, minDstMask, isIPV4);
                // On a match both rows get a message, each formatted with its own rule name. A row
                // that overlaps several others gets one message for each such pair.
                if (StringUtils.equals(ipKey1, ipKey2)) {
                    String msg = PtnWhiteListCfgConstants.ErrorCode.RULE_OVERLAP_SEGMENT.getMsg();
                    LOGGER.error(String.format(Locale.ENGLISH, msg, rule1.getRuleName()));
                    putErrMsg(rulePo1.getRowId(), resolveErrMsg, String.format(Locale.ENGLISH, msg,
                        rule1.getRuleName()));
                    LOGGER.error(String.format(Locale.ENGLISH, msg, rule2.getRuleName()));
                    putErrMsg(rulePo2.getRowId(), resolveErrMsg, String.format(Locale.ENGLISH, msg,
                        rule2.getRuleName()));
                }
            }
        }
    }

    /**
     * Builds one rule's key. For each address it first looks up address_mask in the map, and
     * otherwise masks the address with getMaskedIpV4 or getMaskedIpV6, as isIPV4 selects.
     */
    private String getAndCachIpKey(WhiteListRulePo rule1, Map<String, String> ipMaskSet2Ips, Integer srcMask,
        Integer dstMask, boolean isIPV4) {
        String key1 = rule1.getSrcIp() + "_" + srcMask;
        String srcKey;
        if (ipMaskSet2Ips.containsKey(key1)) {
            srcKey = ipMaskSet2Ips.get(key1);
        } else if (isIPV4) {
            srcKey = IpAddressUtil.getMaskedIpV4(rule1.getSrcIp(), srcMask);
        } else {
            srcKey = IpAddressUtil.getMaskedIpV6(rule1.getSrcIp(), srcMask);
        }
        String key2 = rule1.getDstIp() + "_" + dstMask;
        String dstKey;
        if (ipMaskSet2Ips.containsKey(key2)) {
            dstKey = ipMaskSet2Ips.get(key2);
        } else if (isIPV4) {
            dstKey = IpAddressUtil.getMaskedIpV4(rule1.getDstIp(), dstMask);
        } else {
            dstKey = IpAddressUtil.getMaskedIpV6(rule1.getDstIp(), dstMask);
        }
        // For example, masked source A and masked destination B give "A_B", so two equal keys mean
        // both sides match.
        return srcKey + "_" + dstKey;
    }
}
