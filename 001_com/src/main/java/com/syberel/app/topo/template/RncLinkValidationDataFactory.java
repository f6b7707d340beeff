/*
 * Builds the dropdown data for the RNC interface import template, where the first column lists RNC
 * names and the second lists the interfaces of the chosen RNC. initValidationData calls
 * getRncAndIfs, which needs an HttpContext in the thread-local holder. It queries RNC and
 * RNCInterface inventory, and convert2ItemMap joins the two lists, with getRncIfMap grouping
 * interfaces by their RNC ID.
 */
package com.syberel.app.topo.template;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.fileprocess.TemplateTitle;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.XlsValidationDataFactory;
import com.huawei.sqm.uiframework.validate.ValidationData;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.ThreadLocalHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * RNC接口导入  下拉框
 */
public class RncLinkValidationDataFactory  extends XlsValidationDataFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(RncLinkValidationDataFactory.class);

    /**
     * uuid is requested because convert2ItemMap matches it against the rncId requested in
     * ATTRS_RNC_IF.
     */
    private static final String ATTRS_RNC = "uuid,showName,dsrcResID";

    private  static  final String ATTRS_RNC_IF = "rncId,showName,dsrcResID";

    private  static  final String RESOURCE_RNC_IF = "RNCInterface";

    private static final String RESOURCE_RNC = "RNC";

    private static final int INITIAL_CAPACITY = 10;

    @Override
    protected void initValidationData(ValidationData validationData, TemplateTitle title) {
        // 第一列RNC
        Map<String,List<String>> itemNameMap = getRncAndIfs();
        // An empty map, from a missing context or from no RNCs, leaves the validation data
        // untouched.
        if(CollectionUtils.isEmpty(itemNameMap)){
            LOGGER.warn("initValidationData data map is empty");
            return;
        }
        TemplateImportAndExportUtils.initValidationDate(validationData.getDataItemList(), itemNameMap);
    }

    /**
     * 第一列RNC  第二列Interface
     * @return  第一列和第二列的数据处理
     */
    private Map<String,List<String>> getRncAndIfs(){
        Map<String,List<String>> itemNameMap = new HashMap<>();
        HttpContext context = (HttpContext)ThreadLocalHolder.INSTANCE.get("HttpContext");
        if(null == context){
            LOGGER.warn("getRncAndIfs context is null");
            return itemNameMap;
        }
        // 删除对应的key
        ThreadLocalHolder.INSTANCE.remove("HttpContext");
        List<Map<String, Object>> rncList = CommonInvUtils.getGPInv(RESOURCE_RNC,  ATTRS_RNC,
                null);
        List<Map<String, Object>> rncIfList = CommonInvUtils.getGPInv(RESOURCE_RNC_IF,  ATTRS_RNC_IF,
                null);
        return convert2ItemMap(rncList, rncIfList);
    }

    /**
     * 处理第一列和第二列的数据
     * @param rncList   获取的第一列的数据
     * @param rncIfList 获取的第二列的数据
     * @return  返回需要写入到模板中的数据
     */
    private Map<String,List<String>> convert2ItemMap(List<Map<String, Object>> rncList, List<Map<String, Object>> rncIfList){
        // 记录模板关联的数据
        Map<String, List<String>> itemNameMap = new HashMap<>();
        // 第二列接口数据处理
        Map<String, List<String>> rncAndIfMap = getRncIfMap(rncIfList);
        for (Map<String, Object> rncMap : rncList) {
            String rncID = (String) rncMap.get("uuid");
            // Each RNC's showName becomes a key and the interfaces with a matching rncId become
            // its value. For example, uuid r1 named RNC-A with interfaces if1 and if2 gives RNC-A
            // -> [if1, if2]. An RNC with no interfaces maps to null, and a repeated showName keeps
            // only the last RNC's list.
            itemNameMap.put((String) rncMap.get("showName"),
                    rncAndIfMap.get(rncID));
        }
        return itemNameMap;
    }

    /**
     * 按RNC分组接口名称
     *
     * @param rncIfList 获取第二列的数据
     * @return  处理之后的第二列的数据
     */
    private Map<String, List<String>> getRncIfMap(List<Map<String, Object>> rncIfList){
        // 生成 key为RNCID ，value为对应的接口数据
        Map<String,List<String>> rncAndIfMap = new HashMap<>();

        for (Map<String, Object> rncIfMap : rncIfList) {
            String rncID = (String) rncIfMap.get("rncId");
            String rncIfName = (String) rncIfMap.get("showName");
            List<String> ifNameList = new ArrayList<>(INITIAL_CAPACITY);
            // The first interface of an RNC starts its list, and later ones are appended, so each
            // list keeps the inventory order.
            if (!rncAndIfMap.containsKey(rncID)) {
                ifNameList.add(rncIfName);
                rncAndIfMap.put(rncID, ifNameList);
            } else {
                ifNameList = rncAndIfMap.get(rncID);
                ifNameList.add(rncIfName);
            }
        }
        return rncAndIfMap;
    }
}
