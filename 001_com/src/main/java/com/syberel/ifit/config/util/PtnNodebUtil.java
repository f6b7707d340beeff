package com.syberel.ifit.config.util;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.util.NewModelInvUtil;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * this class is used for deal with nodeb flow monitor operations.
 */
public final class PtnNodebUtil {
    private PtnNodebUtil() {
    }

    /**
     * this function is used for writing operation logs.
     * @param context context
     * @param nodebFlowMonitors nodeb flow monitor to be configed
     */
    public static void writeOperLogs(HttpContext context, List<NodebFlowMonitorInfo> nodebFlowMonitors) {

        // 根据当前客户端locale获取Locale对象
        Locale locale = ResourceUtil.getRequestLocale();

        // 读取业务来源的配置项
        String sourceName = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", locale);
        // 读取回退配置项名称文件对应的国际化资源
        String operName = ResourceUtil.getMessage("com.syberel.app.idn5g.nodebFlowMonitorUndo", locale);

        // 读取操作详情对应的国际化资源
        String detail = ResourceUtil.getMessage("com.syberel.app.idn5g.ptnNodebFlowMonitorDoSuccessed", locale);

        // The resource texts are read once, before the loop, and reused for every entry.
        nodebFlowMonitors.forEach(nodebFlowMonitor -> {
            // The template is filled with the device name and an empty second argument.
            // Locale.ENGLISH fixes number formatting, while the text itself comes from the request
            // locale.
            String operLog = String.format(Locale.ENGLISH, detail,
                    nodebFlowMonitor.getDeviceName(), "");
            OperLogUtils.writeLog(context, true, operName, sourceName, operLog);
        });
    }

    /**
     * query interface number by node id.
     * @param nodeId node id
     * @return ifc number
     */
    public static int queryNodeIfcNumByNodeID(String nodeId) {
        String filter = NewModelInvUtil.buildPropertyFilter("Interface",
                "nodeId", Arrays.asList(nodeId));
        // Limits the count to Ethernet and sub-interfaces and ANDs in the nodeId filter built
        // above.
        filter = "( (Interface.ifctypename == \"ETHERNET_INTERFACE\"  || Interface.ifctypename == " +
                "\"SUB_INTERFACE\" ) && (" + filter + ") )";
        return (int) NewModelInvUtil.queryCount(Collections.singletonList("id"),
                "Interface", filter);
    }
}
