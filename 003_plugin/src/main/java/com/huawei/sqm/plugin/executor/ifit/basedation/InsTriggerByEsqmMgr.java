/*
 * Loads the set of instance ids listed in CSV files under a fixed HDFS folder, keeping the first
 * column of each row in a HashSet.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class InsTriggerByEsqmMgr {
    private static final int DEFAULT_CAPACITY = 1000;

    /**
     * An empty result from the reader becomes an empty set rather than null, and an IOException is
     * rethrown as IllegalStateException naming the folder.
     */
    public static Set<String> get(Map<String, String> hadoopConf, int partitionNumber) {
        try {
            return HdfsReader.INSTANCE.read(HdfsParam.builder()
                .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_IFIT_RES_TRIGGER_BY_ESQM/number_partition")
                .fileName(".*.csv")
                .hadoopConf(hadoopConf)
                .partitionNumber(partitionNumber)
                .readStreamFun(inputStream -> ReadCSVFun.read(inputStream,
                    () -> new HashSet<>(DEFAULT_CAPACITY),
                    InsTriggerByEsqmMgr::parse))
                .build())
                .orElse(Collections.emptySet());
        } catch (IOException e) {
            throw new IllegalStateException(
                MessageFormat.format("read {0} error",
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_IFIT_RES_TRIGGER_BY_ESQM/number_partition"));
        }
    }

    /**
     * Only the first column is kept, and repeated ids collapse in the set.
     */
    private static void parse(Set<String> resIns, String[] cols) {
        resIns.add(cols[0]);
    }
}
