/*
 * Reads network element inventory from one partitioned node CSV folder in three ways.
 * getSuperLJIdByIPLJId maps requested values of column 12 to the row id. getOnDemand builds a Dev
 * for each requested row id. getAll builds a Dev for every row whose type resolves to NE. Each row
 * callback first drops rows shorter than sixteen columns through checkColsLen, then getDev and
 * getType turn the kept row into a Dev with its classified type. Every read failure becomes an
 * IllegalStateException naming the folder.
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

public final class NeMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(NeMgr.class);
    /**
     * Initial capacity of each per-stream map, not a limit on rows.
     */
    private static final int MAX_SIZE = 100_000;

    /**
     * Rows need at least this many columns, which covers the highest index read, 15.
     */
    private static final int DEV_COL_LEN = 16;

    private static final int ID_INDEX = 0;
    private static final int REGION_ID_INDEX = 2;
    private static final int REGION_NAME_INDEX = 6;
    /**
     * This column feeds both the classified type and the product name of a Dev.
     */
    private static final int TYPE_INDEX = 7;
    private static final int NAME_INDEX = 8;

    private static final int RSS_UUID_INDEX = 9;
    private static final int IP_INDEX = 10;
    private static final int FDN_INDEX = 11;
    private static final int IPLJID_INDEX = 12;

    private static final int DEVICE_SUB_TYPE_INDEX = 13;


    private static final int DETAIL_PRODUCT_VERSION_INDEX = 14;

    private static final int REAL_PRODUCT_VERSION_INDEX = 15;

    private NeMgr() {
    }



    /**
     * 根据IPLJId 获取网元超节点ID.
     *
     */
    public static Map<String, String> getSuperLJIdByIPLJId(
            Map<String, String> hadoopConf, int partitionNumber, Set<String> ids) {
        // Only rows whose column 12 value is in ids are kept, each mapped to the id in column 0 of
        // that row. When two rows share the value, the one put last wins.
        try {
            return HdfsReader.INSTANCE.readOnDemand(HdfsParam.<Map<String, String>>builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition")
                    .fileName(".*.csv")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(partitionNumber)
                    .solt("getSuperLJIdByIPLJId")
                    .readStreamFun(inputStream -> ReadCSVFun
                            .<ConcurrentHashMap<String, String>>read(inputStream,
                                    () -> new ConcurrentHashMap<>(MAX_SIZE),
                                    (gr, cols) -> parseSuperAndIPLJId(gr, cols, ids)))
                    .build(), ids);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format(
                    "read {0} error", "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition"));
        }
    }

    private static void parseSuperAndIPLJId(final Map<String, String> map, final String[] cols,
            final Set<String> ids) {
        if (!checkColsLen(cols)) {
            return;
        }
        String ipLJId = cols[IPLJID_INDEX];
        if (ids.contains(ipLJId)) {
            map.put(ipLJId, cols[ID_INDEX]);
        }
    }

    private static boolean checkColsLen(final String[] cols) {
        if (cols.length < DEV_COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, DEV_COL_LEN);
            return false;
        }
        return true;
    }

    public static Map<String, Dev> getOnDemand(
            Map<String, String> hadoopConf, int partitionNumber, Set<String> ids) {
        // Keys are row ids filtered by ids. A requested id with no row in the data gets no entry.
        try {
            return HdfsReader.INSTANCE.readOnDemand(HdfsParam.<Map<String, Dev>>builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition")
                    .fileName(".*.csv")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(partitionNumber)
                    .solt("getOnDemand")
                    .readStreamFun(inputStream -> ReadCSVFun
                            .<ConcurrentHashMap<String, Dev>>read(inputStream, () -> new ConcurrentHashMap<>(MAX_SIZE),
                                    (gr, cols) -> parseOnDemand(gr, cols, ids)))
                    .build(), ids);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format(
                    "read {0} error", "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition"));
        }
    }

    private static void parseOnDemand(final Map<String, Dev> map, final String[] cols,
            final Set<String> ids) {
        if (!checkColsLen(cols)) {
            return;
        }
        String id = cols[ID_INDEX];
        if (ids.contains(id)) {
            map.put(id, getDev(cols));
        }
    }

    private static Dev getDev(final String[] cols) {
        // The product name is the raw type column, while the type is its classified form from
        // getType.
        return new Dev()
                .setId(cols[ID_INDEX])
                .setName(cols[NAME_INDEX])
                .setRegionId(cols[REGION_ID_INDEX])
                .setRegionName(cols[REGION_NAME_INDEX])
                .setType(getType(cols[TYPE_INDEX]))
                .setRssUuid(cols[RSS_UUID_INDEX])
                .setProductName(cols[TYPE_INDEX])
                .setIp(cols[IP_INDEX])
                .setDeviceSubType(cols[DEVICE_SUB_TYPE_INDEX])
                .setDetailProductVersion(cols[DETAIL_PRODUCT_VERSION_INDEX])
                .setRealProductVersion(cols[REAL_PRODUCT_VERSION_INDEX])
                .setFdn(cols[FDN_INDEX]);
    }

    private static EnumDevType getType(String col) {
        // Null, empty and any unrecognised value all map to NE. Only EPC and BASE_STATION pick
        // another type, and BASE_STATION becomes NODEB.
        if (StringUtils.isEmpty(col)) {
            return EnumDevType.NE;
        }
        switch (col) {
            case "EPC":
                return EnumDevType.EPC;
            case "BASE_STATION":
                return EnumDevType.NODEB;
            default:
                return EnumDevType.NE;
        }
    }

    public static Map<String, Dev> getAll(Map<String, String> hadoopConf, int partitionNumber) {
        try {
            // Unlike the on-demand reads, this uses read, whose Optional result falls back to an
            // empty presized map when absent.
            return HdfsReader.INSTANCE.read(HdfsParam.<Map<String, Dev>>builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition")
                    .fileName(".*.csv")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(partitionNumber)
                    .solt("getAll")
                    .readStreamFun(inputStream -> ReadCSVFun.read(inputStream,
                            () -> new ConcurrentHashMap<>(MAX_SIZE),
                            NeMgr::parseAll))
                    .build())
                    .orElseGet(() -> new ConcurrentHashMap<>(MAX_SIZE));
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format(
                    "read {0} error", "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition"));
        }
    }

    private static void parseAll(final Map<String, Dev> devMap, final String[] cols) {
        if (!checkColsLen(cols)) {
            return;
        }
        // Keeps only rows classified NE, so EPC and BASE_STATION rows are left out of getAll.
        if (getType(cols[TYPE_INDEX]) != EnumDevType.NE) {
            return;
        }
        String id = cols[ID_INDEX];
        // A repeated id keeps the Dev from the row put last.
        devMap.put(id, getDev(cols));
    }

}
