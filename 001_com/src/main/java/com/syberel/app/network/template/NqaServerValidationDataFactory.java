/*
 * Fills import-template validation data from the NQA servers that are online and two-way. Each
 * server name maps to its "IP:port" entries, which TemplateImportAndExportUtils then applies to
 * the data items.
 */
package com.syberel.app.network.template;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.fileprocess.TemplateTitle;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.XlsValidationDataFactory;
import com.huawei.sqm.uiframework.validate.ValidationData;
import com.syberel.app.network.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

/**
 * NqaServerValidationDataFactory
 */
public class NqaServerValidationDataFactory extends XlsValidationDataFactory {
    /**
     * Only page 1 is read, so at most 10000 servers feed the validation data.
     */
    private static final int MAX_NUM_PER_PAGE = 10000;

    @Override
    protected void initValidationData(ValidationData validationData, TemplateTitle title) {
        Page tmp = new Page();
        tmp.setRecNumPerPage(MAX_NUM_PER_PAGE);
        tmp.setCurPageIndex(1);
        tmp.getQryParaMap().put("serverSDLFlag", "TWO_WAY");
        tmp.getQryParaMap().put("runStatus", "ON_LINE");

        List<Map<String, Object>> nqaServerRst = DeviceUtils.getDstNQAService(tmp).getCurPageViewList();
        // An empty result leaves the validation data unchanged.
        if (CollectionUtils.isEmpty(nqaServerRst)) {
            return;
        }
        Map<String, List<String>> itemNameMap = new HashMap<>(nqaServerRst.size());
        // Rows sharing a name append to one list: (S, h1, 80) and (S, h2, 81) give {S:[h1:80,
        // h2:81]}. A missing IP or port appears as "null" in the text.
        for (Map<String, Object> map : nqaServerRst) {
            String probeName = String.valueOf(map.get("name"));
            List<String> tmpList = new ArrayList<>();
            if (itemNameMap.containsKey(probeName)) {
                tmpList = itemNameMap.get(probeName);
            }
            tmpList.add(map.get("svrIP") + ":" + map.get("svrPort"));
            itemNameMap.put(probeName, tmpList);
        }
        TemplateImportAndExportUtils.initValidationDate(validationData.getDataItemList(), itemNameMap);
    }
}
