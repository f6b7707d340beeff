/*
 * Provides a base checker whose three checks do nothing, so a subclass overrides only the one it
 * needs. It also supplies putErrMsg, which appends a message to the error list kept for each row
 * id in a map the caller owns.
 */
package com.syberel.ifit.config.util.whitelistcheck;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.po.WhiteListRulePo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <Description>白名单检查类
 */

public class AbstractIPtnWhiteListChecker implements IPtnIfitWhiteListCheker, PtnWhiteListCfgConstants {
    @Override
    public void checkRule(Collection<WhiteListRulePo> rules) throws ServiceException { }

    @Override
    public void checkGroup(Collection<WhiteListGroupPo> groups) throws ServiceException {}

    @Override
    public void checkRuleForBatch(Collection<WhiteListBatchTempPo> rules, Map<Integer, List<String>> resolveErrInfos) {}

    protected void putErrMsg(int rowId, Map<Integer, List<String>> resolveErrInfos, String errMsg) {
        // getOrDefault gives a new list for a row not yet seen, and the put stores it. For a row
        // already seen, the same list is put back, so that row's messages build up in call order
        // and duplicates are kept.
        List<String> wrongMsgs = resolveErrInfos.getOrDefault(rowId, new ArrayList<>());
        wrongMsgs.add(errMsg);
        resolveErrInfos.put(rowId, wrongMsgs);
    }
}
