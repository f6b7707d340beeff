/*
 * Imports links between two interfaces. Both ends are resolved against the same IPInterface
 * records named by the rows, and duplicates are checked against every IPLink and IGPLink keyed by
 * endpoint names. The rows then go to processAddOper.
 */
package com.syberel.app.topo.template.inprocessormgr;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.fileprocess.ImportData;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 内部文件处理器:处理网元接口之间的链路
 *
 */
@Component("NeLink")
public class NeLinkInProcessor implements InProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(NeLinkInProcessor.class);

    /**
     * Any failing row makes processAddOper throw SqmException after the valid rows are added.
     */
    @Override
    public void process(List<ImportData> importDatas, HttpContext context) {
        LOGGER.warn("Start process NeLink");

        // 查询所有待导入的接口信息,源端和目的端接口使用同一份数据
        Map<String, Map<String, String>> invs = InProcessorUtil.qryAllIfs(importDatas);

        // 查询数据库中已有的所有链路数据
        Map<String, Map<String, String>> linksFromDB = InProcessorUtil.qryAllLinksFromDb();

        // 过滤出异常数据，并记录错误次数和异常数据行
        // 解析文件成功的数据依次检查是否合法，解析其中的值，判断链路是否已存在，指向的接口是否存在，接口信息是否合法
        InProcessorUtil.processAddOper(importDatas, invs, invs, linksFromDB, context);
    }
}
