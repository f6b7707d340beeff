/*
 * Looks up the tunnel id for a set of requested interface indexes by scanning a partitioned
 * inventory CSV. getOnDemandByIndex passes each row to parseByIndex. parseByIndex uses valid to
 * skip short rows and rows without a usable index, then builds the key from the source NE id and
 * the parsed index. It stores the tunnel id only for keys in the request.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MplsTunnelMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(MplsTunnelMgr.class);
    /**
     * Rows need at least this many columns; extra columns are ignored.
     */
    private static final int COL_LEN = 8;
    private static final int SRC_NE_ID_INDEX = 1;
    private static final int TUNNEL_ID_INDEX = 5;

    private static final int IF_INDEX_INDEX = 7;

    private static final int DEFAULT_SIZE = 10_000;

    /**
     * The literal string of two double-quote characters, treated the same as an empty interface
     * index.
     */
    private static final String EMPTY_STR = "\"\"";

    private MplsTunnelMgr() {

    }

    public static Map<IFIndex, String> getOnDemandByIndex(
            Map<String, String> hadoopConf, int partitionNumber, Set<IFIndex> indexSet) {
        LOGGER.warn("Get tunnel Inv, demand size {}", indexSet.size());
        try {
            // Each stream's rows go into a ConcurrentHashMap presized to DEFAULT_SIZE. A read
            // failure becomes IllegalStateException naming the folder.
            return HdfsReader.INSTANCE.readOnDemand(HdfsParam.<Map<IFIndex, String>>builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_5009/default")
                    .fileName(".*.csv")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(partitionNumber)
                    .solt("getOnDemandByTunnelIfIndex")
                    .readStreamFun(inputStream -> ReadCSVFun.<ConcurrentHashMap<IFIndex, String>>read(
                            inputStream, () -> new ConcurrentHashMap<>(DEFAULT_SIZE),
                            (gr, cols) -> parseByIndex(gr, cols, indexSet)))
                    .build(), indexSet);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format(
                    "read {0} error", "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_5009/default"));
        }
    }

    private static void parseByIndex(
            Map<IFIndex, String> map, String[] cols, Set<IFIndex> indexSet) {
        // valid must run first, so that parseLong in getIfIndex never sees an empty value or the
        // quoted empty literal.
        if (!valid(cols)) {
            return;
        }
        IFIndex ifIndex = getIfIndex(cols);
        // Rows whose key was not requested, or whose tunnel column is null, are dropped. A later
        // row with the same key replaces the earlier tunnel id.
        if (indexSet.contains(ifIndex) && cols[TUNNEL_ID_INDEX] != null) {
            map.put(ifIndex, cols[TUNNEL_ID_INDEX]);
        }
    }

    private static boolean valid(final String[] cols) {
        if (cols.length < COL_LEN) {
            LOGGER.warn("tunnel cols.len {} < {}", cols.length, COL_LEN);
            return false;
        }
        // Example: a 9-column row whose index column is 42 passes. A 7-column row fails, and so
        // does an empty index or the two-quote literal.
        return checkTnlIfIndex(cols[IF_INDEX_INDEX]);
    }

    private static IFIndex getIfIndex(final String[] cols) {
        // The index column becomes the numeric half of the key, so 00042 and 42 both give 42.
        return new IFIndex(cols[SRC_NE_ID_INDEX], Long.parseLong(cols[IF_INDEX_INDEX]));
    }

    private static boolean checkTnlIfIndex(String tnlIfIndex) {
        return StringUtils.isNotEmpty(tnlIfIndex) &&
                !EMPTY_STR.equals(tnlIfIndex);
    }
}
