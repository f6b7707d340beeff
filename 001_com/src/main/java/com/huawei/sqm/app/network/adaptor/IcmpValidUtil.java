/*
 * Supports test-case import by matching template names, reporting a row that selected no template,
 * and resolving the row's source device against the online probes. getMaps queries every online
 * NEU200 probe with its interfaces in one page. It keeps each entry whose values contain both the
 * row's device name and its interface name. It returns an empty list when nothing can be resolved,
 * which the caller treats as failure.
 */
package com.huawei.sqm.app.network.adaptor;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class IcmpValidUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(IcmpValidUtil.class);

    private static final String SRC_DEVICE_IF_NAME = "srcDeviceIfName";

    private IcmpValidUtil() {
    }

    public static boolean validTemplateName(String paramTemplateName, String templateName) {
        // Both names must be non-empty and match exactly, case-sensitively. For example, "T1"
        // against "t1" gives false.
        return !StringUtils.isEmpty(templateName) && !StringUtils.isEmpty(paramTemplateName)
                && templateName.equals(paramTemplateName); // paramTemplateName模板名称不存在或不匹配
    }

    public static void processCount(Locale locale, UIErrors uiErrors, ImportData testCasetData, int count) {
        // Only a count of exactly zero is reported; any other count is accepted here.
        if (count == 0) { // 适配0条情况
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("twampTest.paramTemplateName",
                            "twampTest.paramTemplateNeedSelected",
                            "com.syberel.app.network.TestCase", locale, testCasetData.getRowNum()),
                    uiErrors);
            LOGGER.error("import testcase error! Please select an existing template.");
        }
    }

    public static List<Map<String, Object>> getMaps(Locale locale,
                                                    ImportData testCasetData, Map<String, Object> dataMap) {
        List<Map<String, Object>> probeAndIFvo = queryProbeAndIF();
        // 找不到探针和接口
        if (CollectionUtils.isEmpty(probeAndIFvo)) {
            return new ArrayList<Map<String, Object>>();
        }
        List<Map<String, Object>> srcDeviceParams = new ArrayList<Map<String, Object>>(0);
        // A missing device name or interface name becomes "". It is then matched like any other
        // value.
        String srcDeviceName = validGetMapIsNull(dataMap, "srcDeviceName") ?
                "" : String.valueOf(dataMap.get("srcDeviceName"));
        String srcDeviceIfName = null == dataMap.get(SRC_DEVICE_IF_NAME) ?
                "" : String.valueOf(dataMap.get(SRC_DEVICE_IF_NAME));
        srcDeviceParamsAdd(srcDeviceParams, srcDeviceName, srcDeviceIfName, probeAndIFvo);
        // A web-client prompt is sent only when a device name was given but no probe entry matched
        // it.
        if (validSrcDeviceParams(dataMap, srcDeviceParams, srcDeviceName)) {
            MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.templateFillWrong", locale,
                    new Object[]{
                            ResourceUtil.getMessage("com.syberel.app.network.TestCase"),
                            testCasetData.getRowNum(),
                            ResourceUtil.getMessage("com.syberel.app.network.getsrcdevicefail")
                    });
            LOGGER.error("import testcase error! srcDeviceParams is empty!");
            return new ArrayList<Map<String, Object>>();
        }if(dataMap.get("srcDeviceName") == null){
            LOGGER.error("import testcase error! srcDeviceName is null!");
            return new ArrayList<Map<String, Object>>();
        }
        return srcDeviceParams;
    }

    /**
     * 下拉探针与接口查询接口
     *
     * @return 所有在线的ICMP探针列表
     */
    private static List<Map<String, Object>> queryProbeAndIF() {
        Page page = new Page();
        page.setCurPageIndex(1);
        // Uses a single page with Integer.MAX_VALUE records so that every online probe comes back
        // in one query.
        page.setRecNumPerPage(Integer.MAX_VALUE);
        Map<String, String> map = new HashMap<String, String>(0);
        map.put("probeClass", "NEU200");
        page.setQryParaMap(map);
        return TemplateImportAndExportUtils.queryOnlineProbeAndInterface(page);
    }

    /**
     *
     * 加入到参数中去
     * @param srcDeviceParams 源设备参数
     * @param srcDeviceName 名称
     * @param srcDeviceIfName 接口
     * @param probeAndIFvo 探针
     */
    private static void srcDeviceParamsAdd(List<Map<String, Object>> srcDeviceParams, String srcDeviceName,
                                           String srcDeviceIfName, List<Map<String, Object>> probeAndIFvo) {
        for (Map<String, Object> probeAndIFMap : probeAndIFvo) {
            // containsValue compares against every value of the entry, whatever its key. An entry
            // matches if any of its fields equals the name and any equals the interface. Every
            // matching entry is kept, so several probes can be returned.
            if (probeAndIFMap.containsValue(srcDeviceName) && probeAndIFMap.containsValue(srcDeviceIfName)) {
                srcDeviceParams.add(probeAndIFMap);
            }
        }
    }

    private static boolean validSrcDeviceParams(Map<String, Object> dataMap, List<Map<String, Object>> srcDeviceParams,
                                                String srcDeviceName){
        return !validGetMapIsNull(dataMap, "srcDeviceName") && CollectionUtils.isEmpty(srcDeviceParams);
    }

    private static boolean validGetMapIsNull(Map<String, Object> map, String key){
        return null == map.get(key);
    }
}
