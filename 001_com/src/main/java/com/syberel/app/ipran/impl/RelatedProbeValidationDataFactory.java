/*
 * Supplies the validation list for a template title from the online NEU200 probes, mapping each
 * probe name to its probe interface names. A query is made only when an HttpContext has been
 * placed in ThreadLocalHolder under "HttpContext", and that entry is removed from the holder once
 * it is read. When no context or no probe data is found, the map is empty and the validation data
 * is left unchanged.
 */
package com.syberel.app.ipran.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.fileprocess.TemplateTitle;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.XlsValidationDataFactory;
import com.huawei.sqm.uiframework.validate.ValidationData;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.ThreadLocalHolder;
import com.syberel.app.ipran.util.IPRanValidateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 获取关联的所有probe 和probeif
 *
 */
public class RelatedProbeValidationDataFactory extends XlsValidationDataFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(RelatedProbeValidationDataFactory.class);


    /**
     * @param validationData 校验数据
     * @param title          title
     * @function 覆写initValidationData方法
     */
    protected void initValidationData(ValidationData validationData, TemplateTitle title) {
        // Skipping the init call on an empty map leaves the data items exactly as they were.
        Map<String, List<String>> itemNameMap = getProbeAndIfs();
        if (CollectionUtils.isEmpty(itemNameMap)) {
            LOGGER.info("there is no suitable online neuw200 probe");
            return;
        }
        TemplateImportAndExportUtils.initValidationDate(validationData.getDataItemList(),
                itemNameMap);
    }

    /**
     * 获取所有的probe 和probeif
     */

    private Map<String, List<String>> getProbeAndIfs() {

        Map<String, List<String>> itemNameMap = new HashMap<String, List<String>>();
        // The context is only checked for presence; because it is removed from the holder here, a
        // second call on the same thread returns an empty map unless it is put back.
        HttpContext context = (HttpContext) ThreadLocalHolder.INSTANCE.get("HttpContext");
        if (context == null) {
            LOGGER.info("[APP][topo]getProbeAndIfs context is null");
            return itemNameMap;
        }
        ThreadLocalHolder.INSTANCE.remove("HttpContext");

        List<Map<String, Object>> probeIfList = getProbeIfList();

        return convert2ItemMap(probeIfList);
    }

    /**
     * 获取在线的NEU200 Probe和ProbeIF
     *
     * @return Probe和ProbeIF列表，无数据时为空列表
     */
    private List<Map<String, Object>> getProbeIfList() {
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("probeClass", "NEU200");

        // Asks only for probes of class NEU200; a null page or an empty view list yields an empty
        // list.
        Page resultPage = IPRanValidateUtils.getOnlineProbeAndifs(queryMap);
        if (null == resultPage || CollectionUtils.isEmpty(resultPage.getCurPageViewList())) {
            return new ArrayList<>();
        }
        return SQMCastUtils.castObject(resultPage.getCurPageViewList());

    }

    /**
     * Groups interface names under their probe name and keeps duplicates. For example, rows (P1,
     * if1), (P1, if2) and (P2, if3) give P1 mapped to [if1, if2] and P2 mapped to [if3].
     */
    private Map<String, List<String>> convert2ItemMap(List<Map<String, Object>> probeIfList) {
        Map<String, List<String>> itemNameMap = new HashMap<>();
        for (Map<String, Object> probeMap : probeIfList) {
            String probeName = (String) probeMap.get("name");
            String probeIfName = (String) probeMap.get("probeInterfaceName");
            if (!itemNameMap.containsKey(probeName)) {
                List<String> ifNameList = new ArrayList<>(1);
                ifNameList.add(probeIfName);
                itemNameMap.put(probeName, ifNameList);
            } else {
                itemNameMap.get(probeName).add(probeIfName);
            }
        }
        return itemNameMap;
    }

}
