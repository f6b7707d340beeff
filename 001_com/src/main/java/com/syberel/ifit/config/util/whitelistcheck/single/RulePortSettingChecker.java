/*
 * Range-checks the optional numeric fields of each whitelist rule: source and destination ports
 * must lie in 1..65535, and the protocol number in 0..255. A null field is skipped. The first
 * value out of range throws a ServiceException formatted with the rule name, using the port error
 * for ports and the protocol error for the protocol.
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

import org.springframework.stereotype.Component;

/**
 * 校验端口号
 */
@Component
public class RulePortSettingChecker extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RulePortSettingChecker.class);

    @Override
    public void checkRule(Collection<WhiteListRulePo> rules) throws ServiceException {
        LOGGER.info("Start to check rule port constraint!");
        for (WhiteListRulePo rule : rules) {
            Integer srcPort = rule.getSrcPort();
            // Port 0 is rejected here, while protocol 0 is accepted below. For example, srcPort
            // 65535 passes and 65536 fails.
            if (srcPort != null && (srcPort < 1 || srcPort > 65535)) {
                LOGGER.error("Port number:{} error, range: 1-65535", srcPort);
                String msg = PtnWhiteListCfgConstants.ErrorCode.PORT_ERROR.getMsg();
                throw new ServiceException(String.format(Locale.ENGLISH, msg, rule.getRuleName()));
            }

            Integer dstPort = rule.getDstPort();
            if (dstPort != null && (dstPort < 1 || dstPort > 65535)) {
                LOGGER.error("Port number:{} error, range: 1-65535", dstPort);
                String msg = PtnWhiteListCfgConstants.ErrorCode.PORT_ERROR.getMsg();
                throw new ServiceException(String.format(Locale.ENGLISH, msg, rule.getRuleName()));
            }

            // The protocol is checked after both ports, so a rule with both a bad port and a bad
            // protocol reports the port error.
            Integer protocol = rule.getProtocal();
            // 0..255 is the full range of the one-byte IP protocol number.
            if (protocol != null && (protocol < 0 || protocol > 255)) {
                LOGGER.error("protocol number:{} error, range: 0-255", protocol);
                String msg = PtnWhiteListCfgConstants.ErrorCode.PROTOCAL_ERROR.getMsg();
                throw new ServiceException(String.format(Locale.ENGLISH, msg, rule.getRuleName()));
            }
        }
    }
}
