/*
 * Loads FlexE channel rows from HDFS CSV files into three lookup maps and answers which four
 * interfaces make up a channel and its paired channel. get reads the files and hands every row to
 * parse, which builds one manager whose maps are then only read. findIfc goes interface id →
 * channel uuid → partner uuid → both channel models. The no-argument manager it falls back to has
 * empty maps, so findIfc on it always returns an empty FlexEIfcResp.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.plugin.DriverContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * flexEChannel manager
 *
 */
public class FlexEChannelMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlexEChannelMgr.class);

    /**
     * Zero-based CSV column positions; parse keeps only rows with exactly FLEXE_CHANNEL_COL_LEN
     * columns and silently drops the rest.
     */
    private static final int FLEXE_CHANNEL_RSSUUID_INDEX = 4;
    private static final int IN_IFC_ID_INDEX = 5;
    private static final int OUT_IFC_ID_INDEX = 6;
    private static final int ANOTHER_CHANNEL_RSSUUID_INDEX = 7;
    private static final int FLEXE_CHANNEL_COL_LEN = 8;

    /**
     * Used as a regex that matches two adjacent double quotes, so a field written as "" becomes
     * empty: a,"",b turns into a,,b.
     */
    private static final String EMPTY_STR = "\"\"";

    // key:flexeChannelRssUuid
    private Map<String, FlexEChannelModel> flexEChannelMap = new HashMap<>();

    // key:flexeChannelRssUuid value:another flexeChannelRssUuid
    private Map<String, String> flexEChannelPGMap = new HashMap<>();

    // key:ifcId value:flexeChannelRssUuid
    private Map<String, String> ifcFlexEChannelMap = new HashMap<>();

    /**
     * Synchronized so concurrent callers build the cache one at a time; an empty read result or an
     * IOException both yield a manager with empty maps instead of failing.
     */
    public static synchronized FlexEChannelMgr get(DriverContext driverContext) {
        try {
            LOGGER.warn("FlexEChannel getCache start.");
            return HdfsReader.INSTANCE.read(
                    HdfsParam.builder()
                            .folder("/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_FLEXECHANNEL/number_partition")
                            .fileName(".*.csv")
                            .hadoopConf(driverContext.getHadoopConf())
                            .filterOneRow(line -> true)
                            .readFilteredRowsFun(FlexEChannelMgr::parse)
                            .partitionNumber(driverContext.getFlexEChannelPartitionNumber()).build())
                    .orElse(new FlexEChannelMgr());
        } catch (IOException e) {
            LOGGER.error("get FlexEChannel inv failed.");
            return new FlexEChannelMgr();
        }
    }

    private static FlexEChannelMgr parse(List<String> lines) {
        LOGGER.warn("FlexEChannel parse start.");
        List<FlexEChannelModel> flexEChannelModels = lines.parallelStream()
                .map(line -> line.replaceAll(EMPTY_STR, "").split(",", -1))
                .filter(cols -> cols.length == FLEXE_CHANNEL_COL_LEN)
                .map(cols -> new FlexEChannelModel()
                        .setRssUuid(cols[FLEXE_CHANNEL_RSSUUID_INDEX])
                        .setInIfcId(cols[IN_IFC_ID_INDEX])
                        .setOutIfcId(cols[OUT_IFC_ID_INDEX])
                        .setAnotherChannelRssUuid(cols[ANOTHER_CHANNEL_RSSUUID_INDEX]))
                .collect(Collectors.toList());
        FlexEChannelMgr flexEChannel = new FlexEChannelMgr();
        LOGGER.warn("FlexEChannel stream finished.");
        // The maps are plain HashMaps, so they are filled in a sequential pass after the parallel
        // parse; on duplicate uuids or interface ids the later row in list order overwrites the
        // earlier one.
        flexEChannelModels.stream().forEach(value -> {
            flexEChannel.flexEChannelMap.put(value.getRssUuid(), value);
            flexEChannel.ifcFlexEChannelMap.put(value.getInIfcId(), value.getRssUuid());
            flexEChannel.ifcFlexEChannelMap.put(value.getOutIfcId(), value.getRssUuid());
            flexEChannel.flexEChannelPGMap.put(value.getRssUuid(), value.getAnotherChannelRssUuid());
        });
        LOGGER.warn("FlexEChannel map finished.");
        return flexEChannel;
    }

    /**
     * get channel interfaces by interface id.
     *
     * @param ifcId interface id
     * @return channel interfaces
     */
    public FlexEIfcResp findIfc(String ifcId) {
        // The map lookup is case-sensitive even though the in/out check below ignores case.
        String flexeChannelRssUuid = ifcFlexEChannelMap.get(ifcId);
        FlexEIfcResp flexEIfcResp = new FlexEIfcResp();
        // Returns an empty response with all four ids null when the interface belongs to no
        // channel or its channel has no partner.
        if (StringUtils.isEmpty(flexeChannelRssUuid)) {
            return flexEIfcResp;
        }
        String anotherRssUuid = flexEChannelPGMap.get(flexeChannelRssUuid);
        if (StringUtils.isEmpty(anotherRssUuid)) {
            return flexEIfcResp;
        }
        FlexEChannelModel flexEChannelModel = flexEChannelMap.get(flexeChannelRssUuid);
        // The partner uuid may name a channel absent from the file, which also yields the empty
        // response.
        FlexEChannelModel anotherChannelModel = flexEChannelMap.get(anotherRssUuid);
        if (anotherChannelModel == null) {
            return flexEIfcResp;
        }

        // The requested id is always placed first; for channel in=i1 out=o1 and partner in=i2
        // out=o2, findIfc("i1") gives (i1, o1, i2, o2).
        if (flexEChannelModel.getInIfcId().equalsIgnoreCase(ifcId)) {
            return new FlexEIfcResp(ifcId,
                flexEChannelModel.getOutIfcId(),
                anotherChannelModel.getInIfcId(),
                anotherChannelModel.getOutIfcId()
            );
        } else if (flexEChannelModel.getOutIfcId().equalsIgnoreCase(ifcId)) {
            // When the id is the out-interface, the partner order is swapped too: findIfc("o1")
            // gives (o1, i1, o2, i2).
            return new FlexEIfcResp(ifcId,
                flexEChannelModel.getInIfcId(),
                anotherChannelModel.getOutIfcId(),
                anotherChannelModel.getInIfcId()
            );
        } else {
            // Reached only when the mapped channel lists the id on neither side, for example after
            // a later row reassigned this interface id.
            LOGGER.error("find ifc failed, ifcId: {}, flexeChannelRssUuid: {}", ifcId, flexeChannelRssUuid);
            return flexEIfcResp;
        }
    }

    /**
     * Each getter returns the manager's own map, so changes made by callers affect later findIfc
     * results.
     */
    public Map<String, FlexEChannelModel> getFlexEChannelMap() {
        return flexEChannelMap;
    }

    public Map<String, String> getFlexEChannelPGMap() {
        return flexEChannelPGMap;
    }

    public Map<String, String> getIfcFlexEChannelMap() {
        return ifcFlexEChannelMap;
    }

    /**
     * Holds one channel's in/out interface ids plus the partner channel's, in the order findIfc
     * chose.
     */
    public static class FlexEIfcResp {
        private String inIfcId;
        private String outIfcId;
        private String partnerInIfcId;
        private String partnerOutIfcId;

        public List<String> getChannelIfcIds() {
            return Arrays.asList(inIfcId, outIfcId);
        }

        public List<String> getPartnerChannelIfcIds() {
            return Arrays.asList(partnerInIfcId, partnerOutIfcId);
        }

        /**
         * Returns a fixed-size list; for an empty response it holds four nulls rather than being
         * empty.
         */
        public List<String> getAllIfcIds() {
            return Arrays.asList(inIfcId, outIfcId, partnerInIfcId, partnerOutIfcId);
        }

        public String getInIfcId() {
            return inIfcId;
        }

        public String getOutIfcId() {
            return outIfcId;
        }

        public String getPartnerInIfcId() {
            return partnerInIfcId;
        }

        public String getPartnerOutIfcId() {
            return partnerOutIfcId;
        }

        public FlexEIfcResp(String inIfcId, String outIfcId, String partnerInIfcId, String partnerOutIfcId) {
            this.inIfcId = inIfcId;
            this.outIfcId = outIfcId;
            this.partnerInIfcId = partnerInIfcId;
            this.partnerOutIfcId = partnerOutIfcId;
        }

        /**
         * Leaves every id null; findIfc returns this to signal that no pair was found.
         */
        public FlexEIfcResp() {
        }
    }
}
