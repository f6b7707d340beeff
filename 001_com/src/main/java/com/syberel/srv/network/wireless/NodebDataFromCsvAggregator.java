/*
 * Builds an hourly per-NodeB performance table from CSV reports on an FTP share and hands it to
 * CSVWriterEx to write and upload. init starts a background task that resolves the FTP report
 * directories every 30 minutes and sets the shared READY flag, and it loads the column headers and
 * PHB value from poolPHB.properties. execute does nothing until READY is set. Each run joins the
 * NodeB-to-adjacent-node relations with the NodeB traffic rows and the IPPM quality rows, keeps
 * only data stamped on the full hour, and adds a poor-NodeB flag computed from TWAMP alarm
 * thresholds. The relations are loaded lazily and reloaded during the 1 o'clock hour.
 */
package com.syberel.srv.network.wireless;

import com.google.common.collect.Lists;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdUtil;
import com.syberel.cbb.alarm.threshold.ThresholdValue;
import com.syberel.srv.network.wireless.model.AdjacentNode;
import com.syberel.srv.network.wireless.model.IppmModel;
import com.syberel.srv.network.wireless.model.NodebModel;
import com.syberel.srv.network.wireless.util.ftp.FtpConfigUtil;
import com.syberel.srv.network.wireless.util.ftp.FtpDetail;
import com.syberel.srv.network.wireless.util.io.CSVWriterEx;
import com.syberel.srv.network.wireless.util.io.CsvCommon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 从CSV数据中获取NodeB指标数据
 */
public class NodebDataFromCsvAggregator {
    private static final Logger LOGGER = OssLogFactory.getLogger(NodebDataFromCsvAggregator.class);

    private static final int CRITICAL = 1;

    private static final int MAJOR = 2;

    private static final int MINOR = 3;

    private static final int WARNING = 4;

    private static final int LOOP_COUNT = 5;

    private static final long SLEEP_STEP = 10L;

    private static final int ARRAY_INDEX_ZORE = 0;

    private static final int ARRAY_INDEX_ONE = 1;

    private static final int ARRAY_INDEX_TWO = 2;

    private static final int ARRAY_INDEX_THREE = 3;

    private static final int ARRAY_INDEX_FOUR = 4;

    private static final int ARRAY_INDEX_FIVE = 5;

    private static final int ARRAY_INDEX_SIX = 6;

    private static final int ARRAY_INDEX_SEVEN = 7;

    private static final int ARRAY_INDEX_EIGHT = 8;

    private static final int ARRAY_INDEX_NINE = 9;

    private static final int MODELMAPPING_RESOURCE_TWAMP = 3020;

    private static final int TWAMP_KPI_AVG_LOSS_RATIO = 10001;

    private static final int TWAMP_KPI_AVG_DELAY = 10002;

    /**
     * Static, so it is set by any instance's FTP task and shared by all instances; nothing here
     * ever resets it to false.
     */
    private static final AtomicBoolean READY = new AtomicBoolean(false);

    /**
     * A single thread that runs only the recurring FTP directory lookup, which can block for up to
     * 100 seconds inside getFtp.
     */
    private final ScheduledExecutorService scheduler
            = SQMExecutors.newScheduledThreadPool(1, "NodebDataFromCsvAggregator initFtpDir");

    /**
     * Keyed by NodeB name, each value holding the RNC and adjacent node id from the relation CSV;
     * an empty map means the relations still have to be loaded.
     */
    private Map<String, AdjacentNode> nodebToAdjacentNode = new ConcurrentHashMap<>();

    /**
     * PHB value from poolPHB.properties, put into each IPPM probe so that only rows of that pool
     * PHB match.
     */
    private String poolPhb;

    /**
     * The three report directories are filled by initFtpDir on the scheduler thread and stay null
     * until the first successful FTP lookup.
     */
    private String nodebReportPath;

    private String ippmReportPath;

    /**
     * Column headers for the relation, NodeB and IPPM CSVs, each split on commas from
     * poolPHB.properties and passed to the CSV readers.
     */
    private String[] releationHeader;

    private String[] nodebHeader;

    private String[] ippmHeader;

    private String releatedReportPath;

    /**
     * 初始化操作
     */
    public void init() {
        // Runs at once and then every 30 minutes, so the paths are re-resolved from the current
        // FTP settings on each run.
        scheduler.scheduleAtFixedRate(() -> {
            boolean state = initFtpDir();
            if (state) {
                // Only moves the flag from false to true; a later failed lookup leaves READY set
                // and keeps the last good paths.
                READY.compareAndSet(false, true);
            }
        }, 0, 30, TimeUnit.MINUTES);
        Properties properties = new Properties();
        try (InputStream inputStream = NodebDataFromCsvAggregator.class.getResourceAsStream("/poolPHB.properties")) {
            properties.load(inputStream);
            poolPhb = properties.getProperty("PHB");
            releationHeader = properties.getProperty("releationHeader").split(",");
            nodebHeader = properties.getProperty("nodebHeader").split(",");
            ippmHeader = properties.getProperty("ippmHeader").split(",");
        } catch (IOException ex) {
            LOGGER.error("get PHB properties failed");
        }
    }

