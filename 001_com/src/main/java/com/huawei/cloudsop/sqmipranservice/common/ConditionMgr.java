/*
 * Rewrites the inventory filter of a web performance query into a JSON filter string and stores it
 * under the "filter" key of the caller's params map. constructFilter either hands several
 * expressions to constructConditionForVpnLink, or retargets a single condition to res_ins_id and
 * adds an application-name condition. constructConditionForVpnLink renames each expression's
 * property by its id and picks property codes by table. The two status builders turn only the id
 * and VPN_NAME expressions into new ones; they differ only in the VPN name property code. Each
 * method replaces any earlier value under "filter".
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Expression;
import com.syberel.ifit.model.Filter;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConditionMgr {

    private static final String FILTER = "filter";
    private static final String STATUS_CONDITION = "statusCondition";
    private static final String VPN_NAME_CONDITION = "vpnNameCondition";

    /**
     * Construct filter object.
     * 多个条件时按VPN链路转换条件；否则按资源id过滤，并追加应用名称过滤
     */
    void constructFilter(PerfDataWebQryParam paramOld, Map<String, Object> params, String table) {
        // The filter goes to JSON and back, so the edits below work on new objects and leave
        // paramOld's filter unchanged.
        String oldFilterStr = JsonUtil.toJson(paramOld.getFilter());
        Filter newFilter = JsonUtil.fromJson(oldFilterStr, Filter.class);
        List<Expression> tempExpressions = newFilter.getInvFilter().getCondList();
        // Two or more expressions take the VPN link path; one or none take the resource-id path.
        // Example: [condition1, condition2] goes to the link path.
        if (tempExpressions.size() > 1) {
            Condition condition = constructConditionForVpnLink(tempExpressions, table);
            // The expression ids are not changed, so the original criteria string still refers to
            // the right expressions.
            condition.setCriteria(newFilter.getInvFilter().getCriteria());
            Filter filterByVpnNameAndId = new Filter();
            filterByVpnNameAndId.setInvFilter(condition);
            params.put(FILTER, JsonUtil.toJson(filterByVpnNameAndId));
        } else {
            Filter uuidFilter = JsonUtil.fromJson(oldFilterStr, Filter.class);
            // Each existing condition keeps its id and value but becomes a "like" match on
            // res_ins_id.
            uuidFilter.getInvFilter().getCondList().forEach(uuidCondition -> {
                uuidCondition.setName("res_ins_id");
                uuidCondition.setOperator("like");
            });
            Expression appNameExpression = new Expression();
            appNameExpression.setId("appNameCondition");
            appNameExpression.setName("1038");
            // 3020表的应用名称指标不同
            if ("3020".equals(table)) {
                appNameExpression.setName("1230");
            }
            appNameExpression.setOperator("=");
            appNameExpression.setValue("'VPN_Analysis'");
            uuidFilter.getInvFilter().getCondList().add(appNameExpression);
            // The added expression is joined by id. Example: criteria "condition1" becomes
            // "condition1 and appNameCondition".
            uuidFilter.getInvFilter().setCriteria(uuidFilter.getInvFilter().getCriteria() + " and appNameCondition");
            params.put(FILTER, JsonUtil.toJson(uuidFilter));
        }
    }

    /**
     * vpn链路查询条件
     */
    Condition constructConditionForVpnLink(List<Expression> tempExpressions, String table) {
        // The criteria is not set here; constructFilter copies it from the source filter.
        Condition condition = new Condition();
        List<Expression> tempExs = new ArrayList<>();
        // VPN链路默认为v4链路的两个resID
        String srcNeIdLjProperty = "1014";
        String dtsNeIdLjProperty = "1009";
        // v6链路的resID
        if (table.equals("3050")) {
            srcNeIdLjProperty = "1010";
            dtsNeIdLjProperty = "1015";
        }
        // Expressions are edited in place and reused, keeping their ids and values, so each one,
        // matched or not, ends up in the new list.
        for (Expression ep : tempExpressions) {
            switch (ep.getId()) {
                case "condition1":
                    ep.setOperator("like");
                    ep.setName("1019");
                    // VPN名称是v4/v6区分的
                    if ("3020".equals(table)) {
                        ep.setName("1232");
                    }
                    break;
                // condition2 and condition4 both map to srcNeIdLjProperty, and condition3 and
                // condition5 both map to dtsNeIdLjProperty.
                case "condition2":
                case "condition4":
                    ep.setName(srcNeIdLjProperty);
                    break;
                case "condition3":
                case "condition5":
                    ep.setName(dtsNeIdLjProperty);
                    break;
                default:
                    break;
            }
            tempExs.add(ep);
        }

        condition.setCondList(tempExs);
        return condition;
    }


    /**
     * Construct status filter object.
     */
    void constructStatusFilter(PerfDataWebQryParam paramOld, Map<String, Object> params) {
        // The source filter is only read here; new Expression objects are built for the output.
        List<Expression> tempExpressions = paramOld.getFilter().getInvFilter().getCondList();
        List<Expression> newExpressions = new ArrayList<>();
        Condition condition = new Condition();
        tempExpressions.forEach(expression -> {
            // An expression named "id" becomes a "like" on res_ins_id with the same value, under
            // the id statusCondition.
            if ("id".equals(expression.getName())) {
                Expression appNameExpression = new Expression();
                appNameExpression.setId(STATUS_CONDITION);
                appNameExpression.setName("res_ins_id");
                appNameExpression.setOperator("like");
                appNameExpression.setValue(expression.getValue());
                newExpressions.add(appNameExpression);
                condition.setCriteria(STATUS_CONDITION);
                condition.setCondList(newExpressions);
            }
            // An expression named "VPN_NAME" becomes a "like" on property 1019 with the same
            // value; all other expressions are dropped.
            if ("VPN_NAME".equals(expression.getName())) {
                Expression expressionVpnName = new Expression();
                expressionVpnName.setId(VPN_NAME_CONDITION);
                expressionVpnName.setName("1019");
                expressionVpnName.setOperator("like");
                expressionVpnName.setValue(expression.getValue());
                newExpressions.add(expressionVpnName);
                condition.setCriteria(VPN_NAME_CONDITION);
                condition.setCondList(newExpressions);
            }
        });
        // If no expression is named "id" or "VPN_NAME", the filter holds a Condition whose list
        // and criteria were never set.
        Filter filter = new Filter();
        filter.setInvFilter(condition);
        params.put(FILTER, JsonUtil.toJson(filter));
    }

    /**
     * Construct status filter object for twamp, VPN名称使用1232指标.
     */
    void constructStatusFilterTwamp(PerfDataWebQryParam paramOld, Map<String, Object> params) {
        List<Expression> tempExpressions = paramOld.getFilter().getInvFilter().getCondList();
        List<Expression> newExpressions = new ArrayList<>();
        Condition condition = new Condition();
        tempExpressions.forEach(expression -> {
            if ("id".equals(expression.getName())) {
                Expression appNameExpression = new Expression();
                appNameExpression.setId(STATUS_CONDITION);
                appNameExpression.setName("res_ins_id");
                appNameExpression.setOperator("like");
                appNameExpression.setValue(expression.getValue());
                newExpressions.add(appNameExpression);
                condition.setCriteria(STATUS_CONDITION);
                condition.setCondList(newExpressions);
            }
            if ("VPN_NAME".equals(expression.getName())) {
                Expression expressionVpnName = new Expression();
                expressionVpnName.setId(VPN_NAME_CONDITION);
                // This is the only difference from constructStatusFilter: the VPN name goes to
                // property 1232 instead of 1019.
                expressionVpnName.setName("1232");
                expressionVpnName.setOperator("like");
                expressionVpnName.setValue(expression.getValue());
                newExpressions.add(expressionVpnName);
                condition.setCriteria(VPN_NAME_CONDITION);
                condition.setCondList(newExpressions);
            }
        });
        Filter filter = new Filter();
        filter.setInvFilter(condition);
        params.put(FILTER, JsonUtil.toJson(filter));
    }

}
