package com.syberel.app.network.template.service.process;

import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.network.template.targetdev.process.TargetDevProcess;

import java.util.Locale;
import java.util.Map;

/**
 * 业务处理
 */
public abstract class BusinessProcessor extends TargetDevProcess
{
    /**
     * 校验数据合法性
     *
     * @param importData    模板行数据
     * @param servicInfoMap 业务信息
     * @param testVo        测试任务
     * @param uiErrors      模板校验信息
     * @param locale        语言
     */
    public abstract boolean validateServiceInfos(ImportData importData,
            Map<String, Map<String, Object>> servicInfoMap,
            TestVo testVo,
            UIErrors uiErrors,
            Locale locale);

    /**
     * 校验数据参数的合法性
     *
     * @param importData 模板行数据
     * @param uiErrors   模板校验信息
     * @param locale     语言
     */
    public abstract void validateParams(ImportData importData, UIErrors uiErrors, Locale locale);

    /**
     * 生成源端站点信息
     *
     * @param tv      测试任务
     * @param dataMap map
     */
    public abstract void genSourceInfo(TestVo tv, Map<String, Object> dataMap);

    /**
     * 生成testExt
     *
     * @param dataMap      源数据
     * @param testParamMap 测试参数
     * @return map
     */
    public abstract Map<String, String> genTestExt(Map<String, Object> dataMap, Map<String, String> testParamMap);
    
    /**
     * Declared without a return value, so a subclass can pass results back only by changing
     * servicInfoMap or its own state. It takes the same map shape as validateServiceInfos: an
     * outer key mapping to a map of field values.
     */
    public abstract void serviceSpecialProcess(Map<String, Map<String, Object>> servicInfoMap);    
    
}
