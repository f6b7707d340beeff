/*
 * Keeps, for one Spark partition, a map from VPN name to the first time id at which that VPN was
 * recorded as abnormal. The map is loaded from a Snappy-compressed JSON file in HDFS when the
 * object is built and written back by saveIfChange. The file name carries the task's partition id,
 * so each partition reads and writes its own file and should be built inside a task. Callers build
 * the object, call getOrCacheEarliestAbnormalTime or clearAbnormalTime per VPN, then call
 * saveIfChange to persist.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.hdfs.HdfsStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.spark.TaskContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xerial.snappy.SnappyInputStream;
import org.xerial.snappy.SnappyOutputStream;

/**
 * VPN层面的状态存储
 */
public class VpnStatusMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnStatusMgr.class);

    private static final String POSTFIX = ".snappy";

    /**
     * Lets Jackson rebuild the generic Map<String, Long> type that erasure would otherwise lose.
     */
    private static final TypeReference<Map<String, Long>> TYPE_REFERENCE = new TypeReference<Map<String, Long>>() {
    };

    private final HdfsStatus hdfsStatus;

    private final String statusFileName;

    private final Map<String, Long> vpnAbnormalTimes;

    /**
     * Set by every get or clear call, even when the map ends up the same; nothing in this class
     * sets it back to false.
     */
    private boolean change;

    public VpnStatusMgr(String applicationName, Map<String, String> hadoopConf) throws IOException {
        this.hdfsStatus = HdfsStatus.getInstance(applicationName, hadoopConf);

        // With partition id 3 the file is "ifit_vpn_3.snappy".
        this.statusFileName = "ifit_vpn_" + TaskContext.getPartitionId() + POSTFIX;
        // An unreadable or malformed file yields an empty map inside the lambda, and an absent
        // result yields one through orElse. Either way the manager starts with no recorded times
        // instead of failing.
        this.vpnAbnormalTimes = hdfsStatus.readStatusFromHdfs(statusFileName, inputStream -> {
            try (SnappyInputStream stream = new SnappyInputStream(inputStream)) {
                return Utils.fromJson(stream, TYPE_REFERENCE);
            } catch (IOException | IllegalArgumentException e) {
                // 读取异常时，采用空的状态信息
                LOGGER.warn("read status error,use empty", e);
                return new HashMap<String, Long>();
            }
        }).orElse(new HashMap<>());
    }

    /**
     * An empty or null name returns 0 and leaves the map untouched. Otherwise the first time id
     * stored for the VPN is kept and returned. For example, calls with 100 and then 160 both
     * return 100 until clearAbnormalTime removes the entry.
     */
    public long getOrCacheEarliestAbnormalTime(String vpn, long timeId) {
        if (StringUtils.isEmpty(vpn)) {
            LOGGER.warn("VPN name is null, so do not cache VPN abnormal time.");
            return 0L;
        }
        change = true;
        return vpnAbnormalTimes.computeIfAbsent(vpn, key -> timeId);
    }

    /**
     * After removal, the next getOrCacheEarliestAbnormalTime call for this VPN stores and returns
     * its own time id as a fresh start.
     */
    public void clearAbnormalTime(String vpn) {
        change = true;
        vpnAbnormalTimes.remove(vpn);
    }

    public void saveIfChange() throws IOException {
        LOGGER.warn("Start to save vpn status.");
        // Skips the HDFS write when no get or clear has run since construction; the log line above
        // is still written either way.
        if (!change) {
            return;
        }
        long startTime = System.currentTimeMillis();
        hdfsStatus.writeStatusToHdfs(statusFileName, outputStream -> {
            try (SnappyOutputStream stream = new SnappyOutputStream(outputStream)) {
                Utils.writeJson(stream, vpnAbnormalTimes);
            } catch (IOException e) {
                // A write error is rethrown, so the truncated file does not replace the saved one.
                LOGGER.warn("saveIfChange status error", e);
                throw new IllegalStateException("write vpn status error", e);
            }
        });

        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("saveIfChange status cost:{}", System.currentTimeMillis() - startTime);
        }
    }
}
