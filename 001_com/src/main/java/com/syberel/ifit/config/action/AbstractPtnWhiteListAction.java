package com.syberel.ifit.config.action;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.sqmipranservice.model.WhiteListBaseInfo;
import com.syberel.sqmipranservice.model.WhiteListCfgRsp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 白名单规则/分组的操作父类
 */

public abstract class AbstractPtnWhiteListAction implements IfitConfigAction, PtnWhiteListCfgConstants {
    /**
     * build WhiteListCfgRsp
     *
     * @param msg
     *        message info
     * @param status
     *        status
     * @param items
     *        var item is List of WhiteListBaseInfo
     * @param total
     *        total number
     * @return WhiteListCfgRsp
     */
    protected WhiteListCfgRsp buildResp(String msg, WhiteListCfgRsp.StatusEnum status,
                                      List<? extends WhiteListBaseInfo> items, int total) {
        // Items are copied into a new base-typed list. Null or empty items give an empty list,
        // never null.
        WhiteListCfgRsp resp = new WhiteListCfgRsp();
        resp.setStatus(status);
        resp.setErrMsg(msg);
        resp.setTotalNum(total);
        if (!CollectionUtils.isEmpty(items)) {
            List<WhiteListBaseInfo> baseItems = new ArrayList<>(items);
            resp.setItems(baseItems);
        } else {
            resp.setItems(new ArrayList<>(0));
        }
        return resp;
    }

    /**
     * build a fail WhiteListCfgRsp
     *
     * @param msg get from i18n
     * @return WhiteListCfgRsp
     */
    protected WhiteListCfgRsp buildFailResp(String msg) {
        // A failure carries no items and a total of 0.
        return buildResp(msg, WhiteListCfgRsp.StatusEnum.FAIL, new ArrayList<>(0), 0);
    }

    /**
     * if query success, need to return an empty result set.
     * @return WhiteListCfgRsp
     */
    protected WhiteListCfgRsp getAnEmptyRsp() {
        // Total count is not set here; callers set it when they have one.
        WhiteListCfgRsp rsp = new WhiteListCfgRsp();
        rsp.setItems(new ArrayList<>(0));
        rsp.setErrMsg(ErrorCode.NORMAL.getValue());
        rsp.setStatus(WhiteListCfgRsp.StatusEnum.SUCCESS);
        return rsp;
    }

    /**
     * write fail log for operating rule
     *
     * @param context request's context
     * @param desc operator's desc
     */
    protected void writeRuleFailLog(HttpContext context, String desc) {
        // The rule and group log helpers differ only in the resource key for the operated object.
        writeLog(context, "com.syberel.ifit.config.whitelist.oper.rule", false, desc);
    }

    /**
     * write success log for operating rule
     *
     * @param context request's context
     * @param desc operator's desc
     */
    protected void writeRuleSuccessLog(HttpContext context, String desc) {
        writeLog(context, "com.syberel.ifit.config.whitelist.oper.rule", true, desc);
    }

    /**
     * write fail log for operating group
     *
     * @param context request's context
     * @param desc operator's desc
     */
    protected void writeGroupFailLog(HttpContext context, String desc) {
        writeLog(context, "com.syberel.ifit.config.whitelist.oper.group", false, desc);
    }

    /**
     * write success log for operating group
     *
     * @param context request's context
     * @param desc operator's desc
     */
    protected void writeGroupSuccessLog(HttpContext context, String desc) {
        writeLog(context, "com.syberel.ifit.config.whitelist.oper.group", true, desc);
    }

    /**
     * 记录操作日志.
     *
     * @param context   请求
     * @param operObj   操作对象
     * @param isSuccess 是否成功
     * @param desc      操作描述
     */
    protected void writeLog(HttpContext context, String operObj, boolean isSuccess, String desc) {
        // All three texts are resolved in the request locale, so desc is looked up as a resource
        // key too.
        String sourceName = ResourceUtil
            .getMessage("com.syberel.ifit.config.whitelist.oper.whitelist", ResourceUtil.getRequestLocale());
        String operName = ResourceUtil.getMessage(operObj, ResourceUtil.getRequestLocale());
        String localdesc = ResourceUtil.getMessage(desc, ResourceUtil.getRequestLocale());
        OperLogUtils.writeLog(context, isSuccess, operName, sourceName, localdesc);
    }

    /**
     * @param key get from i18n
     * @return String
     */
    protected String getI18nRes(String key) {
        return ResourceUtil.getMessage(key, ResourceUtil.getRequestLocale());
    }

    /**
     * 拼装一个操作记录的描述
     *
     * @param key get from i18n
     * @param detail group name or rule name
     * @return String
     */
    protected String buildWriteLogDesc(String key, String detail) {
        // A key with no message gives "". Otherwise the message is a format pattern filled with
        // detail, e.g. "Deleted %s" with "g1" gives "Deleted g1".
        String msg = getI18nRes(key);
        if (StringUtils.isEmpty(msg)) {
            return "";
        }
        return String.format(msg, detail);
    }
}
