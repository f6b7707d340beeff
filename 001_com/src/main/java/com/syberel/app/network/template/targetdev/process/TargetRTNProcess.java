/*
 * Handles RTN target devices, taking its row validation from TargetXTNProcess. Inventory is
 * fetched page by page through a named query limited to UNI service-role records in the rtn
 * domain. Each validated device record becomes one target entry that also carries the interface
 * name. The port rule accepts 863 or 1025 through 65535 but not 862, and key and export column
 * lists are returned as copies.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.template.InventoryTemplateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * rtn的处理类
 */
public class TargetRTNProcess extends TargetXTNProcess {

    private static final int RECNUMPERPAGE = 3000;

    private static final String[] KEY_ATTR = {"targetDevName", "targetIFShowName"};

    /**
     * Exports only device and interface names, without the parent's ipAddress column.
     */
    private static final String[] EXPORT_ATTRIBUTES = {"devName", "showName"};

    @Override
    protected String queryDeviceFromInv(int curPage, int recNumPerPage) throws ServiceException {
        Map<String, Object> conditionMap = new HashMap<>(16);

        // These two conditions restrict the named query and are passed along with the paging
        // arguments.
        conditionMap.put("serviceRole", "UNI");
        conditionMap.put("domainType", "rtn");

        return InventoryTemplateUtils.queryInventories("queryInventories4Template/queryTwampDstRTN", conditionMap,
                curPage, recNumPerPage, "devID");

    }

    @Override
    public void genTargetInfo(TestVo twampTask, Map<String, Object> twampDev) {
        List<Map<String, String>> targetAdds = new ArrayList<>();
        Map<String, String> targetAddsMap = new HashMap<>();

        targetAddsMap.put("reflectorPort", String.valueOf(twampDev.get(TAR_PORT)));
        targetAddsMap.put("targetAddress", String.valueOf(twampDev.get(TAR_ADDRESS)));
        targetAddsMap.put("targetDeviceId", String.valueOf(twampDev.get("devID")));
        targetAddsMap.put("targetName", String.valueOf(twampDev.get("devName")));
        // RTN entries carry the interface showName, which the PTN99 entry does not.
        targetAddsMap.put("targetDeviceIfName", String.valueOf(twampDev.get("showName")));
        targetAddsMap.put("targetDeviceType", EnumTargetDeviceType.RTN.name());

        // ifIndex falls back to "0" when absent; this entry has no targetVpn key.
        String ifIndex = "0";
        if (null != twampDev.get("ifIndex")) {
            ifIndex = String.valueOf(twampDev.get("ifIndex"));
        }
        targetAddsMap.put("ifIndex", ifIndex);
        targetAddsMap.put(LOOP_CHECK, String.valueOf(twampDev.get(LOOP_CHECK)));

        targetAdds.add(targetAddsMap);
        twampTask.setTargetAdds(targetAdds);
    }

    @Override
    protected void fillTwampPortInvalid(Locale locale, int rowNum, UIErrors errors) {
        // Called by the parent validate when validateServerPort rejects the row's port.
        TemplateImportAndExportUtils.fillUIErrors(
                new UIErrorParams("com.syberel.app.network.TWAMPPort",
                        "template.target.twampport.error",
                        "com.syberel.app.network.TestCase", locale, rowNum), errors);
    }

    @Override
    boolean validateServerPort(Object port) {
        // For example "863" passes, "862" fails, "1025" passes and "65536" fails; null, empty or
        // non-numeric input returns false.
        if (null == port || StringUtils.isEmpty(port.toString())) {
            return false;
        }

        String twampPort = port.toString();
        try {
            int intPort = Integer.parseInt(twampPort);
            return INT_863 == intPort || MIN_REFLECT_PORT <= intPort && MAX_REFLECT_PORT >= intPort;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    @Override
    public int getRecNumPerPage() {
        return RECNUMPERPAGE;
    }

    @Override
    protected String[] getKeyAttr() {
        // Returns a copy so callers cannot change the shared constant array.
        return ArrayUtils.clone(KEY_ATTR);
    }

    @Override
    protected String[] getExportAttributes() {
        return ArrayUtils.clone(EXPORT_ATTRIBUTES);
    }

}
