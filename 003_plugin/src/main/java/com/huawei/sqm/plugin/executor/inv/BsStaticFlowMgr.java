/*
 * Loads a set of flow IDs from the CSV files in a fixed HDFS folder, taking the first column of
 * each row. get hands HdfsReader a parameter object whose read function builds an instance with
 * the constructor and feeds each row to parse. An empty read result yields an instance with an
 * empty set. An IOException is rethrown as IllegalStateException.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BsStaticFlowMgr {
    private static final int NCE_FLOW_ID_INDEX = 0;

    private final Set<String> nceFlowIds = new HashSet<>();

    public static BsStaticFlowMgr get(Map<String, String> hadoopConf, int partitionNumber) {
        try {
            return HdfsReader.INSTANCE.read( HdfsParam.builder().folder("/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_static_flow/default")
                            .fileName(".*.csv").hadoopConf(hadoopConf).partitionNumber(partitionNumber)
                            .readStreamFun(inputStream -> ReadCSVFun.read(inputStream, BsStaticFlowMgr::new, BsStaticFlowMgr::parse)).build() )
                    .orElseGet(BsStaticFlowMgr::new);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error", "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_static_flow/default"));
        }
    }


    private static void parse(BsStaticFlowMgr bsStaticFlowMgr, String[] cols) {
        // Rows with no columns are skipped so that index 0 is never read out of range.
        if (cols.length > 0) {
            bsStaticFlowMgr.getNceFlowIds().add(cols[NCE_FLOW_ID_INDEX]);
        }
    }

    public Set<String> getNceFlowIds() {
        return nceFlowIds;
    }
}
