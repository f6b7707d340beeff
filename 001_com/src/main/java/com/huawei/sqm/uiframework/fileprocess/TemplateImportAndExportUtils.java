package com.huawei.sqm.uiframework.fileprocess;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.uiframework.validate.ValidationData;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers of template import and export.
 */
public final class TemplateImportAndExportUtils {
    /**
     * Online probes and their interfaces, from the probe manager.
     */
    public static final String ONLINE_PROBE_URL = "/rest/svc/sqm_probemgr/v1/probemgr/onlineProbeAndifs";

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateImportAndExportUtils.class);

    private TemplateImportAndExportUtils() {
    }

    /**
     * The IP interfaces of all NEs, one row each with devName and showName.
     *
     * @return rows
     */
    public static List<Map<String, Object>> queryNeAndNeInterface() {
        return CommonInvUtils.getGPInv("IPInterface", "uuid,devName,showName,devID", null);
    }

    /**
     * One page of the online probes and their interfaces, as the probe manager lists them for
     * the page's conditions.
     *
     * @param page page and conditions
     * @return rows (none when the probe manager cannot be asked)
     */
    public static List<Map<String, Object>> queryOnlineProbeAndInterface(Page page) {
        Map<String, Object> param = new HashMap<>();
        param.put("page", page);
        try {
            Page answer = RestSender.get(ONLINE_PROBE_URL, param, Page.class);
            return answer == null ? new ArrayList<>() : answer.getCurPageViewList();
        } catch (ServiceException e) {
            LOGGER.error("Cannot read the online probes: {}", e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Records an error of an imported row and posts it to the web client's progress messages
     * as "item, row n, field: error" in the client's language.
     *
     * @param params error
     * @param uiErrors errors of the row
     */
    public static void fillUIErrors(UIErrorParams params, UIErrors uiErrors, Object... errorArgs) {
        if (errorArgs != null && errorArgs.length > 0) {
            params.setErrorArgs(errorArgs);
        }
        Locale locale = params.getLocale() == null ? ResourceUtil.getRequestLocale() : params.getLocale();
        String text = String.format(Locale.ROOT, "%s, %d, %s: %s", text(params.getItemKey(), locale),
            params.getRowNum(), text(params.getFieldKey(), locale),
            params.getErrorArgs() == null ? text(params.getErrorKey(), locale)
                : ResourceUtil.getMessage(params.getErrorKey(), params.getErrorArgs(), locale));
        uiErrors.addFieldError(text);
        MsgContainer.INSTANCE.addMsg(0, text);
    }

    /**
     * Fills validation items from names and their dependent values, for example devices and their
     * interfaces.
     *
     * @param dataItemList items to add to
     * @param itemNameMap name to values
     */
    public static void initValidationDate(List<ValidationData.DataItem> dataItemList,
        Map<String, List<String>> itemNameMap) {
        for (Map.Entry<String, List<String>> e : itemNameMap.entrySet()) {
            ValidationData.DataItem item = new ValidationData.DataItem();
            item.setName(e.getKey());
            if (e.getValue() != null) {
                item.getValues().addAll(e.getValue());
            }
            dataItemList.add(item);
        }
    }

    private static String text(String key, Locale locale) {
        if (key == null) {
            return "";
        }
        String msg = ResourceUtil.getMessage(key, locale);
        return msg == null ? key : msg;
    }
}
