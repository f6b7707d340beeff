/*
 * Supplies validation data for the probe link template: each probe show name becomes a key that
 * maps to that probe's interface names. Probes and their interfaces are read in two queries; the
 * interfaces are indexed by devID and then joined on probe uuid. An HttpContext must be on the
 * thread, and it is removed once found, so a second call on the same thread gets an empty map.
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
 * Probe 链路配置模板校验规则数据提供子模块。
 *
 */
public class ProbeLinkValidationDataFactory extends XlsValidationDataFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProbeLinkValidationDataFactory.class);

    /**
     * Probes are read with uuid and interfaces with devID, the two keys that convert2ItemMap joins
     * on.
     */
    private static final String ATTRS_PROBE = "uuid,showName,dsrcResID";

    private static final String ATTRS_PROBE_IF = "devID,showName,dsrcResID";
    private static final String RESOURCE_PROBE_IF = "ExternalProbeInterface";

    private static final String RESOURCE_PROBE = "ExternalProbe";

    /**
     * Initial capacity of each per-probe interface list.
     */
    private static final int LIST_LENGTH = 10;

    @Override
    protected void initValidationData(ValidationData validationData, TemplateTitle title) {
        Map<String, List<String>> itemNameMap = this.getProbeAndIfs();
        if (CollectionUtils.isEmpty(itemNameMap)) {
            LOGGER.warn("initValidationData data map is empty");
            return;
        }
        TemplateImportAndExportUtils.initValidationDate(validationData.getDataItemList(), itemNameMap);
    }

    private Map<String, List<String>> getProbeAndIfs() {

        Map<String, List<String>> itemNameMap = new HashMap<String, List<String>>();
        HttpContext context = (HttpContext) ThreadLocalHolder.INSTANCE.get("HttpContext");
        if (context == null) {
            LOGGER.warn("getProbeAndIfs context is null");
            return itemNameMap;
        }
        // The context entry is removed as soon as it is seen and is not read again in this class.
        ThreadLocalHolder.INSTANCE.remove("HttpContext");

        List<Map<String, Object>> probeList = CommonInvUtils.getGPInv(RESOURCE_PROBE, ATTRS_PROBE, null);
        List<Map<String, Object>> probeIfList = CommonInvUtils.getGPInv(RESOURCE_PROBE_IF, ATTRS_PROBE_IF, null);
        return convert2ItemMap(probeList, probeIfList);
    }

    private Map<String, List<String>> convert2ItemMap(List<Map<String, Object>> probeList,
                                                      List<Map<String, Object>> probeIfList) {
        Map<String, List<String>> itemNameMap = new HashMap<String, List<String>>();
        Map<String, List<String>> probeAndIfMap = this.getProbeIfMap(probeIfList);
        // A probe with no interfaces maps to null, and probes that share a show name replace each
        // other, keeping the last. For example, probe {uuid:"7",showName:"P"} with interfaces of
        // devID "7" named e0 and e1 gives {P:[e0,e1]}.
        for (Map<String, Object> probeMap : probeList) {
            String probeID = (String) probeMap.get("uuid");
            itemNameMap.put((String) probeMap.get("showName"), probeAndIfMap.get(probeID));
        }
        return itemNameMap;
    }

    private Map<String, List<String>> getProbeIfMap(List<Map<String, Object>> probeIfList) {
        Map<String, List<String>> probeAndIfMap = new HashMap<String, List<String>>();
        for (Map<String, Object> probeIfMap : probeIfList) {
            String probeID = (String) probeIfMap.get(LinkTemplateFileConstant.ATTR_DEV_ID);
            String probeIfName = (String) probeIfMap.get("showName");
            List<String> ifNameList = new ArrayList<String>(LIST_LENGTH);
            // A new list is created for every row but kept only for a devID not seen before; later
            // rows append to the stored list. Interface order follows query order, and a null
            // devID or name is kept as an entry, since HashMap and ArrayList accept nulls.
            if (!probeAndIfMap.containsKey(probeID)) {
                ifNameList.add(probeIfName);
                probeAndIfMap.put(probeID, ifNameList);
            } else {
                ifNameList = probeAndIfMap.get(probeID);
                ifNameList.add(probeIfName);
            }
        }
        return probeAndIfMap;
    }
}
