/*
 * Imports links from a nodeb to an interface. Source keys are looked up among nodeb records keyed
 * by dsrcResID, destination keys among the IPInterface records the rows name, and duplicates
 * against links keyed by dsrcResID.
 */
package com.syberel.app.topo.template.inprocessormgr;

import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.RES_NODEB;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.fileprocess.ImportData;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 内部文件处理器,处理nodeb之间的映射
 *
 */
@Component("NodebLink")
public class NodebLinkInProcessor implements InProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodebLinkInProcessor.class);

    /**
     * With an empty source interface, a row's key is the bare device name, which must equal a
     * nodeb's dsrcResID.
     */
    @Override
    public void process(List<ImportData> importDatas, HttpContext context) {
        LOGGER.warn("Start process NodebLink");

        // 查询所有待导入的接口信息
        Map<String, Map<String, String>> invs = InProcessorUtil.qryAllIfs(importDatas);

        // 查询数据库中已有的所有链路数据
        Map<String, Map<String, String>> linksFromDB = InProcessorUtil.qrySqmLinksFromDb();

        // 查询数据库中已有的所有nodeb：key是dsrcResID，value是MAP
        Map<String, Map<String, String>> nodebsFromDB = InProcessorUtil.qrySqmResInvFromDb(RES_NODEB);

        // 过滤出异常数据，并记录错误次数和异常数据行
        // 解析文件成功的数据依次检查是否合法，比较其中的值，判断是否已存在，指向的nodeb和接口是否合法
        InProcessorUtil.processAddOper(importDatas, nodebsFromDB, invs, linksFromDB, context);
    }

}
