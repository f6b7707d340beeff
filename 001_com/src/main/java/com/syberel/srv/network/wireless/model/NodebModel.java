package com.syberel.srv.network.wireless.model;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.syberel.srv.network.wireless.util.io.CsvCommon;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * NodeB Model class
 */
@Getter
@Setter
public class NodebModel {
    private static final Logger LOGGER = OssLogFactory.getLogger(NodebModel.class);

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
     * start time
     */
    private long startTime;

    /**
     * NodeB Name
     */
    private String nodebName;

    /**
     * mean receive speed
     */
    private long rxMeanSpeed;

    /**
     * parse NodeB records from a csv file, keeping the highest speed per NodeB name
     *
     * @param path csv file path
     * @param header csv header
     * @return one record per NodeB name
     */
    public static List<NodebModel> analysisNodebModel(String path, String[] header){
        CsvCommon csvCommon = new CsvCommon();
        List<String[]> results = csvCommon.analysisCsv(path, header);
        Map<String, NodebModel> nodebModelMap = new HashMap<>();
        for (String[] result : results) {
            // Column layout: 0 start time, 1 NodeB name, 2 receive speed.
            String name = result[ARRAY_INDEX_ONE];
            NodebModel nodebModel = new NodebModel();
            long speed;
            try {
                nodebModel.setStartTime(csvCommon.parseToStartTime(result[ARRAY_INDEX_ZORE]));
                speed = Long.parseLong(result[ARRAY_INDEX_TWO]);
            } catch (NumberFormatException e) {
                LOGGER.error("Failed to convert speed from flow report");
                continue;
            } catch (ParseException e) {
                LOGGER.error("Failed to convert date format from flow report");
                // A row whose start time cannot be parsed is skipped before it can affect the
                // per-name maximum.
                continue;
            }
            nodebModel.setNodebName(name);
            // Only the first parsed row per name is stored, and its start time is kept. Later rows
            // can only raise the speed. For example, rows A/100, A/250, A/180 give one A with
            // speed 250.
            NodebModel temp = nodebModelMap.get(name);
            if (temp != null) {
                speed = Math.max(speed, temp.getRxMeanSpeed());
                temp.setRxMeanSpeed(speed);
            } else {
                nodebModel.setRxMeanSpeed(speed);
                nodebModelMap.put(name, nodebModel);
            }
        }
        // The order follows HashMap iteration, not file order.
        return new ArrayList<>(nodebModelMap.values());
    }
}
