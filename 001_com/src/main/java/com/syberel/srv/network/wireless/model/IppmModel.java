package com.syberel.srv.network.wireless.model;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.syberel.srv.network.wireless.util.io.CsvCommon;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.springframework.util.CollectionUtils;

/**
 * IPPM Model class
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"neName", "ipPoolId", "ipPoolPHB"})
public class IppmModel {
    // Equality and hash code use only neName, ipPoolId and ipPoolPHB. Records of one pool at
    // different start times therefore compare equal, and a HashSet keeps only one of them.
    private static final Logger LOGGER = OssLogFactory.getLogger(IppmModel.class);

    /**
     * first index of the array
     */
    private static final int ARRAY_INDEX_ZORE = 0;

    /**
     * second index of the array
     */
    private static final int ARRAY_INDEX_ONE = 1;

    /**
     * third index of the array
     */
    private static final int ARRAY_INDEX_TWO = 2;

    /**
     * four index of the array
     */
    private static final int ARRAY_INDEX_THREE = 3;

    /**
     * five index of the array
     */
    private static final int ARRAY_INDEX_FOUR = 4;

    /**
     * six index of the array
     */
    private static final int ARRAY_INDEX_FIVE = 5;

    /**
     * start time
     */
    private long startTime;

    /**
     * network element name
     */
    private String neName;

    /**
     * IP pool identifier
     */
    private int ipPoolId;

    /**
     * IP pool PHB
     */
    private String ipPoolPHB;

    /**
     * Average Packet Loss rate
     */
    @Setter(AccessLevel.PRIVATE)
    private double dropMeans;

    /**
     * Average Delay
     */
    @Setter(AccessLevel.PRIVATE)
    private double delayMeans;

    /**
     * parse IPPM records from a csv file
     *
     * @param path csv file path
     * @param header csv header
     * @return parsed records
     */
    public static List<IppmModel> analysisIPPMModel(String path, String[] header){
        CsvCommon csvCommon = new CsvCommon();
        List<String[]> results = csvCommon.analysisCsv(path, header);
        List<IppmModel> ippmModelList = new ArrayList<>(results.size());
        // When the CSV yields no rows, the error is logged and an empty list is returned.
        if (CollectionUtils.isEmpty(results)) {
            LOGGER.error("analysisCsv result is empty");
            return ippmModelList;
        }

        for (String[] result : results) {
            IppmModel ippmModel = new IppmModel();
            // A row whose start time fails with ParseException is logged and skipped, so the
            // result can hold fewer records than the file has rows.
            try {
                ippmModel.setStartTime(csvCommon.parseToStartTime(result[ARRAY_INDEX_ZORE]));
                ippmModel.setIpPoolId(Integer.parseInt(result[ARRAY_INDEX_TWO]));
                ippmModel.setDropMeans(Double.parseDouble(result[ARRAY_INDEX_FOUR]));
                ippmModel.setDelayMeans(Double.parseDouble(result[ARRAY_INDEX_FIVE]));
            } catch (ParseException e) {
                LOGGER.error("Failed to convert date format from quality report");
                continue;
            } catch (NumberFormatException e) {
                LOGGER.error("Failed to convert numeric value from quality report");
                continue;
            }
            // Expected columns: 0 start time, 1 NE name, 2 pool id, 3 PHB, 4 mean drop, 5 mean
            // delay. dropMeans and delayMeans have private setters, so only this parser fills
            // them.
            ippmModel.setNeName(result[ARRAY_INDEX_ONE]);
            ippmModel.setIpPoolPHB(result[ARRAY_INDEX_THREE]);
            ippmModelList.add(ippmModel);
        }
        return ippmModelList;
    }
}
