package com.huawei.sqm.plugin.idmap;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cache of the native ids monitored by super monitor, taken from the first csv column
 */
public final class SuperMonitorInsCache {
    /**
     * Initial capacity of the map (100,000 entries). It is not a limit.
     */
    private static final int MAX_SIZE = 10_0000;

    private SuperMonitorInsCache() {

    }

    /**
     * get nativeId
     *
     * @param hadoopConf      hadoopConf
     * @param invfolder       invfolder
     * @param partitionNumber partitionNumber
     * @return set of nativeid
     * @throws IOException when reading fails
     */
    public static Set<String> getNativeIds(Map<String, String> hadoopConf, String invfolder,
                                           int partitionNumber) throws IOException {
        // ReadCSVFun fills a map, so a Boolean map stands in for a set. Its values are never read.
        Map<String, Boolean> map = HdfsReader.INSTANCE.read(HdfsParam.builder().folder(invfolder)
                .fileName(".*.csv").hadoopConf(hadoopConf).partitionNumber(partitionNumber)
                .readStreamFun((InputStream inputStream) ->
                        ReadCSVFun.read(inputStream, () ->
                                        new ConcurrentHashMap<String,
                                                Boolean>(MAX_SIZE),
                                (sets, cols) -> {
                                    // Only the first column of each row is kept. Repeated ids
                                    // collapse into one key.
                                    sets.put(cols[0], true);
                                })).build()).orElse(Collections.emptyMap());
        // The key set is a view of the map. It is empty when nothing was read.
        return map.keySet();
    }
}
