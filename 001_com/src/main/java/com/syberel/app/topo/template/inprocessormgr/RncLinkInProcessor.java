/*
 * Handles imported RNC link rows by collecting three lookups and passing them, with the import
 * data and request context, to the shared add routine in InProcessorUtil. The lookups are
 * interface records taken from the import data, links already stored in the database, and every
 * RNC interface in inventory. qryAllRncIfs builds that last lookup, keyed by showName and rncName.
 */
package com.syberel.app.topo.template.inprocessormgr;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.util.CommonInvUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 输入处理mgr
 */
@Component("RncLink")
public class RncLinkInProcessor implements InProcessor {

    /**
     * 日志op
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RncLinkInProcessor.class);

    /**
     *  处理方法
     *
     * @param importDatas 导入数据
     * @param context 请求上下文
     */
    @Override
    public void process(List<ImportData> importDatas, HttpContext context) {
        LOGGER.warn("Start process RncLinkInProcessor");
        // All three lookups are built before processAddOper runs, so the add step can match each
        // imported row against existing links and known interfaces.
        Map<String, Map<String, String>> invs = InProcessorUtil.qryAllIfs(importDatas);
        Map<String, Map<String, String>> linksFromDB = InProcessorUtil.qrySqmLinksFromDb();
        Map<String, Map<String, String>> nodes = qryAllRncIfs();
        InProcessorUtil.processAddOper(importDatas, nodes, invs, linksFromDB, context);
    }

    /**
     *  查询全部RNC接口(key 为 showName_rncName)
     *
     * @return {@link Map}<{@link String}, {@link Map}<{@link String}, {@link String}>>
     */
    static Map<String, Map<String, String>> qryAllRncIfs() {
        // 根据设备类型名称查询库
        List<Map<String, Object>> invsFromDB = CommonInvUtils.getGPInv("RNCInterface", "uuid,showName,rncId,rncName", null);
        Map<String, Map<String, String>> invs = new HashMap<>();
        // 处理下批量查询库的数据
        Optional.ofNullable(invsFromDB).ifPresent(lst -> ListUtils.partition(lst, 1000).forEach(sub -> {
            sub.forEach(ele -> {
                // inner map 保存uuid/设备ID和名称
                Map<String, String> innerMap = new HashMap<>();
                // Each row is expected to carry uuid, rncId, showName and rncName, because
                // toString is called on each value.
                innerMap.put("uuid", ele.get("uuid").toString());
                innerMap.put("devID", ele.get("rncId").toString());
                String showName = ele.get("showName").toString();
                String devName = ele.get("rncName").toString();
                innerMap.put("devName", devName);
                innerMap.put("showName", showName);
                // The key joins showName and rncName with an underscore, so showName "IF1" and
                // rncName "RNC7" give "IF1_RNC7". A later row with the same pair replaces the
                // earlier one.
                invs.put(showName.concat("_").concat(devName), innerMap);
            });
        }));
        return invs;
    }


}
