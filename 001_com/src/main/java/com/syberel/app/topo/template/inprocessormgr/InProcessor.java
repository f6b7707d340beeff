package com.syberel.app.topo.template.inprocessormgr;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.fileprocess.ImportData;

import java.util.List;

/**
 * 模板导入处理接口
 */
public interface InProcessor {

    /**
     * 处理模板
     *
     * @param importDatas
     *            Excel中读取的数据
     * @param requestEntity
     *            请求上下文
     */
    void process(List<ImportData> importDatas, HttpContext requestEntity);
}
