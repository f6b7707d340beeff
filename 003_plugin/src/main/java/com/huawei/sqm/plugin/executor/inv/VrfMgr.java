/*
 * Looks up VPN details for a caller-given set of node-and-VRF keys by scanning the partitioned VRF
 * inventory CSV files through HdfsReader. getOndemand hands the reader a parameter object whose
 * stream function feeds each CSV row to parse, which adds entries to a ConcurrentHashMap supplied
 * by ConcurrentHashMap::new. The same key set goes both to the reader and into parse, so rows
 * outside it are dropped.
 */
package com.huawei.sqm.plugin.executor.inv;

import static org.apache.commons.lang3.StringUtils.isEmpty;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.val;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VrfMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(VrfMgr.class.getName());

    /**
     * A row needs at least eight columns so that index 7, the highest one read, exists.
     */
    private static final int COL_COUNTS = 8;

    private static final int COL_INDEX_ID = 0;

    private static final int COL_INDEX_VRF = 4;

    private static final int COL_INDEX_NODE_ID = 5;

    private static final int COL_INDEX_L3VPN_NAME = 6;

    private static final int COL_INDEX_L3VPN_SERVICE_ID = 7;

    private VrfMgr() {
        // nothing
    }

    public static Map<VrfKey, VpnInfo> getOndemand(
            final Map<String, String> hadoopConf, final int partitionNumber, final Set<VrfKey> keys) {
        try {
            return HdfsReader.INSTANCE
                    .readOnDemand(HdfsParam.<ConcurrentHashMap<VrfKey, VpnInfo>>builder()
                            .hadoopConf(hadoopConf)
                            .partitionNumber(partitionNumber)
                            .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_VRF/number_partition")
                            .fileName(".*.csv")
                            .solt("readOnDemand")
                            .readStreamFun(inputStream ->
                                    ReadCSVFun.<ConcurrentHashMap<VrfKey, VpnInfo>>read(
                                            inputStream,
                                            ConcurrentHashMap::new,
                                            (map, cols) -> VrfMgr.parse(map, cols, keys)))
                            .build(),
                            keys);
        } catch (IOException e) {
            // The reader's IOException is turned into an unchecked exception whose message names
            // the folder.
            throw new IllegalStateException(MessageFormat.format(
                    "read {0} error",
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_VRF/number_partition"));
        }
    }

    private static void parse(final Map<VrfKey, VpnInfo> map, final String[] cols, final Set<VrfKey> keys) {

        // Null or short rows are logged and skipped; rows with eight or more columns pass, and any
        // columns past index 7 are ignored.
        if (cols == null || cols.length < COL_COUNTS) {
            LOGGER.error(
                    "columns count doesn't match, cols.length: {}",
                    cols == null ? 0 : cols.length);
            return;
        }

        val nodeId = cols[COL_INDEX_NODE_ID];
        val vrf = cols[COL_INDEX_VRF];
        // A row without a node id or VRF cannot form a key, so it is skipped with a warning that
        // logs its id column.
        if (isEmpty(nodeId) || isEmpty(vrf)) {
            LOGGER.warn("id {}: nodeId or vrf is empty!", cols[COL_INDEX_ID]);
            return;
        }

        val vrfKey = new VrfKey(nodeId, vrf);
        // Rows whose key was not requested are dropped, so the map never holds more than
        // keys.size() entries.
        if (!keys.contains(vrfKey)) {
            return;
        }

        // putIfAbsent keeps the first row seen for a key, so a later row with the same node and
        // VRF does not replace it; VpnInfo takes the service id before the name.
        map.putIfAbsent(vrfKey, new VpnInfo(cols[COL_INDEX_L3VPN_SERVICE_ID], cols[COL_INDEX_L3VPN_NAME]));
    }
}
