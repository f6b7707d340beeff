/*
 * Rewrites old-format analysis flow IDs of static flow monitor interfaces once, in the background,
 * at startup. upgrade hands a single loop to a one-thread executor. The loop calls doUpgrade,
 * retries every minute while a database transaction cannot be created, and stops after any other
 * outcome. doUpgrade loads the interfaces still on old flow IDs and maps their interface RSS UUIDs
 * to ifIndex values. It then builds new IDs, stores them and calls syncStaticFlow on the
 * syncToODAE bean. destroy stops the executor, which interrupts a pending retry wait.
 */
package com.syberel.ifit.config.pool.staticflow;

import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.config.pool.staticflow.model.AnlyFlowIdMaterial;
import com.syberel.ifit.config.util.DmInvUtil;
import com.syberel.ifit.config.util.GenAnlyFlowIdUtil;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;
import com.syberel.srv.ipran.service.impl.SyncToODAE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.CannotCreateTransactionException;

/**
 * 静态流升级
 *
 */
@Component
public class PtnStaticFlowMonitorUpgradeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnStaticFlowMonitorUpgradeService.class);

    /**
     * A single thread, so this component runs at most one upgrade loop at a time.
     */
    private final ExecutorService executorService = SQMExecutors.newFixedThreadPool(1,
            "PtnStaticFlowMonitorUpgradeService");

    @Autowired
    private StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    @PostConstruct
    private void upgrade() {
        // Submitting the work returns at once, so the startup callback does not block on the
        // upgrade.
        executorService.execute(() -> {
            while (true) {
                try {
                    doUpgrade();
                } catch (CannotCreateTransactionException e) {
                    LOGGER.error("jdbc error", e);
                    try {
                        TimeUnit.MINUTES.sleep(1);
                        continue;
                    } catch (InterruptedException ex) {
                        LOGGER.error("doUpgrade interrupt", e);
                        return;
                    }
                }
                return;
            }
        });
    }

    @PreDestroy
    private void destroy() {
        executorService.shutdownNow();
    }

    private void doUpgrade() {
        List<AnlyFlowIdMaterial> anlyFlowIdMaterials = staticFlowMonitorIfcDao.queryStaticFlowIdMaterialsWithOldFlow();
        // With no old flow IDs there is no database write and no sync.
        if (CollectionUtils.isEmpty(anlyFlowIdMaterials)) {
            LOGGER.warn("No old flowId, no need to upgrade.");
            return;
        }
        LOGGER.warn("Found old flowId,need to upgrade.");
        List<String> ifRssuuIds = anlyFlowIdMaterials.stream().map(AnlyFlowIdMaterial::getIfcRssuuId).collect(Collectors.toList());
        Map<String, String> ifMap = DmInvUtil.getRssuuId2IfIndexMap(ifRssuuIds);
        LOGGER.warn("QueryIfRssuuId2MainIfIndexMap ifMap {}.", ifMap.size());

        List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs = getStaticFlowMonitorIfcInfos(anlyFlowIdMaterials, ifMap);
        // The database is updated first, and the sync is called only after that returns.
        staticFlowMonitorIfcDao.updateStaticFlowMonitorIfcsFlowId(staticFlowMonitorIfcs);
        LOGGER.warn("Upgrade db flowId done");
        SyncToODAE syncToODAE = (SyncToODAE) SpringUtils.getBean("syncToODAE");
        syncToODAE.syncStaticFlow();
        LOGGER.warn("Upgrade hdfs flowId done");
    }

    private List<StaticFlowMonitorIfcInfo> getStaticFlowMonitorIfcInfos(
            List<AnlyFlowIdMaterial> anlyFlowIdMaterials, Map<String, String> ifMap) {
        List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs = new ArrayList<>();
        anlyFlowIdMaterials.forEach(material -> {
            // An interface whose RSS UUID maps to a blank or missing ifIndex is skipped and keeps
            // its old flow ID; this return ends only the current lambda call.
            String ifIndex = ifMap.get(material.getIfcRssuuId());
            if (StringUtils.isBlank(ifIndex)) {
                LOGGER.error("ignore upgrade flowId, due to not ifc {} found valid main ifIndex",
                        material.getIfcRssuuId());
                return;
            }
            // The ifIndex is stored on the material before generation because genFlowId receives
            // the whole material.
            material.setIfIndex(ifIndex);
            String newAnlyFlowId = genNewAnlyFlowId(material);

            // Only ifcId, nodeId, instanceId and the new flow ID are set on the update object.
            StaticFlowMonitorIfcInfo staticFlowMonitorIfcInfo = new StaticFlowMonitorIfcInfo();
            staticFlowMonitorIfcInfo.setIfcId(material.getIfcId());
            staticFlowMonitorIfcInfo.setNodeId(material.getNodeId());
            staticFlowMonitorIfcInfo.setInstanceId(material.getInstanceId());
            staticFlowMonitorIfcInfo.setAnlyFlowId(newAnlyFlowId);
            staticFlowMonitorIfcs.add(staticFlowMonitorIfcInfo);
        });
        return staticFlowMonitorIfcs;
    }

    private String genNewAnlyFlowId(AnlyFlowIdMaterial material) {
        return GenAnlyFlowIdUtil.genFlowId(material);
    }
}
