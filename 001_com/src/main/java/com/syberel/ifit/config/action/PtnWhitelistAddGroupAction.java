/*
 * Adds one or more white list groups from a GroupInfoReq. Groups first take the request-level
 * feature if one is set and receive generated IDs. They are then converted to POs and validated by
 * the injected checkers together with all groups already stored. Groups are inserted only after
 * validation passes. A checker failure or a short insert count returns a failure response, and the
 * checker, insert and success paths each write an operation log built from the group names.
 */
package com.syberel.ifit.config.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.util.LongIDGenerator;
import com.syberel.ifit.config.util.whitelistcheck.IPtnIfitWhiteListCheker;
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
import org.springframework.util.CollectionUtils;

/**
 * 添加组，会验证多组信息
 */
@Component("ptnWhiteListaddGROUP")
public class PtnWhitelistAddGroupAction extends AbstractPtnWhiteListGroupAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhitelistAddGroupAction.class);

    @Autowired
    PtnWhiteListDao dao;

    @Autowired
    List<IPtnIfitWhiteListCheker> chekers;

    @Override
    public Object action(HttpContext context, Object req) throws ServiceException {
        if (context == null || req == null) {
            LOGGER.error("Context or body is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }
        LOGGER.warn("[addGroup] req is {}", req);
        if (req instanceof GroupInfoReq) {
            GroupInfoReq request = (GroupInfoReq) req;
            List<WhiteListGroupInfo> groups = request.getGroupList();
            if(request.getFeature() != null){
                // The request feature replaces each group's own feature and is mapped by constant
                // name, so that name must also exist in WhiteListGroupInfo.FeatureEnum.
                groups.forEach(group -> group.setFeature(WhiteListGroupInfo.FeatureEnum.valueOf(request.getFeature().name())));
            }
            // IDs are set on the request objects before conversion, so the POs and the groups
            // returned in the response carry the same IDs.
            fillGroupId(groups);
            List<WhiteListGroupPo> groupToAdd = toGroupPo(groups);
            // The description is built before checking so that the failure logs and the success
            // log share it.
            String logDesc = toGroupLogDesc(groupToAdd.stream().map(WhiteListGroupPo::getGroupName)
                .collect(Collectors.toList()), "com.syberel.ifit.config.whitelist.oper.group.add");
            try {
                checkGroup(groupToAdd);
            } catch (ServiceException e) {
                LOGGER.error("Add group failed!", e);
                writeGroupFailLog(context,logDesc);
                // A validation failure comes back as a fail response carrying the checker's
                // message rather than as an exception.
                return buildFailResp(e.getOriginDetailMessage());
            }

            int succNum = dao.addGroup(groupToAdd);
            // The insert count must equal the number of requested groups; for example, 3 groups
            // with 2 inserted rows is reported as an internal error.
            if (succNum != groups.size()) {
                LOGGER.error("Add group info failed! Groups for add are {}", groups);
                writeGroupFailLog(context,logDesc);
                return buildResp(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue(),
                    WhiteListCfgRsp.StatusEnum.FAIL, null, 0);
            }
            writeGroupSuccessLog(context,logDesc);
            return buildResp(PtnWhiteListCfgConstants.ErrorCode.NORMAL.getValue(), WhiteListCfgRsp.StatusEnum.SUCCESS,
                groups, succNum);
        } else {
            LOGGER.error("Request for type GroupInfoReq is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }
    }

    /**
     * Gives each group a new ID from LongIDGenerator. One failed generation aborts the whole add
     * before anything is stored.
     */
    private void fillGroupId(List<WhiteListGroupInfo> groups) throws ServiceException {
        for (WhiteListGroupInfo group : groups) {
            try {
                String groupId = String.valueOf(LongIDGenerator.nextId());
                group.setGroupId(groupId);
            } catch (ServiceException e) {
                LOGGER.error("Long id generation for group {} failed! Group"
                    + " addition will abort!", group.getGroupName(), e);
                throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
            }
        }
    }

    // Validates the new groups together with all existing ones
    private void checkGroup(List<WhiteListGroupPo> newGroups) throws ServiceException {
        if (CollectionUtils.isEmpty(chekers)) {
            LOGGER.warn("No checker for group found!");
            return;
        }
        // Existing groups are merged with the new ones so that checkers see both sets in one list.
        Map<String, WhiteListGroupPo> existGroup = dao.getAllGroupIdWithName();
        List<WhiteListGroupPo> groupForCheck = new ArrayList<>(existGroup.values());
        groupForCheck.addAll(newGroups);
        for (IPtnIfitWhiteListCheker cheker : chekers) {
            // The first checker that throws stops the loop, and its exception reaches action.
            cheker.checkGroup(groupForCheck);
        }
    }
}
