/*
 * Validates the addresses of a batch of whitelist rules in two passes: first each rule on its own,
 * then pairs of rules of the same IP type. The first pass requires ipType to be the IPv4 or IPv6
 * enum name and checks both addresses and both prefix masks against that family. It also rejects a
 * rule whose source and destination reduce to the same network. The second pass groups rules by
 * ipType and rejects two differently named rules whose source and destination networks coincide at
 * the shorter of their prefixes. Each check throws a ServiceException on the first failure, so the
 * overlap pass runs only when every rule passed the first pass.
 */
package com.syberel.ifit.config.util.whitelistcheck.single;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.IpAddressUtil;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 校验规则IP地址格式、大小、掩码是否全0，本组是否重叠
 */
@Component
public class RuleIpChecker extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleIpChecker.class);
    /**
     * Lowest accepted prefix length. It is only passed to the mask error message as the lower
     * bound; checkMask itself tests mask <= 0.
     */
    private static final int MIN_MASK = 1;

    @Override
    public void checkRule(Collection<WhiteListRulePo> rules) throws ServiceException {
        checkRuleIp(rules);
    }

    private void checkRuleIp(Collection<WhiteListRulePo> rules) throws ServiceException {
        // The format pass must run first. groupingBy in checkIpOverlap throws NullPointerException
        // on a null ipType, and the overlap pass masks addresses without validating them;
        // checkRuleIpFormat rejects both cases beforehand.
        checkRuleIpFormat(rules);
        checkIpOverlap(rules);
    }

    private void checkIpOverlap(Collection<WhiteListRulePo> rulesInAGroup) throws ServiceException {

        // Rules are bucketed by their ipType string, so IPv4 and IPv6 rules are never compared
        // with each other.
        Map<String, List<WhiteListRulePo>> ipType2rules = rulesInAGroup.stream().collect(Collectors.groupingBy(WhiteListRulePo::getIpType));

        List<WhiteListRulePo> whiteListRulePosV4 = ipType2rules.get(WhiteListRuleInfo.IpTypeEnum.IPV4.name());
        if (!AnlyCollectionUtils.isEmpty(whiteListRulePosV4)) {
            checkIps(whiteListRulePosV4, true);
        }

        List<WhiteListRulePo> whiteListRulePosV6 = ipType2rules.get(WhiteListRuleInfo.IpTypeEnum.IPV6.name());
        if (!AnlyCollectionUtils.isEmpty(whiteListRulePosV6)) {
            checkIps(whiteListRulePosV6, false);
        }

    }

    private void checkIps(List<WhiteListRulePo> whiteListRulePosV4, boolean isIpv4) throws ServiceException {
        Map<String, String> ipMask2Ips = new HashMap<>();
        for (WhiteListRulePo rule1 : whiteListRulePosV4) {
            for (WhiteListRulePo rule2 : whiteListRulePosV4) {
                // Pairs sharing a rule name, including a rule paired with itself, are skipped, so
                // only differently named rules are compared.
                if (StringUtils.equals(rule1.getRuleName(), rule2.getRuleName())) {
                    continue;
                }

                // The shorter prefix is the coarser network. Masking both rules to it tests
                // whether one range contains the other.
                int minSrcMask = Math.min(rule1.getSrcMask(), rule2.getSrcMask());
                int minDstMask = Math.min(rule1.getDstMask(), rule2.getDstMask());

                String ipKey1 = getAndCachIpKey(rule1, ipMask2Ips, minSrcMask, minDstMask, isIpv4);
                String ipKey2 = getAndCachIpKey(rule2, ipMask2Ips, minSrcMask, minDstMask, isIpv4);
                if (StringUtils.equals(ipKey1, ipKey2)) {
                    String msg = PtnWhiteListCfgConstants.ErrorCode.RULE_OVERLAP_SEGMENT_DETAIL.getMsg();
                    throw new ServiceException(String.format(Locale.ENGLISH, msg, rule1.getRuleName(), rule2.getRuleName()));
                }
            }
        }
    }

    /**
     * Builds the key "maskedSrc_maskedDst" from the rule's addresses, masked to the given prefix
     * lengths; equal keys mean equal source and destination networks. Before masking, it looks up
     * each "ip_mask" pair in ipMask2Ips.
     */
    private String getAndCachIpKey(WhiteListRulePo rule1, Map<String, String> ipMask2Ips, Integer srcMask, Integer dstMask, boolean isIpv4) {
        String srcIp;
        String srcKey = rule1.getSrcIp() + "_" + srcMask;
        if (ipMask2Ips.containsKey(srcKey)) {
            srcIp = ipMask2Ips.get(srcKey);
        } else {
            if (isIpv4) {
                srcIp = IpAddressUtil.getMaskedIpV4(rule1.getSrcIp(), srcMask);
            } else {
                srcIp = IpAddressUtil.getMaskedIpV6(rule1.getSrcIp(), srcMask);
            }
        }

        String dstIp;
        String dstKey = rule1.getDstIp() + "_" + dstMask;
        if (ipMask2Ips.containsKey(dstKey)) {
            dstIp = ipMask2Ips.get(dstKey);
        } else {
            if (isIpv4) {
                dstIp = IpAddressUtil.getMaskedIpV4(rule1.getDstIp(), dstMask);
            } else {
                dstIp = IpAddressUtil.getMaskedIpV6(rule1.getDstIp(), dstMask);
            }
        }

        // The underscore keeps the source and destination parts apart, so the comparison checks
        // both networks together.
        return srcIp + "_" + dstIp;
    }

    private void checkRuleIpFormat(Collection<WhiteListRulePo> rules) throws ServiceException {
        for (WhiteListRulePo rule : rules) {

            // Both addresses are masked to the smaller of the two prefix lengths before they are
            // compared. For example, a /24 source and a /16 destination are both masked to /16.
            int maxMask = Math.min(rule.getDstMask(), rule.getSrcMask());

            // Address checks run before mask checks, and both run before the masked comparison.
            // This order fixes which error is reported first: source address, then destination
            // address, source mask, destination mask.
            if (WhiteListRuleInfo.IpTypeEnum.IPV4.name().equals(rule.getIpType())) {
                checkIpv4Legality(rule.getSrcIp(), rule.getRuleName(), PtnWhiteListCfgConstants.ErrorCode.SRC_IPADDRESS_ILLEGAL_CHARACTER);
                checkIpv4Legality(rule.getDstIp(), rule.getRuleName(), PtnWhiteListCfgConstants.ErrorCode.DST_IPADDRESS_ILLEGAL_CHARACTER);
                checkMask(rule.getSrcMask(), rule.getRuleName(), 32, PtnWhiteListCfgConstants.ErrorCode.SRC_MASK_ILLEGAL_CHARACTER);
                checkMask(rule.getDstMask(), rule.getRuleName(), 32, PtnWhiteListCfgConstants.ErrorCode.DST_MASK_ILLEGAL_CHARACTER);

                checkSrcDstIpOverlap(rule, IpAddressUtil.getMaskedIpV4(rule.getSrcIp(), maxMask),
                        IpAddressUtil.getMaskedIpV4(rule.getDstIp(), maxMask));
            } else if (WhiteListRuleInfo.IpTypeEnum.IPV6.name().equals(rule.getIpType())) {
                checkIpv6Legality(rule.getSrcIp(), rule.getRuleName(), PtnWhiteListCfgConstants.ErrorCode.SRC_IPADDRESS_ILLEGAL_CHARACTER);
                checkIpv6Legality(rule.getDstIp(), rule.getRuleName(), PtnWhiteListCfgConstants.ErrorCode.DST_IPADDRESS_ILLEGAL_CHARACTER);
                checkMask(rule.getSrcMask(), rule.getRuleName(), 128, PtnWhiteListCfgConstants.ErrorCode.SRC_MASK_ILLEGAL_CHARACTER);
                checkMask(rule.getDstMask(), rule.getRuleName(), 128, PtnWhiteListCfgConstants.ErrorCode.DST_MASK_ILLEGAL_CHARACTER);

                checkSrcDstIpOverlap(rule, IpAddressUtil.getMaskedIpV6(rule.getSrcIp(), maxMask),
                        IpAddressUtil.getMaskedIpV6(rule.getDstIp(), maxMask));
            } else {
                // Any ipType other than the exact IPv4 or IPv6 enum names, including null or a
                // lowercase spelling, ends up here.
                LOGGER.error(" {} is illegal!", rule.getIpType());
                String msg = PtnWhiteListCfgConstants.ErrorCode.RULE_ILLEGAL_CHARACTER.getMsg();
                throw new ServiceException(String.format(Locale.ENGLISH, msg, "Ip type"));
            }
        }
    }

    private void checkSrcDstIpOverlap(WhiteListRulePo rule, String srcMaskedIp, String dstMaskedIp) throws ServiceException {
        if (StringUtils.equals(srcMaskedIp, dstMaskedIp)) {
            LOGGER.error("source and destination IP are the rule name:{}", rule.getRuleName());
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.SRC_DST_IP_SAME.getMsg());
        }
    }

    private void checkIpv4Legality(String ip, String ruleName, PtnWhiteListCfgConstants.ErrorCode srcIpaddressIllegalCharacter) throws ServiceException {
        // The emptiness test runs first, so a null or "" address fails before the validator is
        // called.
        if (StringUtils.isEmpty(ip) || !(BaseCommonMgmtUtil.validateIpv4(ip))) {
            LOGGER.error("{} for rule name {} is an illegal ipv4 address!", ip, ruleName);
            String msg = srcIpaddressIllegalCharacter.getMsg();
            throw new ServiceException(String.format(Locale.ENGLISH, msg, ruleName));
        }
    }

    /**
     * A null mask passes. A value outside 1..maxMaskLength fails, for example 0 or 33 on IPv4. The
     * message is formatted with the rule name, MIN_MASK and the upper bound.
     */
    private void checkMask(Integer mask, String ruleName, int maxMaskLength, PtnWhiteListCfgConstants.ErrorCode errorCode) throws ServiceException {
        if (mask != null && (mask <= 0 || mask > maxMaskLength)) {
            LOGGER.error("{} for rule name {} is an illegal mask!", mask, ruleName);
            String msg = errorCode.getMsg();
            throw new ServiceException(String.format(Locale.ENGLISH, msg, ruleName, MIN_MASK, maxMaskLength));
        }
    }

    private void checkIpv6Legality(String ip, String ruleName, PtnWhiteListCfgConstants.ErrorCode errorCode) throws ServiceException {
        // Same order as the IPv4 check: an empty or null address fails before validateIpv6 is
        // called.
        if (StringUtils.isEmpty(ip) || !BaseCommonMgmtUtil.validateIpv6(ip)) {
            LOGGER.error("{} for rule name {} is an illegal ipv6 address!", ip, ruleName);
            String msg = errorCode.getMsg();
            throw new ServiceException(String.format(Locale.ENGLISH, msg, ruleName));
        }
    }
}
