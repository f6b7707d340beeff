/*
 * Keeps, for one Spark partition, a map from VPN name to the earliest time id at which that VPN
 * was seen abnormal, and stores it in HDFS as Snappy-compressed JSON through HdfsStatus. The
 * constructor loads the file for the current task's partition. The two mutators edit the in-memory
 * map and mark it dirty, and saveIfChange writes the whole map back only after a mutator has run.
 * It must be built inside a running Spark task, because the file name uses the task's partition
 * id.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.agg;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.hdfs.HdfsStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.spark.TaskContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xerial.snappy.SnappyInputStream;
import org.xerial.snappy.SnappyOutputStream;

public class VpnStatusMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnStatusMgr.class);
    private static final String POSTFIX = ".snappy";
    private static final TypeReference<Map<String, Long>> TYPE_REFERENCE = new TypeReference<Map<String, Long>>() {
    };
    private final HdfsStatus hdfsStatus;
    private final String statusFileName;

    /**
     * Maps VPN name to its earliest abnormal time id; clearAbnormalTime removes the entry, so only
     * VPNs currently marked abnormal stay here.
     */
    private final Map<String, Long> vpnAbnormalTimes;
    /**
     * Set by either mutator and checked by saveIfChange to skip writes when nothing was touched.
     */
    private boolean change;

    public VpnStatusMgr(String statusDir, Map<String, String> hadoopConf) {
        try {
            this.hdfsStatus = HdfsStatus.getInstance(statusDir, hadoopConf);
            // Each partition has its own file, e.g. partition 3 uses ifit_vpn_3.snappy, so
            // partitions never share a status file.
            this.statusFileName = "ifit_vpn_" + TaskContext.getPartitionId() + POSTFIX;
            this.vpnAbnormalTimes = hdfsStatus.readStatusFromHdfs(statusFileName,
                inputStream -> {
                    try (SnappyInputStream snappyInputStream = new SnappyInputStream(inputStream)) {
                        // An unreadable or malformed stream falls back to an empty map below, and
                        // an empty Optional (no stored status) also yields an empty HashMap.
                        return Utils.fromJson(snappyInputStream, TYPE_REFERENCE);
                    } catch (IOException e) {
                        LOGGER.warn("read status error,use empty");
                        return new HashMap<String, Long>();
                    }
                }
            ).orElseGet(HashMap::new);
        } catch (IOException e) {
            throw new IllegalStateException("read vpn status error");
        }
    }

    public long getOrCacheEarliestAbnormalTime(String vpnName, long thisTimeId) {
        change = true;
        // Returns the stored time if present, otherwise stores and returns thisTimeId; e.g. calls
        // with 100 and then 160 both return 100 until the VPN is cleared. The flag is set even
        // when nothing new is stored.
        return vpnAbnormalTimes.computeIfAbsent(vpnName, s -> thisTimeId);
    }

    public void clearAbnormalTime(String vpnName) {
        change = true;
        vpnAbnormalTimes.remove(vpnName);
    }

    public void saveIfChange() {
        if (!change) {
            return;
        }
        try {
            long start = System.currentTimeMillis();
            // Serializes the whole map, not a delta; an IOException inside the writer is rethrown
            // unchecked, so a failed write reaches the caller.
            this.hdfsStatus.writeStatusToHdfs(statusFileName,
                outputStream -> {
                    try (SnappyOutputStream snappyOutputStream = new SnappyOutputStream(outputStream)) {
                        Utils.writeJson(snappyOutputStream, vpnAbnormalTimes);
                    } catch (IOException e) {
                        LOGGER.warn("saveIfChange status error");
                        throw new IllegalStateException("write vpn status error", e);
                    }
                }
            );
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("saveIfChange status cost:{}", System.currentTimeMillis() - start);
            }
        } catch (IOException e) {
            throw new IllegalStateException("write vpn status error");
        }
    }
}
