/*
 * Reads the SRTP tunnel-path inventory CSV files from a fixed HDFS folder into a map from tunnel
 * id to path id. The Hadoop configuration and partition count come from the DriverContext. When
 * the reader yields nothing, an empty map is returned, and an IOException becomes an
 * IllegalStateException naming the folder.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;
import com.huawei.sqm.plugin.DriverContext;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 读取 Srtp 隧道路径清单
 */
public final class SrtpTunnelPathMgr {

    /**
     * A row needs at least six columns to be accepted, though only columns 0 and 4 are read.
     */
    private static final int TUNNEL_PATH_COL_LEN = 6;

    private static final int ID_INDEX = 0;

    private static final int TUNNEL_ID_INDEX = 4;

    private static final int MAX_SIZE = 10000;

    private SrtpTunnelPathMgr(){}

    /**
     * 隧道路径清单（tunnelId -> pathId）
     *
     * @return 隧道路径清单的 map
     */
    public static Map<String, String> get(DriverContext driverContext) {
        try {
            return HdfsReader.INSTANCE.read(HdfsParam.<String, String, ConcurrentHashMap<String, String>>builder()
                            .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNELPATH/number_partition")
                            .fileName(".*.csv")
                            .hadoopConf(driverContext.getHadoopConf())
                            .partitionNumber(driverContext.getSrtpTunnelPathPartitionNumber())
                            .readStreamFun(inputStream -> ReadCSVFun.read(inputStream,
                                    () -> new ConcurrentHashMap<>(MAX_SIZE),
                                    SrtpTunnelPathMgr::parse))
                            .build())
                    .orElseGet(() -> new ConcurrentHashMap<>(MAX_SIZE));
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error",
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNELPATH/number_partition"));
        }
    }

    /**
     * 解析行，拼装 tunnelId -> pathId
     *
     * @param map 结果集
     * @param cols 当前行
     */
    private static void parse(Map<String, String> map, String[] cols) {
        if (cols.length < TUNNEL_PATH_COL_LEN || cols[TUNNEL_ID_INDEX] == null
                || cols[ID_INDEX] == null) {
            return;
        }

        map.put(cols[TUNNEL_ID_INDEX], cols[ID_INDEX]);
    }

}
