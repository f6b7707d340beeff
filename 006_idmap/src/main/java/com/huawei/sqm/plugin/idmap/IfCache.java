/*
 * Loads the interface inventory CSV files from a fixed HDFS folder into a map from each row's fdn
 * column to its column 0 value, the longjing id that PartitionMapper writes into records. Rows too
 * short to hold the fdn column are logged and skipped, and an empty map is returned when the
 * reader yields nothing.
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
 * cache of interface
 * input file format like this
 * continent_1_id,country_1_id,country_1_code,province_1_id,city_1_id,mobile_country_code,mobile_network_code,e_nodeb_id,tac,local_cell_id,cell_id,bandwidth,physical_cell_id,eutran_band,eutran_band_width,data_time_flag,fdn,icep_display_name
 */
public final class IfCache {
    public static final String INV_FOLDER = "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition";
    private static final Logger LOGGER = LoggerFactory.getLogger(IfCache.class);
    /**
     * Initial capacity of each map built per read, not a limit on its size; further rows are still
     * added.
     */
    private static final int MAX_SIZE = 10_0000;
    /**
     * A row needs at least 17 fields so that index FDN_INDEX, 16, exists; for example a 16-field
     * row is skipped.
     */
    private static final int INTERFACE_COL_LEN = 17;
    private static final int ID_INDEX = 0;
    /**
     * column of the fdn, used as the interface native id
     */
    private static final int FDN_INDEX = 16;

    private IfCache() {

    }

    /**
     * key|value:fdn|longjingid
     */
    public static Map<String, String> getNativeLJIdMap(Map<String, String> hadoopConf,
                                                       int partitionNumber) throws IOException {
        // The folder and partitionNumber are passed to HdfsReader, and each file matching the
        // .*.csv pattern is parsed row by row into a ConcurrentHashMap through parseNativeAndLJId.
        return HdfsReader.INSTANCE.read(HdfsParam.builder().folder(INV_FOLDER)
                .fileName(".*.csv")
                .hadoopConf(hadoopConf).partitionNumber(partitionNumber)
                .solt("getNativeLJIdMap")
                .readStreamFun((InputStream inputStream) ->
                        ReadCSVFun.read(inputStream, () ->
                                        new ConcurrentHashMap<String,
                                                String>(MAX_SIZE),
                                (map, cols) -> parseNativeAndLJId(map, cols)))
                .build()).orElse(Collections.emptyMap());
    }

    private static void parseNativeAndLJId(Map<String, String> map, String[] cols) {
        if (cols.length < INTERFACE_COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, INTERFACE_COL_LEN);
            return;
        }
        // A repeated fdn keeps the id of whichever row is put last.
        map.put(cols[FDN_INDEX], cols[ID_INDEX]);
    }
}
