/*
 * Rejects any whitelist group whose name is empty or is not 1 to 31 ASCII letters, digits or
 * underscores. It stops at the first bad name and throws a ServiceException with the
 * illegal-character message, formatted with that name. A null or empty collection passes without
 * any checks.
 */
package com.syberel.ifit.config.util.whitelistcheck.single;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.util.whitelistcheck.AbstractIPtnWhiteListChecker;

import java.util.Collection;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 校验组名字合法性
 */
@Component
public class GroupNameLegalityChecker extends AbstractIPtnWhiteListChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupNameLegalityChecker.class);
    /**
     * matches() requires the whole string to fit the pattern, so "grp_01" passes while "grp-01",
     * "grp 01" or a 32-character name fails.
     */
    private static final String NAME_PATTERN = "[0-9a-zA-Z_]{1,31}";

    @Override
    public void checkGroup(Collection<WhiteListGroupPo> groups) throws ServiceException {
        checkGroupName(groups);
    }

    public void checkGroupName(Collection<WhiteListGroupPo> groups) throws ServiceException {
        if (CollectionUtils.isEmpty(groups)) {
            return;
        }
        for (WhiteListGroupPo group : groups) {
            String name = group.getGroupName();
            // The emptiness test runs first so a null name never reaches matches(), which would
            // throw NullPointerException on it.
            if (!StringUtils.isEmpty(name) && name.matches(NAME_PATTERN)) {
                continue;
            }
            LOGGER.error("Group name {} is an illegal name! Number, words or subline are supported!", name);
            String msg = PtnWhiteListCfgConstants.ErrorCode.GROUP_ILLEGAL_CHARACTER.getMsg();
            throw new ServiceException(String.format(Locale.ENGLISH, msg, name));
        }
    }
}
