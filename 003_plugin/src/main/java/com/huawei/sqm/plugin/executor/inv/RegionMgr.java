package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Region tree read from the REGION inventory: each region has a name and a parent region. A NE's
 * region is its third-level area, the parent the second and the grandparent the first.
 */
public class RegionMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegionMgr.class);

    private static final String REGION_FOLDER =
            "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_REGION/number_partition";

    /**
     * Row layout: column 0 region id, 1 name, 2 parent region id (empty for a top region).
     */
    private static final int COL_LEN = 3;

    private static final int ID_INDEX = 0;

    private static final int NAME_INDEX = 1;

    private static final int PARENT_ID_INDEX = 2;

    /**
     * Answer for an id that is not in the inventory (or null): no name and no parent, so the
     * chained lookups of the upper levels also find nothing.
     */
    private static final Region NO_REGION = new Region(null, null);

    private final Map<String, Region> regionMap = new HashMap<>();

    /**
     * Reads the whole REGION inventory of the given partition; when there is nothing to read every
     * id misses.
     */
    public static RegionMgr get(final Map<String, String> hadoopConf, final int partitionNumber) {
        try {
            return HdfsReader.INSTANCE
                    .read(HdfsParam.<RegionMgr>builder()
                            .folder(REGION_FOLDER)
                            .fileName(".*.csv")
                            .hadoopConf(hadoopConf)
                            .partitionNumber(partitionNumber)
                            .readStreamFun(inputStream ->
                                    ReadCSVFun.read(inputStream, RegionMgr::new, RegionMgr::parse))
                            .build())
                    .orElseGet(RegionMgr::new);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error", REGION_FOLDER));
        }
    }

    private static void parse(final RegionMgr mgr, final String[] cols) {
        if (cols.length < COL_LEN) {
            LOGGER.warn("cols.len {} < {}", cols.length, COL_LEN);
            return;
        }
        mgr.regionMap.put(cols[ID_INDEX], new Region(cols[NAME_INDEX], cols[PARENT_ID_INDEX]));
    }

    /**
     * Never returns null, so the result can be chained through getParentId.
     */
    public Region getRegionName(final String regionId) {
        return regionMap.getOrDefault(regionId, NO_REGION);
    }

    /**
     * Fills the three area names of the device from its region id and returns the same device.
     */
    public Dev setAreas(final Dev dev) {
        Region region3 = getRegionName(dev.getRegionId());
        Region region2 = getRegionName(region3.getParentId());
        Region region1 = getRegionName(region2.getParentId());
        return dev.setArea3(region3.getName()).setArea2(region2.getName()).setArea1(region1.getName());
    }

    /**
     * One region of the tree.
     */
    @Getter
    @AllArgsConstructor
    public static class Region {

        private final String name;

        private final String parentId;
    }
}
