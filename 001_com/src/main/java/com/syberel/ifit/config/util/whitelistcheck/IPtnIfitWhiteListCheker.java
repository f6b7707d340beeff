/*
 * Declares the contract for white-list checkers. checkRule and checkGroup validate rules or groups
 * and may throw ServiceException. checkRuleForBatch validates batch rows and records each failure
 * in a map keyed by row id instead of throwing.
 */
package com.syberel.ifit.config.util.whitelistcheck;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.po.WhiteListRulePo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <Description>组件检查器，校验组件是否合法
 */

public interface IPtnIfitWhiteListCheker {
    void checkRule(Collection<WhiteListRulePo>rules) throws ServiceException;
    void checkGroup(Collection<WhiteListGroupPo> groups) throws ServiceException;
    void checkRuleForBatch(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrInfos);
}
