/*
 * Group-level base for the PTN whitelist actions. It converts between the database group record
 * and the interface group model, and builds localized operation-log text from group names. Reading
 * (toGroupInfo) supplies defaults for a missing rule count or status. Writing (toGroupPo) stamps
 * each record with the current clock as its creation time. Log text goes through the parent's
 * buildWriteLogDesc, which gives "" when the i18n key has no message.
 */
package com.syberel.ifit.config.action;

import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.sqmipranservice.model.WhiteListBaseInfo;
import com.syberel.sqmipranservice.model.WhiteListGroupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * PTN白名单分组操作父类
 *
 */
public abstract class AbstractPtnWhiteListGroupAction extends AbstractPtnWhiteListAction {
    /**
     * 拼装分组操作日志描述
     *
     * @param groupNames group names
     * @param actionKey  action type
     * @return 返回分组描述
     */
    protected String toGroupLogDesc(Collection<String> groupNames, String actionKey) {
        // Names are joined with commas and substituted into the message pattern for actionKey. For
        // example, ["g1", "g2"] becomes "g1,g2".
        String detail = String.join(",", groupNames);
        return buildWriteLogDesc(actionKey, detail);
    }

    /**
     * 组信息由PO转INFO
     *
     * @param groupPoLst 查询得到的组信息
     * @return List
     */
    protected List<WhiteListBaseInfo> toGroupInfo(List<WhiteListGroupPo> groupPoLst) {
        // The list is typed as the base info so it can go straight into a response's items.
        List<WhiteListBaseInfo> groupInfos = new ArrayList<>(groupPoLst.size());
        for (WhiteListGroupPo po : groupPoLst) {
            WhiteListGroupInfo groupInfo = new WhiteListGroupInfo();
            groupInfo.setGroupName(po.getGroupName());
            String feature = po.getFeature();
            if (StringUtils.isNotEmpty(feature)) {
                // A null or empty stored feature leaves the feature unset. Text matching no
                // FeatureEnum constant makes valueOf throw IllegalArgumentException.
                groupInfo.setFeature(WhiteListGroupInfo.FeatureEnum.valueOf(feature));
            }
            groupInfo.setGroupDesc(po.getGroupDesc());
            groupInfo.setCreateTime(po.getCreateTime());
            groupInfo.setGroupId(po.getGroupId());
            groupInfo.setStatus(po.getStatus());

            Integer num = po.getGroupRuleNum();
            // The interface carries the rule count as text, so a stored 5 becomes "5" and a null
            // count becomes "0".
            groupInfo.setGroupRuleNum(num == null ? "0" : num.toString());

            // A null stored status is reported as 0.
            Integer status = po.getStatus();
            groupInfo.setStatus(status == null ? 0 : status);

            groupInfos.add(groupInfo);
        }
        return groupInfos;
    }

    /**
     * 数据库操作的对象为PO，而用户接口的对象为IFIT，所以将IFIT转PO
     *
     * @param groupInfos request parameter
     * @return to be save/delete data
     */
    protected List<WhiteListGroupPo> toGroupPo(List<WhiteListGroupInfo> groupInfos) {
        if (CollectionUtils.isEmpty(groupInfos)) {
            return new ArrayList<>();
        }

        List<WhiteListGroupPo> groupPos = new ArrayList<>(groupInfos.size());
        for (WhiteListGroupInfo info : groupInfos) {
            WhiteListGroupPo po = new WhiteListGroupPo();
            // The feature must be present on every input item, since name() is called on it
            // without a null check.
            po.setFeature(info.getFeature().name());
            // A null count becomes 0. Text that is not an integer makes parseInt throw
            // NumberFormatException, which aborts the whole conversion.
            po.setGroupRuleNum(info.getGroupRuleNum() == null ? 0 : Integer.parseInt(info.getGroupRuleNum()));
            po.setGroupName(info.getGroupName());
            po.setGroupDesc(info.getGroupDesc());
            po.setGroupId(info.getGroupId());
            po.setStatus(info.getStatus());
            // The creation time is the conversion time in milliseconds, not any value from the
            // request.
            po.setCreateTime(System.currentTimeMillis());

            groupPos.add(po);
        }
        return groupPos;
    }
}
