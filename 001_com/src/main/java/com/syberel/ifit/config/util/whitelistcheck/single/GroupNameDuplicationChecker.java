/*
 * Rejects a submitted batch of whitelist groups when two of them carry the same group name. It
 * stops at the first repeat and throws a ServiceException with the duplicate-name message,
 * formatted with that name.
 */
package com.syberel.ifit.config.util.whitelistcheck.single;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class GroupNameDuplicationChecker extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupNameDuplicationChecker.class);

    @Override
    public void checkGroup(Collection<WhiteListGroupPo> groups) throws ServiceException {
        // Holds the names seen so far. HashSet matching is exact and case-sensitive, so "A" and
        // "a" both pass, while a second null name counts as a repeat.
        Set<String> names = new HashSet<>();
        for (WhiteListGroupPo group : groups) {

            // group names must be unique within the submitted list
            if (names.contains(group.getGroupName())) {
                LOGGER.error("Duplicate group {} found in add list!", group.getGroupName());
                String msg = PtnWhiteListCfgConstants.ErrorCode.GROUP_DUPLICATE_NAME.getMsg();
                // Locale.ENGLISH keeps the formatted message independent of the server's default
                // locale.
                throw new ServiceException(String.format(Locale.ENGLISH, msg, group.getGroupName()));
            }

            names.add(group.getGroupName());
        }
    }
}
