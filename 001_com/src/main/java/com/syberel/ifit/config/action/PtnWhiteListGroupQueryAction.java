/*
 * Spring component registered as "ptnWhiteListqueryGROUP" that answers whitelist group queries.
 * When both devId and feature are given, it returns every group of that device from the DAO,
 * unpaged. Otherwise it builds a QueryCond from paging, filter and sort parameters and counts the
 * matches. Only a positive count leads to fetching a page and converting it with toGroupInfo. The
 * reported total is the full match count rather than the page size, so a client can compute page
 * numbers.
 */
package com.syberel.ifit.config.action;

import com.huawei.baize.base.math.DigitUtils;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.dto.QueryCond;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.sqmipranservice.model.WhiteListBaseInfo;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;
import com.syberel.sqmipranservice.model.WhiteListGroupInfo;
import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * PTN白名单分组查询类
 *
 */
@Component("ptnWhiteListqueryGROUP")
public class PtnWhiteListGroupQueryAction extends AbstractPtnWhiteListGroupAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhiteListGroupQueryAction.class);
    /**
     * Translates sortable request property names into database column names for OrderCondition. A
     * property not listed here cannot be translated.
     */
    private static final Map<String, String> PRO_2_DB_PROPERTIES = new HashMap<>();
    private static final String FEATURE = "feature";

    static {
        PRO_2_DB_PROPERTIES.put(FEATURE, "feature");
        PRO_2_DB_PROPERTIES.put("groupId", "group_id");
        PRO_2_DB_PROPERTIES.put("groupName", "group_name");
        PRO_2_DB_PROPERTIES.put("groupRuleNum", "group_rule_num");
        PRO_2_DB_PROPERTIES.put("status", "group_status");
        PRO_2_DB_PROPERTIES.put("groupDesc", "group_desc");
        PRO_2_DB_PROPERTIES.put("createTime", "create_time");
    }

    @Autowired
    PtnWhiteListDao dao;

    @Override
    public Object action(HttpContext context, Object req) throws ServiceException {
        // A null context is rejected with the INTERNAL_ERROR code before any parameter is read.
        if (context == null) {
            LOGGER.error("Request for type GroupInfoReq is required!");
            throw new ServiceException(ErrorCode.INTERNAL_ERROR.getValue());
        }
        String devId = context.getHttpServletRequest().getParameter("devId");
        String feature = context.getHttpServletRequest().getParameter(FEATURE);

        // Both parameters are needed for the device path; with only one, the general paged query
        // runs instead.
        if (!StringUtils.isEmpty(devId) && !StringUtils.isEmpty(feature)) {
            // 如果devId 则是查询设备下的所有分组
            WhiteListCfgRsp rsp = getAnEmptyRsp();
            List<WhiteListGroupInfo> whiteListGroups = dao.getWhiteListGroupByDevId(devId, feature);
            // Each group is widened to the base type, and the total is simply the list size.
            List<WhiteListBaseInfo> whiteListBaseInfos = whiteListGroups.stream().map(group -> {
                return (WhiteListBaseInfo) group;
            }).collect(Collectors.toList());

            rsp.setItems(whiteListBaseInfos);
            rsp.setTotalNum(whiteListBaseInfos.size());
            rsp.setStatus(WhiteListCfgRsp.StatusEnum.SUCCESS);
            return rsp;
        }

        QueryCond<WhiteListGroupInfo> cond = buildGroupQueryReq(context);
        LOGGER.info("Query group info, condition is {}", cond);
        // 没有符合条件的分组则直接返回
        int groupCount = dao.countGroup(cond);
        // A zero count skips the page query. The empty response from getAnEmptyRsp sets no total.
        if (groupCount <= 0) {
            LOGGER.warn("No white list group info was found with the condition!");
            return getAnEmptyRsp();
        }

        List<WhiteListGroupPo> groups = new ArrayList<>(dao.getGroupInfo(cond));

        WhiteListCfgRsp rsp = getAnEmptyRsp();
        // A positive count with an empty page, such as a page past the end, still reports the full
        // total with no items.
        if (CollectionUtils.isEmpty(groups)) {
            LOGGER.warn("No White list group found!");
        } else {
            rsp.setItems(toGroupInfo(groups));
        }
        rsp.setTotalNum(groupCount);
        LOGGER.info("Got group info, result is {}", rsp);
        return rsp;
    }

    private QueryCond<WhiteListGroupInfo> buildGroupQueryReq(HttpContext context) throws ServiceException {
        HttpServletRequest request = context.getHttpServletRequest();
        QueryCond<WhiteListGroupInfo> cond = new QueryCond<>();
        try {
            // A missing pageNo or itemNum defaults to -1.
            int pageNum = Integer.parseInt(Optional.ofNullable(request.getParameter("pageNo")).orElse("-1"));
            int itemNum = Integer.parseInt(Optional.ofNullable(request.getParameter("itemNum")).orElse("-1"));

            cond.setItemNum(itemNum);
            // Pages are zero-based: pageNo 2 with itemNum 20 skips 40 rows. A negative product,
            // such as pageNo -1 with itemNum 20 giving -20, becomes -1.
            int skipNum = pageNum * itemNum;
            cond.setSkipItem(skipNum >= 0 ? skipNum : -1);
            String groupId = request.getParameter("groupId");
            String groupName = request.getParameter("groupName");
            String groupDesc = request.getParameter("groupDesc");
            WhiteListGroupInfo filter = new WhiteListGroupInfo();
            filter.setGroupId(groupId);
            filter.setGroupDesc(groupDesc);
            filter.setGroupName(groupName);

            String num = request.getParameter("groupRuleNum");
            // A non-numeric count is ignored rather than rejected, so it simply adds no filter.
            if (DigitUtils.isDigit(num)) {
                filter.setGroupRuleNum(num);
            }

            String feature = request.getParameter(FEATURE);
            if (!StringUtils.isEmpty(feature)) {
                // Text matching no FeatureEnum constant throws IllegalArgumentException. The
                // NumberFormatException handler below does not catch it, so it leaves this method
                // unconverted.
                filter.setFeature(WhiteListGroupInfo.FeatureEnum.valueOf(feature));
            }
            String status = request.getParameter("status");
            // An empty status becomes -1, while non-numeric text throws NumberFormatException.
            filter.setStatus(StringUtils.isEmpty(status) ? -1 : Integer.parseInt(status));

            String orderColl = request.getParameter("orders");
            List<OrderCondition> orderConditions = OrderCondition.getOrderConditions(orderColl, PRO_2_DB_PROPERTIES);

            cond.setOrders(orderConditions);
            cond.setFilter(filter);
        } catch (NumberFormatException e) {
            LOGGER.error("Number convert error!", e);
            throw new ServiceException("Number convert error! Please check parameters' type are correct!");
        }
        LOGGER.info("Ptn ifit whitelist query condition is {}", cond);
        return cond;
    }
}
