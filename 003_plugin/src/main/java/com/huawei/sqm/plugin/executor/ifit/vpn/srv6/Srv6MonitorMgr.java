/*
 * Loads SRV6 monitor inventory rows from CSV files in a fixed HDFS folder and keeps only the rows
 * whose identifying key is in a caller-supplied set. getOnDemand sets up an HdfsReader request
 * whose stream function builds a ConcurrentHashMap per stream and passes it and each column array
 * to parse. parse checks the row, builds a Srv6MonitorKey from source node, interface index,
 * destination node, peer locator and either the EVPL id or the VRF, and only for wanted keys fills
 * a Srv6MonitorValue from the remaining columns. The column positions are the zero-based index
 * constants below.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.srv6;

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

public final class Srv6MonitorMgr {

    /**
     * LOGGER<br>
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Srv6MonitorMgr.class);

    /**
     * 每行最少列数
     */
    private static final int COL_LEN = 40;

    /**
     * Zero-based column positions within one CSV row; columns 6, 14, 15, 18 and 23 to 29 are never
     * read.
     */
    private static final int VPN_NAME_INDEX = 0;

    private static final int SRV_NAME_INDEX = 1;

    private static final int NICK_NAME_INDEX = 2;

    private static final int VPN_TYPE_INDEX = 3;

    private static final int SRC_NODE_ID_INDEX = 4;

    private static final int SRC_NODE_RSS_UUID_INDEX = 5;

    private static final int SRC_NODE_TYPE_INDEX = 7;

    private static final int SRC_NODE_NAME_INDEX = 8;

    private static final int SRC_NODE_IP_INDEX = 9;

    private static final int SRC_IF_ID_INDEX = 10;

    private static final int SRC_IF_RSS_UUID_INDEX = 11;

    private static final int SRC_IF_INDEX = 12;

    private static final int SRC_IF_NAME_INDEX = 13;

    private static final int DST_NODE_ID_INDEX = 16;

    private static final int DST_NODE_RSSUUID_INDEX = 17;

    private static final int DST_NODE_TYPE_INDEX = 19;

    private static final int DST_NODE_NAME_INDEX = 20;

    private static final int DST_NODE_IP_INDEX = 21;

    private static final int DST_LOCATOR_INDEX = 22;

    private static final int PEER_LOCATOR_ADDR_INDEX = 30;

    private static final int LOCATOR_MASKLEN_INDEX = 31;

    private static final int INSTANCE_NAME_INDEX = 32;

    private static final int ID_INDEX = 33;

    private static final int VRF_INDEX = 34;

    private static final int VPN_ID_INDEX = 35;

    private static final int EVPL_ID_INDEX = 36;

    private static final int ADDRESS_FAMILY_INDEX = 37;

    private static final int ORIGIN_MEASURE_MODE_INDEX = 38;

    private static final int CURRENT_MEASURE_MODE_INDEX = 39;

    /**
     * Initial capacity of each per-stream result map, to reduce rehashing for large files.
     */
    private static final int DEFAULT_CAPACITY = 10000;

    private Srv6MonitorMgr() {

    }

    /**
     * 按需读取SRV6监控信息
     *
     * @param hadoopConf hadoop配置
     * @param partitionNumber 分区数
     * @param keys 需要的key
     * @return 文件内容
     */
    public static Map<Srv6MonitorKey, Srv6MonitorValue> getOnDemand(Map<String, String> hadoopConf,
            int partitionNumber, Set<Srv6MonitorKey> keys) {
        // The stream function and the keys are both handed to readOnDemand; parse itself also
        // filters by the same keys.
        try {
            // The folder is fixed and every file matching the regex ".*.csv" in it is read.
            return HdfsReader.INSTANCE.readOnDemand(HdfsParam.builder()
                    .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_SRV6_MONITOR/default")
                    .fileName(".*.csv")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(partitionNumber)
                    .solt("getOnDemand")
                    .readStreamFun(is -> ReadCSVFun.<ConcurrentHashMap<Srv6MonitorKey, Srv6MonitorValue>>read(
                            is,
                            () -> new ConcurrentHashMap<>(DEFAULT_CAPACITY),
                            (map, cols) -> parse(map, cols, keys)))
                    .build(), keys);
        } catch (IOException e) {
            // Read failures surface as an unchecked IllegalStateException whose message names the
            // folder, so callers need no IOException handling.
            throw new IllegalStateException(
                    MessageFormat.format("read {0} error", "/srv/bigdata/datasets/_DEFAULT/TINYF_INV" +
                            "_MOBILECARRIER_SRV6_MONITOR/default"));
        }
    }

    /**
     * 处理每行信息
     *
     * @param map map
     * @param cols 列
     * @param keys keys
     */
    private static void parse(Map<Srv6MonitorKey, Srv6MonitorValue> map, String[] cols, Set<Srv6MonitorKey> keys) {
        // The highest index read is 39, so at least 40 columns make every later array access
        // valid; shorter rows are logged and dropped.
        if (cols.length < COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, COL_LEN);
            return;
        }
        final String strIfIndex = cols[SRC_IF_INDEX];
        // isNumeric is false for null, empty, signed or decimal text, so rows such as "-1" or
        // "12.0" in the interface-index column are skipped before parseLong runs.
        if (!StringUtils.isNumeric(strIfIndex)) {
            LOGGER.error("ifindex is null or not number,ignore");
            return;
        }
        // The key always holds these four fields; exactly one of EVPL id or VRF is added next.
        final Srv6MonitorKey key = new Srv6MonitorKey()
                .setSrcNodeId(cols[SRC_NODE_ID_INDEX])
                .setSrcIfIndex(Long.parseLong(strIfIndex))
                .setDstNodeId(cols[DST_NODE_ID_INDEX])
                .setPeerLocatorAddr(cols[PEER_LOCATOR_ADDR_INDEX]);
        final String vpnType = cols[VPN_TYPE_INDEX];
        // Case-insensitive substring match: a type such as "l2vpn" or "L2" keys by EVPL id, while
        // "L3VPN" or an empty or null type keys by VRF.
        if (StringUtils.containsIgnoreCase(vpnType, "L2")) {
            key.setEvplId(cols[EVPL_ID_INDEX]);
        } else {
            key.setVrf(cols[VRF_INDEX]);
        }
        // Rows for keys the caller did not ask for are dropped without building a value.
        if (keys.contains(key)) {
            final Srv6MonitorValue value = new Srv6MonitorValue()
                    .setId(cols[ID_INDEX])
                    .setInstanceName(cols[INSTANCE_NAME_INDEX])
                    .setVpnId(cols[VPN_ID_INDEX])
                    .setVpnName(cols[VPN_NAME_INDEX])
                    .setServiceName(cols[SRV_NAME_INDEX])
                    .setNickName(cols[NICK_NAME_INDEX])
                    .setSrcNodeName(cols[SRC_NODE_NAME_INDEX])
                    .setSrcNodeType(cols[SRC_NODE_TYPE_INDEX])
                    .setSrcNodeRssUuid(cols[SRC_NODE_RSS_UUID_INDEX])
                    .setSrcNodeIp(cols[SRC_NODE_IP_INDEX])
                    .setSrcIfId(cols[SRC_IF_ID_INDEX])
                    .setSrcIfName(cols[SRC_IF_NAME_INDEX])
                    .setSrcIfRssUuid(cols[SRC_IF_RSS_UUID_INDEX])
                    .setDstNodeRssUuid(cols[DST_NODE_RSSUUID_INDEX])
                    .setDstNodeName(cols[DST_NODE_NAME_INDEX])
                    .setDstNodeType(cols[DST_NODE_TYPE_INDEX])
                    .setDstNodeIp(cols[DST_NODE_IP_INDEX])
                    .setVpnType(vpnType)
                    .setDstLocator(cols[DST_LOCATOR_INDEX])
                    .setLocatorMasklen(cols[LOCATOR_MASKLEN_INDEX])
                    .setAddressfamily(cols[ADDRESS_FAMILY_INDEX])
                    .setOriginMeasureMode(cols[ORIGIN_MEASURE_MODE_INDEX])
                    .setCurrentMeasureMode(cols[CURRENT_MEASURE_MODE_INDEX]);
            // A later row with an equal key replaces the earlier one in the map.
            map.put(key, value);
        }
    }

}
