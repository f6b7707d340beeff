/*
 * Deletes whitelist groups that no device refers to and marks the rest as not deleted. For each
 * requested group it counts device records by group id. Groups with no devices are collected for
 * deletion; the others get status STATUS_DELETE_FAIL, are written back with updateGroup, and each
 * one writes a failure log. Names for the ids to delete are looked up for the success log, and
 * deletion runs only if that lookup returns names. If any group is kept, the response is FAIL with
 * the EXIST_DEVICE message, and the number of deleted groups is reported in both outcomes.
 */
package com.syberel.ifit.config.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.dao.WhiteListDeviceInfoDao;
import com.syberel.ifit.config.dto.QueryCond;
import com.syberel.ifit.config.pool.model.WhiteListDeviceDto;
import com.syberel.ifit.util.JsonUtils;
import com.syberel.sqmipranservice.model.GroupInfoReq;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;
import com.syberel.sqmipranservice.model.WhiteListGroupInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ptnWhiteListdeleteGROUP")
public class PtnWhitelistDeleteGroupAction extends AbstractPtnWhiteListGroupAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhitelistDeleteGroupAction.class);

    /**
     * Status written back to groups that still have devices, so they are updated rather than
     * deleted.
     */
    private static final int STATUS_DELETE_FAIL = 1;

    @Autowired
    WhiteListDeviceInfoDao whiteListDeviceInfoDao;

    @Autowired
    PtnWhiteListDao dao;

    @Override
    public Object action(HttpContext context, Object req) throws ServiceException {
        // A missing context or body is thrown as INTERNAL_ERROR instead of being returned as a
        // failure response.
        if (context == null || req == null) {
            LOGGER.error("Context or body is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }
        LOGGER.warn("[deleteGroup] req is {}", JsonUtils.toJson(req));

        String errMsg = "delete success";
        if (!(req instanceof GroupInfoReq)) {
            LOGGER.error("Request for type GroupInfoReq is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }

        GroupInfoReq request = (GroupInfoReq) req;
        List<WhiteListGroupInfo> groups = request.getGroupList();
        List<WhiteListGroupInfo> needDeleteGroups = new ArrayList<>();
        List<WhiteListGroupInfo> needNotDeleteGroups = new ArrayList<>();
        groups.forEach(group -> {
            QueryCond<WhiteListDeviceDto> queryReq = new QueryCond<>();
            WhiteListDeviceDto filter = new WhiteListDeviceDto();
            filter.setGroupId(group.getGroupId());
            queryReq.setFilter(filter);
            // The filter sets only the group id, so the count covers every device record linked to
            // this group.
            long deviceInfoCount = whiteListDeviceInfoDao.getDeviceInfoCount(queryReq);
            if (deviceInfoCount == 0) {
                needDeleteGroups.add(group);
            } else {
                group.setStatus(STATUS_DELETE_FAIL);
                needNotDeleteGroups.add(group);
                String desc1 = buildWriteLogDesc("com.syberel.ifit.config.whitelist.oper.group.delete", group.getGroupName());
                writeGroupFailLog(context, desc1);
            }
        });
        // Runs even when every group was deletable and the list is empty.
        dao.updateGroup(needNotDeleteGroups);
        int succNum = 0;
        // Names are read before deleteGroup runs, while the rows still exist, so the success log
        // can list them.
        Map<String, String> groupIdToName = dao.getGroupNameBySpecId(needDeleteGroups.stream()
                .map(WhiteListGroupInfo::getGroupId)
                .collect(Collectors.toList()));
        // When the lookup returns no names, deleteGroup is skipped and succNum stays 0.
        if (!groupIdToName.isEmpty()) {
            String desc = toGroupLogDesc(groupIdToName.values(), "com.syberel.ifit.config.whitelist.oper.group.delete");
            succNum = dao.deleteGroup(needDeleteGroups);
            writeGroupSuccessLog(context, desc);
        }
        // Deletion is not rolled back when some groups are kept: groups without devices stay
        // deleted, and the FAIL response still carries succNum.
        if (!needNotDeleteGroups.isEmpty()) {
            errMsg = PtnWhiteListCfgConstants.ErrorCode.EXIST_DEVICE.getMsg();
            return buildResp(errMsg, WhiteListCfgRsp.StatusEnum.FAIL, null, succNum);
        }
        return buildResp(errMsg, WhiteListCfgRsp.StatusEnum.SUCCESS, null, succNum);
    }
}
