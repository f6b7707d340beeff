/*
 * Supplies validation data for the NE link template. It fetches NE and NE interface rows, groups
 * interface show names under each device name, and passes the map to the framework, which fills
 * the template's data items. If the query returns nothing, a warning is logged and the validation
 * data is left unchanged.
 */
package com.syberel.app.topo.template;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.fileprocess.TemplateTitle;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.XlsValidationDataFactory;
import com.huawei.sqm.uiframework.validate.ValidationData;
import com.huawei.sqm.util.ThreadLocalHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Ne 链路配置模板校验规则数据提供子模块。
 *
 */
public class NELinkValidationDataFactory extends XlsValidationDataFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(NELinkValidationDataFactory.class);

    /**
     * Initial capacity of each new per-device interface list.
     */
    private static final int LIST_SIZE = 10;

    @Override
    protected void initValidationData(ValidationData validationData, TemplateTitle title) {
        List<Map<String, Object>> voList = this.getNEAndIf();
        if (CollectionUtils.isEmpty(voList)) {
            LOGGER.warn("initValidationData data map is empty");
            return;
        }
        Map<String, List<String>> itemNameMap = new HashMap<String, List<String>>();
        // Rows are grouped by devName, keeping query order. String.valueOf turns a missing value
        // into the text "null", so such rows are grouped under a "null" key rather than skipped.
        // For example, rows (ne1,if1) and (ne1,if2) give {ne1:[if1,if2]}.
        for (Map<String, Object> neInfMap : voList) {
            String devName = String.valueOf(neInfMap.get("devName"));
            String showName = String.valueOf(neInfMap.get("showName"));
            List<String> strList = new ArrayList<>(LIST_SIZE);
            if (itemNameMap.containsKey(devName)) {
                strList = itemNameMap.get(devName);
                strList.add(showName);
            } else {
                strList.add(showName);
                itemNameMap.put(devName, strList);
            }
        }
        TemplateImportAndExportUtils.initValidationDate(validationData.getDataItemList(), itemNameMap);
    }

    private List<Map<String, Object>> getNEAndIf() {

        // When an HttpContext entry is present in the thread-local holder, it is removed. The NE
        // query then runs whether or not an entry was found.
        HttpContext context = (HttpContext) ThreadLocalHolder.INSTANCE.get("HttpContext");
        if (context != null) {
            LOGGER.warn("getProbeAndIfs context is null");
            ThreadLocalHolder.INSTANCE.remove("HttpContext");
        }
        return TemplateImportAndExportUtils.queryNeAndNeInterface();
    }
}
