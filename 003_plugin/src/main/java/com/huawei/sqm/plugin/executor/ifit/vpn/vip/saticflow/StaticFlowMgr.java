/*
 * Loads the static flow inventory kept as CSV files in one fixed HDFS folder and turns its rows
 * into StaticFlowKey entries. It returns either all of them as a set or, for a given set of keys,
 * a map from each matched key to its descriptive StaticFlowValue. Both reads hand HdfsReader a
 * parameter object whose stream function runs ReadCSVFun with a fresh container and a per-row
 * callback. The row callbacks share the same length and ifIndex checks and the same createKey, so
 * a key built for lookup equals one built when listing. The class is a static utility and keeps no
 * state between calls.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;
import com.huawei.sqm.plugin.executor.perf.EnumAddressFamily;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StaticFlowMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(StaticFlowMgr.class);

    /**
     * Index 34 is the highest column read, so a row needs at least 35 columns for every index
     * below to be in range.
     */
    private static final int COL_LEN = 35;

    /**
     * Zero-based positions within each parsed CSV row array.
     */
    private static final int VPN_NAME_INDEX = 0;
    private static final int NICK_NAME_INDEX = 1;
    private static final int VPN_TYPE_INDEX = 2;

    private static final int DSCP_INDEX = 3;

    private static final int SRC_IP_INDEX = 4;
    private static final int DST_IP_INDEX = 5;

    private static final int SRC_MASK_INDEX = 6;
    private static final int DST_MASK_INDEX = 7;

    private static final int SRC_PORT_INDEX = 8;
    private static final int DST_PORT_INDEX = 9;

    private static final int SRC_NODE_ID_INDEX = 10;
    private static final int SRC_NODE_RSS_UUID_INDEX = 11;
    private static final int SRC_NODE_TYPE_INDEX = 13;
    private static final int SRC_NODE_NAME_INDEX = 14;
    private static final int SRC_NODE_IP_INDEX = 15;
    private static final int SRC_IF_ID_INDEX = 16;
    private static final int SRC_IF_RSS_UUID_INDEX = 17;
    private static final int SRC_IF_INDEX = 18;
    private static final int SRC_IF_NAME_INDEX = 19;

    private static final int PROTOCOL_NAME_INDEX = 22;

    private static final int INSTANCE_NAME_INDEX = 27;
    private static final int ID_INDEX = 28;
    private static final int VRF_INDEX = 29;
    private static final int VPN_ID_INDEX = 30;
    private static final int ADDRESS_FAMILY_INDEX = 31;
    private static final int ORIGIN_MEASURE_MODE_INDEX = 32;
    private static final int CURRENT_MEASURE_MODE_INDEX = 33;
    private static final int PROTOCOL_NUM_INDEX = 34;

    /**
     * Initial capacity of the set built by getAllKey, 240,000 entries, so a large inventory is
     * collected with fewer rehashes.
     */
    private static final int DEFAULT_FLOWS_SIZE = 240 * 1000;

    private static final String STATIC_FLOW_PATH = "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_STATIC_FLOW_MONITOR/default";

    private StaticFlowMgr() {
    }

    /**
     * Reads every matching CSV file in the folder with the given Hadoop settings and partition
     * count, collecting keys into a HashSet supplied for the read. If the reader yields no result,
     * an empty immutable set is returned. An IOException becomes an IllegalStateException naming
     * the folder.
     */
    public static Set<StaticFlowKey> getAllKey(final Map<String, String> hadoopConf, final int partitionNumber) {
        try {
            return HdfsReader.INSTANCE.read(HdfsParam.<Set<StaticFlowKey>>builder()
                    .folder(STATIC_FLOW_PATH)
                    .fileName(".*.csv")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(partitionNumber)
                    .solt("getAllKey")
                    .readStreamFun(streamIn -> ReadCSVFun.<HashSet<StaticFlowKey>>read(streamIn,
                            () -> new HashSet<>(DEFAULT_FLOWS_SIZE),
                            (set, cols) -> parseKey(set, cols)))
                    .build())
                    .orElse(Collections.emptySet());
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error", STATIC_FLOW_PATH));
        }
    }

    /**
     * Rows shorter than COL_LEN are logged and dropped. StringUtils.isNumeric is false for null,
     * empty, signed or decimal text, so such an ifIndex also drops the row. A row whose key equals
     * one already present adds nothing to the set.
     */
    private static void parseKey(final Set<StaticFlowKey> set, final String[] cols) {
        if (cols.length < COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, COL_LEN);
            return;
        }

        String strIfIndex = cols[SRC_IF_INDEX];
        if (!StringUtils.isNumeric(strIfIndex)) {
            LOGGER.error("ifindex is null or not number,ignore");
            return;
        }
        set.add(createKey(cols));
    }

    /**
     * create key
     *
     * @param cols columns
     * @return StaticFlowKey
     */
    private static StaticFlowKey createKey(final String[] cols) {
        // Only identity fields are read, so flowId stays 0. The other numeric columns are not
        // checked beforehand: non-numeric text in, for example, the DSCP column makes parseInt
        // throw NumberFormatException out of the row callback. Address family text goes through
        // EnumAddressFamily.of.
        return new StaticFlowKey().
                setVrf(cols[VRF_INDEX]).
                setDscp(Integer.parseInt(cols[DSCP_INDEX])).
                setSrcIpAddr(cols[SRC_IP_INDEX]).
                setDstIpAddr(cols[DST_IP_INDEX]).
                setSrcMask(Integer.parseInt(cols[SRC_MASK_INDEX])).
                setDstMask(Integer.parseInt(cols[DST_MASK_INDEX])).
                setSrcPort(Integer.parseInt(cols[SRC_PORT_INDEX])).
                setDstPort(Integer.parseInt(cols[DST_PORT_INDEX])).
                setSrcNodeId(cols[SRC_NODE_ID_INDEX]).
                setSrcIfIndex(Long.parseLong(cols[SRC_IF_INDEX])).
                setProtocol(Integer.parseInt(cols[PROTOCOL_NUM_INDEX])).
                setAddressfamily(EnumAddressFamily.of(cols[ADDRESS_FAMILY_INDEX]));
    }

    /**
     * Reads the same files as getAllKey, but also passes the wanted keys to the reader and filters
     * each row against them. It returns key-to-value entries in a ConcurrentHashMap first sized
     * for 8000 entries. An IOException is rethrown as IllegalStateException.
     */
    public static Map<StaticFlowKey, StaticFlowValue> getOnDemand(final Map<String, String> hadoopConf,
                                                                  final int partitionNumber,
                                                                  final Set<StaticFlowKey> keys) {
        try {
            return HdfsReader.INSTANCE.readOnDemand(HdfsParam.<ConcurrentHashMap<StaticFlowKey, StaticFlowValue>>builder()
                    .folder(STATIC_FLOW_PATH)
                    .fileName(".*.csv")
                    .hadoopConf(hadoopConf)
                    .partitionNumber(partitionNumber)
                    .solt("getOnDemand")
                    .readStreamFun(streamIn -> ReadCSVFun.<ConcurrentHashMap<StaticFlowKey, StaticFlowValue>>read(streamIn,
                            () -> new ConcurrentHashMap<>(8000),
                            (map, cols) -> parse(map, cols, keys)))
                    .build(), keys);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error", STATIC_FLOW_PATH));
        }
    }

    /**
     * parse a csv row and keep its value only if its key is among the requested keys
     *
     * @param map  Map
     * @param keys Set
     * @param cols columns
     */
    private static void parse(final Map<StaticFlowKey, StaticFlowValue> map,
                              final String[] cols,
                              final Set<StaticFlowKey> keys) {
        // These are the same guards as in parseKey, so rows skipped when listing keys are skipped
        // here too and lookups stay consistent with getAllKey.
        if (cols.length < COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, COL_LEN);
            return;
        }

        String strIfIndex = cols[SRC_IF_INDEX];
        if (!StringUtils.isNumeric(strIfIndex)) {
            LOGGER.error("ifindex is null or not number,ignore");
            return;
        }

        StaticFlowKey key = createKey(cols);
        // Matching uses StaticFlowKey equality, so every identity column must equal the requested
        // key, with string text matching exactly. If two rows give the same key, the later put
        // replaces the earlier value.
        if (keys.contains(key)) {
            map.put(key, createValue(cols));
        }
    }

    /**
     * create value
     *
     * @param cols columns
     * @return StaticFlowValue
     */
    private static StaticFlowValue createValue(final String[] cols) {
        // Copies the descriptive columns (names, identifiers, VPN details, measure modes, protocol
        // name) as plain strings without parsing, so no column here can fail a row.
        return new StaticFlowValue().
                setId(cols[ID_INDEX]).
                setInstanceName(cols[INSTANCE_NAME_INDEX]).
                setNickName(cols[NICK_NAME_INDEX]).
                setSrcNodeIp(cols[SRC_NODE_IP_INDEX]).
                setSrcNodeName(cols[SRC_NODE_NAME_INDEX]).
                setSrcNodeRssUuid(cols[SRC_NODE_RSS_UUID_INDEX]).
                setSrcNodeType(cols[SRC_NODE_TYPE_INDEX]).
                setSrcIfId(cols[SRC_IF_ID_INDEX]).
                setSrcIfName(cols[SRC_IF_NAME_INDEX]).
                setSrcIfRssUuid(cols[SRC_IF_RSS_UUID_INDEX]).
                setVpnId(cols[VPN_ID_INDEX]).
                setVpnName(cols[VPN_NAME_INDEX]).
                setVpnType(cols[VPN_TYPE_INDEX]).
                setCurrentMeasureMode(cols[CURRENT_MEASURE_MODE_INDEX]).
                setOriginMeasureMode(cols[ORIGIN_MEASURE_MODE_INDEX]).
                setProtocolName(cols[PROTOCOL_NAME_INDEX]);
    }
}
