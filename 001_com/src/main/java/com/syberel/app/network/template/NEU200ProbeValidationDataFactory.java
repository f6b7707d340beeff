/*
 * Fills import-template validation data from the current page of source probes returned by
 * DeviceUtils.getSrcProbe(null). Each device name maps to the list of its probe interface names,
 * which TemplateImportAndExportUtils then applies to the data items.
 */
package com.syberel.app.network.template;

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
 * NEU200ProbeValidationDataFactory
 */
public class NEU200ProbeValidationDataFactory extends XlsValidationDataFactory {
    @Override
    protected void initValidationData(ValidationData validationData, TemplateTitle title) {
        List<Map<String, Object>> dstInfoRst = DeviceUtils.getSrcProbe(null).getCurPageViewList();
        // With no probes, the validation data is left unchanged.
        if (CollectionUtils.isEmpty(dstInfoRst)) {
            return;
        }
        Map<String, List<String>> devName2InterfaceNameList = new HashMap<>(dstInfoRst.size());
        for (Map<String, Object> map : dstInfoRst) {
            // String.valueOf turns a missing name or interface into the text "null". Rows (A,i1),
            // (A,i2), (B,i3) give {A:[i1,i2], B:[i3]}. Repeated names append to the same list in
            // query order.
            String devName = String.valueOf(map.get("name"));
            String interfaceName = String.valueOf(map.get("probeInterfaceName"));
            List<String> interfaceNameList = new ArrayList<>();
            if (devName2InterfaceNameList.containsKey(devName)) {
                interfaceNameList = devName2InterfaceNameList.get(devName);
            }
            interfaceNameList.add(interfaceName);
            devName2InterfaceNameList.put(devName, interfaceNameList);
        }
        TemplateImportAndExportUtils.initValidationDate(validationData.getDataItemList(), devName2InterfaceNameList);
    }
}
