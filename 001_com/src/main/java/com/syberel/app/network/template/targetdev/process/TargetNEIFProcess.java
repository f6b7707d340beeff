/*
 * Target-end handling for network element interfaces that extends TargetDevProcess directly: it
 * pages NE interface inventory that has a show name. It also supplies a 3000-record page size and
 * the key and export attributes. Its genTargetInfo adds no target entries, so the inherited
 * reflector port check finds nothing to check unless the TestVo already holds entries.
 */
package com.syberel.app.network.template.targetdev.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.template.InventoryTemplateUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 目的端网元接口处理类
 * 
 */
public class TargetNEIFProcess extends TargetDevProcess {
    /**
     * 属性列表
     */
    private static final String[] KEY_ATTR = {"targetDevName", "targetIFShowName"};
    /**
     * 导出属性列表
     */
    private static final String[] EXPORT_ATTRIBUTES = {"devName", "showName"};

    /**
     * 单页最大展示数
     */
    private static final int RECNUMPERPAGE = 3000;

    @Override
    public int getRecNumPerPage() {
        return RECNUMPERPAGE;
    }
    
    @Override
    protected String[] getKeyAttr() {
        // Array clone gives the caller its own copy of the static array.
        return KEY_ATTR.clone();
    }
    
    @Override
    public String queryDeviceFromInv(final int pageNumber, final int sizePerPage) throws ServiceException {
        final Map<String, Object> filterMap = new HashMap<String, Object>(16);
        // Only the showName field is given the ISNOTNULL filter value.
        filterMap.put("showName", "ISNOTNULL");
        return InventoryTemplateUtils.queryInventories("queryNEIF", filterMap,// 过滤条件
                pageNumber, sizePerPage, "devID");
    }
    
    @Override
    public boolean validate(final ImportData importData, final Map<String, Map<String, Object>> targetDevList,
            final TestVo testVo, final UIErrors uiErrors, final Locale locale) {
        // The base checks add errors to uiErrors. This override returns whether they found errors.
        super.validate(importData, targetDevList, testVo, uiErrors, locale);
        // The result comes from uiErrors, so a PTN port error (base returns false) and a reflector
        // port error (base returns true) both give true. A missing source device type gives false
        // unless uiErrors already held errors.
        return uiErrors.isHaveError();
    }
    
    @Override
    public void genTargetInfo(final TestVo testVo, final Map<String, Object> devMap) {
        // The TestVo is left as it is, so its target entries stay as the caller set them.
        return;
    }
    
    @Override
    protected String[] getExportAttributes() {
        return EXPORT_ATTRIBUTES.clone();
    }
    
}
