/*
 * Imports links from probe interfaces to IPInterface records. process gathers the IPInterface
 * records named by the rows as destination ends, existing links keyed by dsrcResID, and every
 * probe interface as a source end. It then passes these to processAddOper, which validates, adds
 * and logs each row. qryAllProbeIfs joins each probe interface to its probe through devID, so each
 * source key reads interfaceName_probeName.
 */
package com.syberel.app.topo.template.inprocessormgr;

import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.DEV_ID;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.DEV_NAME;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.RES_PROBE;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.RES_PROBE_INF;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.SHOW_NAME;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.UNDER_LINE;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.UUID;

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
 * 内部文件处理器: 处理探针接口和非探针接口之间的链路
 *
 */
@Component("ProbeLink")
public class ProbeLinkInProcessor implements InProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProbeLinkInProcessor.class);

    /**
     * @param importDatas 导入数据列表
     * @param context     上下文信息
     */
    @Override
    public void process(List<ImportData> importDatas, HttpContext context) {

        // Row source keys are looked up in probeIfs and destination keys in invs. linksFromDB
        // comes from qrySqmLinksFromDb, so duplicates are judged by dsrcResID. A failing row makes
        // processAddOper throw SqmException after the valid rows are added.
        LOGGER.warn("Start process ProbeLinkInProcessor");

        // 获取所有待导入数据的接口
        Map<String, Map<String, String>> invs = InProcessorUtil.qryAllIfs(importDatas);

        // 查询数据库中已有的所有链路数据
        Map<String, Map<String, String>> linksFromDB = InProcessorUtil.qrySqmLinksFromDb();

        // 获取所有探针接口数据
        Map<String, Map<String, String>> probeIfs = qryAllProbeIfs();

        // 过滤出异常数据，并记录错误次数和异常数据行
        // 解析文件成功的数据依次检查是否合法，解析其中的值，判断链路是否已存在，指向的接口是否存在，接口信息是否合法
        InProcessorUtil.processAddOper(importDatas, probeIfs, invs, linksFromDB, context);
    }

    /**
     * 获取所有探针接口的数据
     *
     * @return 包含接口id，name,设备id,devName的关系，key:showName_devName,value
     * 其中value是 uuid,devID,showName,devName
     */
    static Map<String, Map<String, String>> qryAllProbeIfs() {
        // interface
        List<Map<String, Object>> infFromDB =
                CommonInvUtils.getGPInv(RES_PROBE_INF, UUID + "," + SHOW_NAME
                        + "," + DEV_ID, null);

        // 查出接口所属探针,uuid和showName之间的关系
        List<Map<String, Object>> probeFromDB =
                CommonInvUtils.getGPInv(RES_PROBE, UUID + "," + SHOW_NAME, null);

        // Maps probe uuid to probe showName; each interface's devID is looked up here to name its
        // device.
        Map<String, String> probes = new HashMap<>();
        // Values are not defaulted as in qryAllIfs: a probe without uuid or showName makes
        // toString throw NullPointerException.
        Optional.ofNullable(probeFromDB).ifPresent(list -> list.forEach(probe -> probes.put(probe.get(UUID).toString(),
                probe.get(SHOW_NAME).toString())));

        Map<String, Map<String, String>> invs = new HashMap<>();
        // A null query result leaves the map empty; the 1000-record chunks are processed in order
        // and do not change the result.
        Optional.ofNullable(infFromDB).ifPresent(list -> {
            ListUtils.partition(list, 1000).forEach(sub -> {
                sub.forEach(ele -> {
                    Map<String, String> innerMap = new HashMap<>();
                    innerMap.put(UUID, ele.get(UUID).toString());
                    innerMap.put(DEV_ID, ele.get(DEV_ID).toString());
                    String showName = ele.get(SHOW_NAME).toString();
                    // devName is null when no probe has the interface's devID as its uuid.
                    String devName = probes.get(ele.get(DEV_ID).toString());
                    innerMap.put(SHOW_NAME, showName);
                    innerMap.put(DEV_NAME, devName);
                    // Keyed showName_devName like getSrcKey, so interface "eth0" on probe "P1"
                    // gives "eth0_P1"; a later duplicate key overwrites the earlier one.
                    invs.put(showName.concat(UNDER_LINE).concat(devName), innerMap);
                });
            });
        });
        return invs;
    }

}
