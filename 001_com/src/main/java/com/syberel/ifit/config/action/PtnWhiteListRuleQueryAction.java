/*
 * Serves a paged, filtered and sorted query of white list rules built entirely from HTTP request
 * parameters. action turns the parameters into a QueryCond through buildRuleQueryReq and asks the
 * DAO for the match count. Only when that count is positive does it fetch the rows and map each
 * WhiteListRulePo to a WhiteListRuleInfo for the response. Numeric parameters that are absent
 * become -1 rather than being left out of the condition.
 */
package com.syberel.ifit.config.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.dto.QueryCond;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.sqmipranservice.model.WhiteListBaseInfo;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;
import com.syberel.srv.ipran.vo.OrderCondition;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component("ptnWhiteListqueryRULE")
public class PtnWhiteListRuleQueryAction extends AbstractPtnWhiteListRuleAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhiteListRuleQueryAction.class);

    /**
     * Maps sortable request property names to database column names; it is passed to
     * OrderCondition.getOrderConditions when the orders parameter is parsed.
     */
    private static final Map<String, String> PRO_2_DB_PROPERTIES;

    @Autowired
    PtnWhiteListDao dao;

    static {
        PRO_2_DB_PROPERTIES = new HashMap<>();
        PRO_2_DB_PROPERTIES.put("feature", "feature");
        PRO_2_DB_PROPERTIES.put("groupId", "group_id");
        PRO_2_DB_PROPERTIES.put("groupName", "group_name");
        PRO_2_DB_PROPERTIES.put("ruleId", "rule_id");
        PRO_2_DB_PROPERTIES.put("ruleName", "rule_name");
        PRO_2_DB_PROPERTIES.put("ipType", "ip_type");
        PRO_2_DB_PROPERTIES.put("srcIp", "s_ip");
        PRO_2_DB_PROPERTIES.put("srcMask", "s_mask");
        PRO_2_DB_PROPERTIES.put("srcPort", "s_port");
        PRO_2_DB_PROPERTIES.put("dstIp", "d_ip");
        PRO_2_DB_PROPERTIES.put("dstMask", "d_mask");
        PRO_2_DB_PROPERTIES.put("dstPort", "d_port");
        PRO_2_DB_PROPERTIES.put("protocal", "protocal");

    }

    @Override
    public Object action(HttpContext context, Object req) throws ServiceException {
        // Only the context is checked, because req is never read and every filter comes from the
        // query string.
        if (context == null) {
            LOGGER.error("Request for type GroupInfoReq is required!");
            throw new ServiceException(PtnWhiteListCfgConstants.ErrorCode.INTERNAL_ERROR.getValue());
        }
        QueryCond<WhiteListRuleInfo> cond = buildRuleQueryReq(context);

        LOGGER.info("Query rule info, condition is {}", JsonUtil.toJson(cond));
        // The count uses the same condition as the row query, so a zero count returns the empty
        // response without running the row query.
        int ruleCount = dao.countRule(cond);
        if (ruleCount <= 0) {
            LOGGER.warn("No white list rule was found with the condition!");
            return getAnEmptyRsp();
        }

        List<WhiteListRulePo> poLst = dao.getRuleInfo(cond);
        List<WhiteListBaseInfo> items = new ArrayList<>();
        for (WhiteListRulePo rulePo : poLst) {
            items.add(toWhiteListRuleInfo(rulePo));
        }
        WhiteListCfgRsp rsp = getAnEmptyRsp();
        rsp.setItems(items);
        // totalNum is the match count from countRule, not the size of items, so a client can page
        // through the remaining results.
        rsp.setTotalNum(ruleCount);
        LOGGER.info("Got rule info, result is {}", JsonUtil.toJson(rsp));
        return rsp;
    }

    /**
     * Copies a stored rule into the API model. Null source or destination masks become 0, and the
     * stored ip type must equal an IpTypeEnum constant name, since Enum.valueOf throws on any
     * other text or on null.
     */
    private WhiteListRuleInfo toWhiteListRuleInfo(WhiteListRulePo po) {
        WhiteListRuleInfo info = new WhiteListRuleInfo();
        info.setRuleName(po.getRuleName());
        info.setRuleId(po.getRuleId());
        info.setSPort(po.getSrcPort());
        info.setGroupId(po.getGroupId());
        info.setSIp(po.getSrcIp());
        info.setSMask(Optional.ofNullable(po.getSrcMask()).orElse(0));
        info.setDIp(po.getDstIp());
        info.setDMask(Optional.ofNullable(po.getDstMask()).orElse(0));
        info.setDPort(po.getDstPort());
        info.setIpType(WhiteListRuleInfo.IpTypeEnum.valueOf(po.getIpType()));
        info.setProtocal(po.getProtocal());
        return info;
    }

    /**
     * Reads the paging, filter and ordering parameters. A numeric parameter that is present but
     * not a number, including an empty string, raises NumberFormatException, which is rethrown as
     * a ServiceException.
     */
    private QueryCond<WhiteListRuleInfo> buildRuleQueryReq(HttpContext context) throws ServiceException {
        HttpServletRequest request = context.getHttpServletRequest();
        QueryCond<WhiteListRuleInfo> cond = new QueryCond<>();
        try {
            int itemNum = getInt(request, "itemNum");
            cond.setItemNum(itemNum);
            int pageNum = getInt(request, "pageNo");
            // The skip count is page index times page size, so pageNo=2 and itemNum=20 give 40. If
            // either value is missing it is -1, and the skip count becomes -1.
            int skipNum = (pageNum >= 0 && itemNum >= 0) ? pageNum * itemNum : -1;
            cond.setSkipItem(skipNum >= 0 ? skipNum : -1);
            WhiteListRuleInfo filter = new WhiteListRuleInfo();
            filter.setGroupId(request.getParameter("groupId"));
            filter.setRuleId(request.getParameter("ruleId"));
            filter.setRuleName(request.getParameter("ruleName"));
            String ipType = request.getParameter("ipType");
            // An empty or absent ipType leaves the filter unset. A value that is not an IpTypeEnum
            // name throws IllegalArgumentException, which the NumberFormatException handler below
            // does not catch.
            if (!StringUtils.isEmpty(ipType)) {
                filter.setIpType(WhiteListRuleInfo.IpTypeEnum.valueOf(ipType));
            }
            filter.setSIp(request.getParameter("srcIp"));
            filter.setSMask(getInt(request, "srcMask"));
            filter.setSPort(getInt(request, "srcPort"));
            filter.setDIp(request.getParameter("dstIp"));
            filter.setDMask(getInt(request, "dstMask"));
            filter.setDPort(getInt(request, "dstPort"));
            // Parsed the same way as getInt, so a missing protocal becomes -1.
            int protocal = Integer.parseInt(Optional.ofNullable(request.getParameter("protocal")).orElse("-1"));
            filter.setProtocal(protocal);

            String feature = request.getParameter("feature");
            if (!StringUtils.isEmpty(feature)) {
                filter.setFeature(WhiteListRuleInfo.FeatureEnum.valueOf(feature));
            }

            // The orders text is turned into sort conditions using the property-to-column map
            // above.
            List<OrderCondition> orderConditions = OrderCondition.getOrderConditions(request.getParameter("orders"),
                PRO_2_DB_PROPERTIES);
            cond.setOrders(orderConditions);

            cond.setFilter(filter);
        } catch (NumberFormatException e) {
            LOGGER.error("Number convert error!", e);
            throw new ServiceException("Number convert error! Please check parameters' type are correct!");
        }
        LOGGER.info("Ptn ifit whitelist query condition is {}", JsonUtil.toJson(cond));
        return cond;
    }

    // Missing parameters are read as -1
    private int getInt(HttpServletRequest request, String key) {
        // A key that is present but empty still throws NumberFormatException, because only null
        // falls back to -1.
        return Integer.parseInt(Optional.ofNullable(request.getParameter(key)).orElse("-1"));
    }
}
