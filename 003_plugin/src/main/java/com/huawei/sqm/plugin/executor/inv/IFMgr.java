/*
 * Reads interface CSV files from HDFS and turns each accepted row into an IFIndex key (node id
 * plus numeric ifIndex) and an IFInfo value. getAll keeps every valid row, getOnDemandByIndex
 * keeps only rows whose key is in a requested set, and addDemandById fills in interfaces looked up
 * by id. Callers can use getOnDemandByIndex first and pass its result to addDemandById. All three
 * parse each row through valid, getIfIndex and getIfInfo. Read failures surface as
 * IllegalStateException naming the folder.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * interface manager
 */
public final class IFMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(IFMgr.class);

    /**
     * Zero-based CSV column positions; a row needs at least INTERFACE_COL_LEN columns and may
     * carry extra ones.
     */
    private static final int ID_INDEX = 0;
    /**
     * Initial capacity of the per-stream result maps, not a limit on how many rows are kept.
     */
    private static final int MAX_SIZE = 10000;
    private static final int NAME_INDEX = 7;
    private static final int IP_INDEX = 9;
    private static final int NODE_ID_INDEX = 10;
    private static final int NODE_NAME_INDEX = 12;
    private static final int IF_INDEX_INDEX = 14;
    private static final int RSS_INDEX_INDEX = 15;
    private static final int INTERFACE_COL_LEN = 17;

    private IFMgr() {
    }

    /**
     * 通过if index获取ipi接口信息
     *
     * @param hadoopConf      hadoop conf
     * @param partitionNumber partition
     * @param indexSet        需要查询的IF Index
     * @return ipi接口信息
     */
    public static Map<IFIndex, IFInfo> getOnDemandByIndex(
            Map<String, String> hadoopConf,
            int partitionNumber,
            Set<IFIndex> indexSet) {
        try {
            // The requested set is passed to both the row filter and readOnDemand itself.
            return HdfsReader.INSTANCE.readOnDemand(
                    HdfsParam.builder()
                            .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition")
                            .fileName(".*.csv")
                            .hadoopConf(hadoopConf)
                            .partitionNumber(partitionNumber)
                            .solt("getOnDemandByIndex")
                            .readStreamFun(inputStream -> ReadCSVFun.<ConcurrentHashMap<IFIndex, IFInfo>>read(
                                    inputStream, () -> new ConcurrentHashMap<>(MAX_SIZE),
                                    (map, cols) -> parseByIndexOnDemand(map, cols, indexSet))
                            )
                            .build(), indexSet
            );
        } catch (IOException e) {
            throw new IllegalStateException(
                    MessageFormat.format(
                            "read {0} error",
                            "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition")
            );
        }
    }

    private static void parseByIndexOnDemand(Map<IFIndex, IFInfo> map, String[] cols, Set<IFIndex> indexSet) {
        if (!valid(cols)) {
            return;
        }
        IFIndex ifIndex = getIfIndex(cols);
        // IFIndex equality ignores parent, so matching uses only node id and ifIndex.
        if (indexSet.contains(ifIndex)) {
            IFInfo ifInfo = getIfInfo(cols);
            map.put(ifIndex, ifInfo);
        }
    }

    /**
     * Returns an empty map when the reader produces no result; the IOException is rethrown as
     * IllegalStateException.
     */
    public static Map<IFIndex, IFInfo> getAll(Map<String, String> hadoopConf, int partitionNumber) {
        try {
            return HdfsReader.INSTANCE.read(
                    HdfsParam.builder()
                            .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition")
                            .fileName(".*.csv")
                            .hadoopConf(hadoopConf)
                            .partitionNumber(partitionNumber)
                            .solt("getAll")
                            .readStreamFun(inputStream -> ReadCSVFun.read(
                                    inputStream, () -> new ConcurrentHashMap<>(MAX_SIZE), IFMgr::parseByIndex)
                            )
                            .build()
            ).orElseGet(() -> new ConcurrentHashMap<>(MAX_SIZE));
        } catch (IOException e) {
            throw new IllegalStateException(
                    MessageFormat.format(
                            "read {0} error",
                            "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition")
            );
        }
    }

    private static void parseByIndex(Map<IFIndex, IFInfo> map, String[] cols) {
        if (!valid(cols)) {
            return;
        }
        IFIndex ifIndex = getIfIndex(cols);
        IFInfo ifInfo = getIfInfo(cols);
        map.put(ifIndex, ifInfo);
    }

    /**
     * Rows with fewer columns are logged and skipped; an empty ifIndex column also skips the row,
     * but a non-numeric one makes getIfIndex throw NumberFormatException.
     */
    private static boolean valid(String[] cols) {
        if (cols.length < INTERFACE_COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, INTERFACE_COL_LEN);
            return false;
        }
        String ifIndexStr = cols[IF_INDEX_INDEX];
        return !StringUtils.isEmpty(ifIndexStr);
    }

    private static IFIndex getIfIndex(String[] cols) {
        // Uses the node id column, not the row id, so the key matches IFInfo.noExist(neId, index).
        return new IFIndex(cols[NODE_ID_INDEX], Long.parseLong(cols[IF_INDEX_INDEX]));
    }

    /**
     * Composite names join with "/": node name NE-A and interface GE1 give NE-A/GE1, node id n1
     * and ifIndex 7 give n1/7.
     */
    private static IFInfo getIfInfo(String[] cols) {
        return new IFInfo()
                .setId(cols[ID_INDEX])
                .setName(cols[NAME_INDEX])
                .setIp(cols[IP_INDEX])
                .setRssUuid(cols[RSS_INDEX_INDEX])
                .setFullName(cols[NODE_NAME_INDEX] + "/" + cols[NAME_INDEX])
                .setFullIndex(cols[NODE_ID_INDEX] + "/" + cols[IF_INDEX_INDEX]);
    }

    /**
     * 根据Id匹配接口信息
     *
     * @param hadoopConf        hadoopConf
     * @param partitionNumber   partitionNumber
     * @param ifMapGroupByIndex 已经获取到的Index接口信息
     * @param idSet             通过ID想要查询的接口ID
     * @return 包含args中ifId的接口信息
     */
    public static Map<IFIndex, IFInfo> addDemandById(
            Map<String, String> hadoopConf,
            int partitionNumber,
            Map<IFIndex, IFInfo> ifMapGroupByIndex,
            Set<String> idSet) {
        // Removes ids already covered by getId from the caller's own set, so the set passed in is
        // changed.
        ifMapGroupByIndex.values().forEach(ifInfo -> idSet.remove(ifInfo.getId()));
        if (idSet.isEmpty()) {
            // Returns the same map instance when every id is already covered; otherwise a new map
            // is returned.
            return ifMapGroupByIndex;
        }
        try {
            Map<IFIndex, IFInfo> allDemand = new HashMap<>(idSet.size());
            allDemand.putAll(ifMapGroupByIndex);
            Map<String, Tuple2<IFIndex, IFInfo>> readByIfId = HdfsReader.INSTANCE.readOnDemand(
                    HdfsParam.builder()
                            .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition")
                            .fileName(".*.csv")
                            .hadoopConf(hadoopConf)
                            .partitionNumber(partitionNumber)
                            .solt("addDemandById")
                            .readStreamFun(inputStream -> ReadCSVFun.<ConcurrentHashMap<String, Tuple2<IFIndex, IFInfo>>>read(
                                    inputStream, () -> new ConcurrentHashMap<>(MAX_SIZE),
                                    (map, cols) -> parseById(map, cols, idSet))
                            )
                            .build()
                    , idSet);
            // Collectors.toMap throws IllegalStateException if two found ids share one IFIndex;
            // putAll overwrites earlier entries that have the same key.
            allDemand.putAll(readByIfId.values().stream().collect(Collectors.toMap(Tuple2::_1, Tuple2::_2)));
            return allDemand;
        } catch (IOException e) {
            throw new IllegalStateException(
                    MessageFormat.format(
                            "read {0} error",
                            "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition")
            );
        }
    }

    /**
     * Keys results by row id so the reader can match them against the requested id set.
     */
    private static void parseById(Map<String, Tuple2<IFIndex, IFInfo>> map, String[] cols, Set<String> idSet) {
        if (!valid(cols)) {
            return;
        }
        String id = cols[ID_INDEX];
        if (idSet.contains(id)) {
            IFIndex ifIndex = getIfIndex(cols);
            IFInfo ifInfo = getIfInfo(cols);
            map.put(id, new Tuple2<>(ifIndex, ifInfo));
        }
    }
}
