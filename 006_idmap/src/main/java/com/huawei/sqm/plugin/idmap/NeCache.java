/*
 * Same loading scheme as IfCache, applied to the node inventory folder. Each CSV row with at least
 * 16 fields maps its column 11, the fdn, to its column 0 id, giving PartitionMapper the ne
 * native-to-longjing lookup. Shorter rows are logged and dropped, and an empty map is returned
 * when the read yields nothing.
 */
package com.huawei.sqm.plugin.idmap;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cache of ne
 */
public final class NeCache {
    public static final String INV_FOLDER = "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition";
    private static final Logger LOGGER = LoggerFactory.getLogger(NeCache.class);
    /**
     * Initial map capacity only; more entries can still be added.
     */
    private static final int MAX_SIZE = 10_000;
    /**
     * Stricter than FDN_INDEX needs: a row with 12 to 15 fields holds column 11 yet is still
     * skipped.
     */
    private static final int DEV_COL_LEN = 16;
    private static final int ID_INDEX = 0;
    private static final int FDN_INDEX = 11;

    private NeCache() {

    }

    /**
     * @param hadoopConf hadoop configuration
     * @param partitionNumber partition number to read
     * @return fdn to longjing id
     * @throws IOException when reading fails
     */
    public static Map<String, String> getNativeLJIdMap(final Map<String, String> hadoopConf,
                                                       int partitionNumber) throws IOException {
        // The solt tag and file pattern match those in IfCache; only the folder, capacity and
        // parser differ.
        return HdfsReader.INSTANCE.read(HdfsParam.builder().folder(INV_FOLDER)
                .fileName(".*.csv")
                .hadoopConf(hadoopConf).partitionNumber(partitionNumber)
                .solt("getNativeLJIdMap")
                .readStreamFun((InputStream inputStream) ->
                        ReadCSVFun.read(inputStream,
                                () -> new ConcurrentHashMap<String, String>(MAX_SIZE),
                                (map, cols) -> parseNativeAndLJId(map, cols)))
                .build()).orElse(Collections.emptyMap());
    }

    private static void parseNativeAndLJId(Map<String, String> map, String[] cols) {
        if (cols.length < DEV_COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, DEV_COL_LEN);
            return;
        }
        // On a repeated fdn the row put last wins.
        map.put(cols[FDN_INDEX], cols[ID_INDEX]);
    }
}
