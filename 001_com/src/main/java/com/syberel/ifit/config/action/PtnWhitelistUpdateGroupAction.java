/*
 * Applies the group updates in a GroupInfoReq to the store, then writes an operation log that
 * names the affected groups, and returns the count that updateGroup reports.
 */
package com.syberel.ifit.config.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.sqmipranservice.model.GroupInfoReq;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;
import com.syberel.sqmipranservice.model.WhiteListGroupInfo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 更新分组
 */
@Component("ptnWhiteListupdateGROUP")
public class PtnWhitelistUpdateGroupAction extends AbstractPtnWhiteListGroupAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhitelistUpdateGroupAction.class);

    @Autowired
    PtnWhiteListDao dao;

    /**
     * A null context or body, or a body that is not a GroupInfoReq, ends in the same
     * internal-error ServiceException.
     */
    @Override
    public Object action(HttpContext context, Object req) throws ServiceException {
        if (context == null || req == null) {
            LOGGER.error("Context or body is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }

        LOGGER.warn("[updateGroup] req is {}", req);
        if (req instanceof GroupInfoReq) {
            GroupInfoReq request = (GroupInfoReq) req;
            List<WhiteListGroupInfo> groups = request.getGroupList();
            // The update runs before the name lookup, so the log lists whatever names the store
            // holds after the update, looked up by the request's group ids.
            int succNum = dao.updateGroup(groups);

            Map<String, String> groupIdToName = dao.getGroupNameBySpecId(
                groups.stream().map(WhiteListGroupInfo::getGroupId).collect(Collectors.toList()));
            // Only the names go into the log, so a group id that the lookup does not return is
            // left out of it.
            String desc = toGroupLogDesc(groupIdToName.values(),
                "com.syberel.ifit.config.whitelist.oper.group.update");
            writeGroupSuccessLog(context, desc);

            return buildResp("update success", WhiteListCfgRsp.StatusEnum.SUCCESS, null, succNum);
        } else {
            LOGGER.error("Request for type GroupInfoReq is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }
    }

}
