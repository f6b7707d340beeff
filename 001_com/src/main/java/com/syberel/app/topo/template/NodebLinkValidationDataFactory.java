/*
 * Supplies validation data for the Nodeb link template by registering each Nodeb show name from
 * inventory as a key with a null item list. An HttpContext must be in the thread-local holder.
 * Without one, the map stays empty and initValidationData returns after logging a warning.
 */
package com.syberel.app.topo.template;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.fileprocess.TemplateTitle;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.XlsValidationDataFactory;
import com.huawei.sqm.uiframework.validate.ValidationData;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.ThreadLocalHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Nodeb 链路配置模板校验规则数据提供子模块。
 */
public class NodebLinkValidationDataFactory extends XlsValidationDataFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodebLinkValidationDataFactory.class);

    /**
     * Of these three attributes, only showName is read from the returned rows.
     */
    private static final String ATTRS_NODEB = "showName,uuid,dsrcResID";

    private static final String RESOURCE_NODEB = "Nodeb";

    @Override
    protected void initValidationData(ValidationData validationData, TemplateTitle title) {
        Map<String, List<String>> itemNameMap = this.getNodebs();
        if (CollectionUtils.isEmpty(itemNameMap)) {
            LOGGER.warn("initValidationData data map is empty");
            return;
        }
        TemplateImportAndExportUtils.initValidationDate(validationData.getDataItemList(), itemNameMap);
    }

    private Map<String, List<String>> getNodebs() {

        Map<String, List<String>> itemNameMap = new HashMap<String, List<String>>();
        HttpContext context = (HttpContext) ThreadLocalHolder.INSTANCE.get("HttpContext");
        // Without an HttpContext, no query is made. Unlike the probe factory, this class leaves
        // the context entry in place.
        if (context == null) {
            LOGGER.warn("getProbeAndIfs context is null");
            return itemNameMap;
        }

        // An empty map is passed as query conditions rather than null.
        List<Map<String, Object>> nodebList = CommonInvUtils.getGPInv(RESOURCE_NODEB, ATTRS_NODEB, new HashMap<>());
        return convert2ItemMap(nodebList);
    }

    private Map<String, List<String>> convert2ItemMap(List<Map<String, Object>> nodebList) {
        Map<String, List<String>> itemNameMap = new HashMap<String, List<String>>();
        for (Map<String, Object> map : nodebList) {
            // Every key maps to null, so the framework receives device names only. Duplicate show
            // names collapse into one key.
            itemNameMap.put(map.get("showName").toString(), null);
        }
        return itemNameMap;
    }
}