    /**
     * Paths are built as home/workDir/nodebUtraffic/ followed by releation, nodeb or ippm; returns
     * false and leaves the earlier paths untouched when no FTP detail is found after the retries.
     */
    private boolean initFtpDir() {
        Optional<FtpDetail> ftp = getFtp();
        if (!ftp.isPresent()) {
            LOGGER.error("get Ftp failed");
            return false;
        }
        String home = ftp.get().getFtpHomeDir();
        String parentPath = home + "/" + ftp.get().getFtpWorkDir() + "/nodebUtraffic";
        releatedReportPath = parentPath + "/releation";
        nodebReportPath = parentPath + "/nodeb";
        ippmReportPath = parentPath + "/ippm";
        return true;
    }

    private Optional<FtpDetail> getFtp() {
        // Up to four attempts, sleeping 10, 20, 30 and 40 seconds after each failure, so up to 100
        // seconds in total. An interrupt is logged, the interrupt status is restored and the retries end.
        for (int i = 1; i < LOOP_COUNT; i++) {
            Optional<FtpDetail> ftp = FtpConfigUtil.getFtp();
            if (ftp.isPresent()) {
                return ftp;
            }
            try {
                LOGGER.warn("getFtp service fail, retry {}", i);
                TimeUnit.SECONDS.sleep(i * SLEEP_STEP);
            } catch (InterruptedException e) {
                LOGGER.error("getFtp InterruptedException", e);
                Thread.currentThread().interrupt();
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    private void initNodebToAdjNode() {
        CsvCommon csvCommon = new CsvCommon();
        // In each row, column 0 is the NodeB name, column 1 the RNC and column 2 the adjacent node
        // id.
        List<String[]> results = csvCommon.analysisCsv(releatedReportPath, releationHeader);
        // On an empty result the current map is kept, so after the 1 o'clock clear it stays empty
        // and getAggregatorData tries the load again on the next run.
        if (CollectionUtils.isNotEmpty(results)) {
            // Replaces the map rather than adding to it, so relations that are no longer in the
            // CSV disappear.
            nodebToAdjacentNode = new ConcurrentHashMap<>();
            for (String[] result : results) {
                String nodebName = result[0];
                AdjacentNode adjNode = new AdjacentNode();
                adjNode.setRnc(result[1]);
                adjNode.setAdjcentNodeId(result[2]);
                // 同一NodeB只保留第一条关系
                nodebToAdjacentNode.putIfAbsent(nodebName, adjNode);
            }
        }
    }

    /**
     * csv采集入库
     */
    public void execute() {
        LOGGER.warn("*********** start analysis nodeb data from csv. ***********");
        if (!READY.get()) {
            LOGGER.error("ftp is not ready!");
            return;
        }
        // Only the hour of this value is used, for the 1 o'clock check below.
        Calendar currentCalendar = Calendar.getInstance();
        // 分秒都设置为0，表示以小时为单位上传数据
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        List<String[]> dataList = getAggregatorData();
        if (CollectionUtils.isNotEmpty(dataList)) {
            Calendar calendar = Calendar.getInstance();
            // The first row's time decides for the whole batch; every row carries the same
            // startTime from getAggregatorData.
            long time = Long.parseLong(dataList.get(0)[0]);
            calendar.setTimeInMillis(time);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            boolean ishour = calendar.get(Calendar.MINUTE) == 0;
            // Data not stamped on a full hour, for example 10:15, is dropped, and this return also
            // skips the 1 o'clock relation reload below.
            if (!ishour) {
                return;
            }
            saveNodePerfDataFromCsv(dataList);
        }
        // Runs after the save, so the reloaded relations take effect from the next execute; a run
        // at 01:00 clears and reloads them, a run at 02:00 does not.
        if (currentCalendar.get(Calendar.HOUR_OF_DAY) == 1) {
            // 1点时重新获取一次邻接关系
            if (nodebToAdjacentNode != null) {
                nodebToAdjacentNode.clear();
            }
            initNodebToAdjNode();
        }
    }

    private List<String[]> getAggregatorData() {
        // Covers first use and a failed reload: the relations are loaded now and this run produces
        // no rows.
        if (MapUtils.isEmpty(nodebToAdjacentNode)) {
            initNodebToAdjNode();
            return new ArrayList<>();
        }
        List<NodebModel> nodebModelList = NodebModel.analysisNodebModel(nodebReportPath, nodebHeader);
        List<IppmModel> ipPMModelList = IppmModel.analysisIPPMModel(ippmReportPath, ippmHeader);
        // Rejects the run when both reports are empty or when their first rows carry different
        // start times.
        if (!isValidModelList(nodebModelList, ipPMModelList)) {
            return new ArrayList<>();
        }
        long startTime;
        // The start time comes from the NodeB report if it has rows, otherwise from the IPPM
        // report.
        if (CollectionUtils.isNotEmpty(nodebModelList)) {
            startTime = nodebModelList.get(0).getStartTime();
        } else if (CollectionUtils.isNotEmpty(ipPMModelList)) {
            startTime = ipPMModelList.get(0).getStartTime();
        } else {
            startTime = 0L;
        }
        return getAggregatorData(nodebModelList, ipPMModelList, startTime);
    }

    private List<String[]> getAggregatorData(List<NodebModel> nodebModelList, List<IppmModel> ipPMModelList,
                                             long startTime) {
        List<String[]> dataList = new ArrayList<>();
        // Produces one output row per relation that has a NodeB row, an IPPM row or both; a
        // relation with neither is skipped.
        for (Map.Entry<String, AdjacentNode> entry : nodebToAdjacentNode.entrySet()) {
            String nodebName = entry.getKey();
            AdjacentNode adjNode = entry.getValue();
            String rnc = adjNode.getRnc();
            // A relation whose adjacent id is not a number is logged and skipped.
            int adjcentNodeId;
            try {
                adjcentNodeId = Integer.parseInt(adjNode.getAdjcentNodeId());
            } catch (NumberFormatException e) {
                LOGGER.error("Failed to convert adjacent node id of {}", nodebName);
                continue;
            }
            NodebModel nodebModel = null;
            // Linear search in which the first NodeB row with the same name wins.
            for (NodebModel model : nodebModelList) {
                if (nodebName.equals(model.getNodebName())) {
                    nodebModel = model;
                    break;
                }
            }
            IppmModel ipPMModel = null;
            // The probe carries the relation's RNC as NE name, its adjacent id as pool id and the
            // configured PHB; IPPM rows are matched to it through IppmModel.equals, and the first
            // match wins.
            IppmModel temp = new IppmModel();
            temp.setNeName(rnc);
            temp.setIpPoolId(adjcentNodeId);
            temp.setIpPoolPHB(poolPhb);
            for (IppmModel model : ipPMModelList) {
                if (temp.equals(model)) {
                    ipPMModel = model;
                    break;
                }
            }
            if (nodebModel == null && ipPMModel == null) {
                continue;
            }
            String[] data = fillNodeKpi(startTime, nodebName, nodebModel, ipPMModel);
            dataList.add(data);
        }
        return dataList;
    }

    private String[] fillNodeKpi(long startTime, String nodebName, NodebModel nodebModel, IppmModel ipPMModel) {
        // Slots are 0 start time, 1 NodeB name, 3 receive mean speed, 4 drop mean and 5 delay
        // mean; slot 2 is never set, and slots 3 to 5 stay null when their model is absent, which
        // saveNodePerfDataFromCsv treats as no value.
        String[] data = new String[6];
        data[0] = String.valueOf(startTime);
        data[1] = nodebName;
        if (nodebModel != null) {
            data[3] = Objects.toString(nodebModel.getRxMeanSpeed());
        }
        if (ipPMModel != null) {
            data[4] = Objects.toString(ipPMModel.getDropMeans());
            data[5] = Objects.toString(ipPMModel.getDelayMeans());
        }
        return data;
    }

    private boolean isValidModelList(List<NodebModel> nodebModelList, List<IppmModel> ipPMModelList) {
        if (CollectionUtils.isEmpty(nodebModelList) && CollectionUtils.isEmpty(ipPMModelList)) {
            LOGGER.error("Flow data and quality data are null");
            return false;
        }
        // Compares only the first row of each report.
        if (CollectionUtils.isNotEmpty(nodebModelList) && CollectionUtils.isNotEmpty(ipPMModelList)
                && nodebModelList.get(0).getStartTime() != ipPMModelList.get(0).getStartTime()) {
            LOGGER.error("Inconsistent time from two report");
            return false;
        }
        return true;
    }

    /**
     * 保存NodeB指标事实结果
     *
     * @param aggrDatas 指标数据
     */
    private void saveNodePerfDataFromCsv(List<String[]> aggrDatas) {
        LOGGER.error("start save performance data from csv.");
        // Each row becomes nine values in header order: time, NodeB name, loss and delay, the same
        // two values again, speed twice, then the poor flag.
        List<List<Object>> values = new ArrayList<>(aggrDatas.size());
        for (String[] aggrData : aggrDatas) {
            List<Object> value = Lists.newArrayListWithExpectedSize(9);
            value.add(0, aggrData[0]);
            value.add(1, aggrData[1]);
            value.add(2, null == aggrData[4] ? null : Double.valueOf(aggrData[4]));
            value.add(3, null == aggrData[5] ? null : Double.valueOf(aggrData[5]));
            value.add(4, value.get(2));
            value.add(5, value.get(3));
            value.add(6, null == aggrData[3] ? null : Long.valueOf(aggrData[3]));
            value.add(7, value.get(6));
            Map<String, Double> indicatorThreshods = new HashMap<>();
            // Thresholds are fetched again for every row, and the two results are stored under the
            // keys that getPoorNodeb reads back.
            IndicatorThreshold[] thresholds = ThresholdUtil.getThresholds(MODELMAPPING_RESOURCE_TWAMP);
            indicatorThreshods.put("10002", getIndicatorThreshold(TWAMP_KPI_AVG_LOSS_RATIO, thresholds));
            indicatorThreshods.put("10005", getIndicatorThreshold(TWAMP_KPI_AVG_DELAY, thresholds));
            value.add(8, getPoorNodeb(aggrData[4], aggrData[5], indicatorThreshods));
            values.add(value);
        }
        // The column names line up by position with the values 0 to 8 built above.
        String[] header = {"time_id", "r8040_p1002", "r8040_i10002", "r8040_i10005", "r8040_i10008", "r8040_i10009",
            "r8040_i10011", "r8040_i10012", "r8040_i10016"};
        // Every run overwrites the same temp.csv in the shared application directory before it is
        // uploaded.
        String filePath = DefaultEnvUtil.getAppShareDir() + "/temp.csv";
        CSVWriterEx.writeToCsv(filePath, header, values);
        CSVWriterEx.uploadCSV2Odae(filePath);
        LOGGER.error("save to database from csv success.");
    }

    /**
     * Returns 1.0 when either metric is strictly above its threshold and 0.0 otherwise; a null
     * metric is not checked. Example: with a loss threshold of 5.0 and the delay under its
     * threshold, loss "5.0" gives 0.0 and loss "5.1" gives 1.0.
     */
    private Double getPoorNodeb(String lossRatio, String delayObject, Map<String, Double> indicatorThreshods) {
        Double t10002 = indicatorThreshods.get("10002");
        if (null != lossRatio) {
            Double loss = Double.valueOf(lossRatio);
            if (loss > t10002) {
                return 1.0;
            }
        }
        Double t10005 = indicatorThreshods.get("10005");
        if (delayObject != null) {
            Double delayValue = Double.valueOf(delayObject);
            if (delayValue > t10005) {
                return 1.0;
            }
        }
        return 0.0;
    }

    /**
     * 获取某个指标的门限值
     *
     * @param indicator  指标Id
     * @param thresholds 告警门限
     * @return Double 获取某个指标的门限值
     */
    private Double getIndicatorThreshold(int indicator, IndicatorThreshold[] thresholds) {
        // Uses the values of the first entry with this indicator id; with no such entry the map
        // stays empty, every level is absent and Double.MAX_VALUE is returned, which no finite
        // metric exceeds.
        Map<Integer, ThresholdValue> indicatorThreshold = new HashMap<>();
        for (IndicatorThreshold threshold : thresholds) {
            if (indicator == threshold.getIndicatorId()) {
                indicatorThreshold = threshold.getValues();
                break;
            }
        }
        Optional<Double> criticalRaise = getRaiseValue(CRITICAL, indicatorThreshold);
        Optional<Double> majorRaise = getRaiseValue(MAJOR, indicatorThreshold);
        Optional<Double> minorRaise = getRaiseValue(MINOR, indicatorThreshold);
        Optional<Double> warningRaise = getRaiseValue(WARNING, indicatorThreshold);
        // The least severe level present wins: if only major 10 and critical 20 are set the result
        // is 10, and adding warning 3 makes it 3.
        if (warningRaise.isPresent()) {
            return warningRaise.get();
        } else if (minorRaise.isPresent()) {
            return minorRaise.get();
        } else if (majorRaise.isPresent()) {
            return majorRaise.get();
        } else {
            return criticalRaise.orElse(Double.MAX_VALUE);
        }
    }

    private Optional<Double> getRaiseValue(int level, Map<Integer, ThresholdValue> indicatorThreshold) {
        // The map is keyed by alarm level, using the same numbers as the CRITICAL to WARNING
        // constants.
        ThresholdValue threshold = indicatorThreshold.get(level);
        return threshold == null ? Optional.empty() : Optional.of(threshold.getRaiseValue());
    }
}
