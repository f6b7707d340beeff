/*
 * Base for the advanced-parameter checks on one imported template row. validate records field
 * errors into the UIErrors it is given and returns that object's error flag. generateTestExt turns
 * the row's data map into string parameters. Subclasses call this validate first and then add
 * their own checks to the same UIErrors.
 */
package com.syberel.app.network.template.advancedparam.process;

import static com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils.fillUIErrors;

import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.validate.UIErrors;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 高级参数通用校验
 *
 */
public abstract class AdvancedParaProcess {
    /**
     * DSCP取值范围
     */
    public static final List<String> DSCP_LIST = Collections.unmodifiableList(Arrays
            .asList("0", "10", "12", "14", "18", "20", "22", "26", "28", "30", "34", "36", "38", "46", "8", "16", "24",
                    "32", "40", "48", "56"));

    /**
     * 0表示随机源端口
     */
    public static final int RANDOM_SRC_PORT = 0;

    /**
     * 国际化路径
     */
    protected static final String MSG_KEY = "com.syberel.app.network.template";

    /**
     * 通用校验
     *
     * @param importData 导入参数
     * @param errors 错误信息
     * @param locale 国际化
     * @return 有错误编号返回true，反之返回false
     */
    public boolean validate(ImportData importData, UIErrors errors, Locale locale) {
        Map<String, Object> dataMap = importData.getDataMap();
        int rowNum = importData.getRowNum();
        // Only a missing key or a null value fails here; an empty string name passes.
        if (null == dataMap.get("paramTempName")) {
            fillUIErrors(new UIErrorParams("twampTest.paramTemplateName", "twampTest.paramTemplateNotNull", MSG_KEY,
                    locale, rowNum), errors);
        }

        // The result is read from errors rather than from this method's own check, so overriding
        // methods can ignore it and read errors again after their own checks.
        return errors.isHaveError();
    }

    /**
     * 生成下发参数
     *
     * @param dataMap 提交参数信息
     * @return test_ext
     */
    public abstract Map<String, String> generateTestExt(Map<String, Object> dataMap);

}
