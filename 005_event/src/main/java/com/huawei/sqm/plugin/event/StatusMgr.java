/*
 * Tracks the abnormal status of each id under each indicator as a packed int, and decides which
 * events to emit when a status first appears, changes, or lasts long enough. The setters configure
 * the instance. ini then loads the duration rules from HDFS, registers the status processors and
 * loads the saved state, so it must run before process. process chooses the processor for the
 * incoming status and dispatches on whether a stored value exists and whether its status matches;
 * the processors update the shared map and set the change flag. reomveExpiredStatus prunes old
 * entries, and saveIfChange writes the map back as snappy-compressed JSON.
 */
package com.huawei.sqm.plugin.event;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.HdfsStatus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xerial.snappy.SnappyInputStream;
import org.xerial.snappy.SnappyOutputStream;

/**
 * 状态管理器<br>
 * 按指标和id记录异常状态，根据状态变化和持续周期数决定需要输出的事件（第一周期事件、持续时长达标事件），
 * 状态以snappy压缩的json形式保存在hdfs上<br>
 */
class StatusMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatusMgr.class);
    private static final String POSTFIX = ".snappy";
    /**
     * Used only as the initial capacity of per-indicator maps and of the removed-id list; it does
     * not cap their size.
     */
    private static final int MAX_EVENTS = 10000;
    /**
     * Lets Jackson rebuild the nested indicator→id→packed-value map with Integer values instead of
     * generic objects.
     */
    private static final TypeReference<Map<String, Map<String, Integer>>> TYPE_REFERENCE =
        new TypeReference<Map<String, Map<String, Integer>>>() {
        };
    private static final int REACH_DURATION_BITS = 30;
    /**
     * ~1 << 29 is 0xC0000000, so this mask is 0x3FFFFFFF and keeps the low 30 bits, dropping the
     * reach flag and the sign bit.
     */
    private static final int STATUS_TIMEMASK =
        (~(~1 << (REACH_DURATION_BITS - 1)));
    private static final int STATUS_BITS = (REACH_DURATION_BITS - 3);
    /**
     * With STATUS_BITS at 27, ~1 << 26 is 0xF8000000, so TIMEMASK is 0x07FFFFFF and keeps only the
     * period count.
     */
    private static final int TIMEMASK = (~(~1 << (STATUS_BITS - 1)));

    // 第一级key 异常指标 第二级key 异常id
    // value 中第27到29位存状态，第30位存持续时长达标标记，最低27位存状态对应的时间（周期数）
    private Map<String, Map<String, Integer>> savedEvents = new HashMap<>();
    private HdfsStatus hdfsStatus;
    private boolean change;
    private String applicationName;
    private Map<String, String> hadoopConf;
    private String resType;
    private int partitionId;
    private long calcPeriodMs;
    private long batchStartTime;
    private int overThresholdTimes;
    private int recoverTimes;
    private String statusFileName;
    private Map<EnumStatus, StatusProcessor> processors = new HashMap<>();
    @Getter
    private String recoverStrategy;
    private String eventStrategyFloder;
    private String eventStrategyFileName;
    private int eventStrategyPartitionNumber;

    /**
     * Converts the stored period count back to milliseconds; for example, a count of 2 with
     * calcPeriodMs 60000 gives 120000.
     */
    private long getTime(int value) {
        return ((value & TIMEMASK) * calcPeriodMs);
    }

    /**
     * The two masks combined leave 0x38000000, so only bits 27 to 29 survive; the shift turns them
     * into an index from 0 to 7.
     */
    private EnumStatus getStatus(int value) {
        return EnumStatus.get((value & STATUS_TIMEMASK & (0xf8000000)) >> (STATUS_BITS));
    }

    /**
     * Packs the status index above the period count, for example index 1 at period 2 gives
     * 0x08000002. The reach flag is not carried over, so a fresh merge starts un-flagged, and
     * getTime reads back only the low 27 bits of the count.
     */
    private int merge(long time, EnumStatus status) {
        return (status.getIndex() << (STATUS_BITS)) | (int) (time / calcPeriodMs);
    }

    /**
     * Sets bit 30, the flag showing that a REACHDURATION event was already emitted for the stored
     * status.
     */
    private int setReachDration(int value) {
        return 0x40000000 | value;
    }

    /**
     * The shift is arithmetic, so this is true only when bit 30 is set and bit 31 is clear.
     */
    private boolean reachDration(int value) {
        return ((value & 0xc0000000) >> (REACH_DURATION_BITS)) == 1;
    }

    /**
     * If the strategy file is absent, the default DurationConf yields an overThresholdTimes of 0
     * and a null strategy. Processors are registered only for SHUT_DOWN, POOR_QUALITY and RECOVER,
     * so process expects one of those three statuses.
     */
    public void ini() throws IOException {
        hdfsStatus = HdfsStatus.getInstance(this.applicationName, this.hadoopConf);
        DurationConf conf = HdfsReader.INSTANCE.read(
            HdfsParam.builder()
                .folder(eventStrategyFloder)
                .fileName(eventStrategyFileName)
                .hadoopConf(hadoopConf)
                .partitionNumber(eventStrategyPartitionNumber)
                .readStreamFun((inputStream -> Utils.fromJson(inputStream, DurationConf.class)))
                .build())
            .orElse(new DurationConf());
        overThresholdTimes = conf.getOverThresholdTime();
        recoverStrategy = conf.getRecoverStrategy();
        // Only the "e2e" strategy uses a configured recovery length; any other value, including
        // null, means recovery completes after one period.
        recoverTimes = StringUtils.equals(recoverStrategy, "e2e") ? conf.getE2eRecoverTime() : 1;
        processors.put(EnumStatus.SHUT_DOWN, overThresholdProcessor);
        processors.put(EnumStatus.POOR_QUALITY, overThresholdProcessor);
        processors.put(EnumStatus.RECOVER, recoverProcessor);
        // The state file is per resource type and partition, for example resType "x" with
        // partition 3 gives "x3.snappy".
        statusFileName = resType + partitionId + POSTFIX;
        read();
    }

    /**
     * remove expired status
     *
     * @param indicator indicator
     * @param retainTime retain time
     * @return removed id
     */
    public List<String> reomveExpiredStatus(String indicator, long retainTime) {
        // An unknown indicator uses an empty map, so the call returns an empty list and creates no
        // entry.
        Map<String, Integer> id2StatusMap = savedEvents.getOrDefault(indicator, Collections.emptyMap());
        List<String> ids = new ArrayList<>(MAX_EVENTS);
        id2StatusMap.entrySet().removeIf(entry -> {
            // The stored time is when the current status began, so an entry expires once that
            // start is more than retainTime older than the batch start.
            boolean expired = batchStartTime - getTime(entry.getValue()) > retainTime;
            if (expired) {
                ids.add(entry.getKey());
                change = true;
            }
            return expired;
        });
        return ids;
    }

    /**
     * 根据id，和当前状态产生异常
     *
     * @param id 异常id
     * @param indicator 异常指标
     * @param timeId 当前周期时间
     * @param status 当前状态
     * @return 返回需要输出的事件
     */
    public List<EnumHappenTime> process(String id, String indicator, long timeId, EnumStatus status) {
        // Creates the indicator map on first use so the processors can always write into it.
        Map<String, Integer> id2StatusMap = savedEvents.computeIfAbsent(indicator, key -> new HashMap<>(MAX_EVENTS));
        Integer value = id2StatusMap.get(id);
        var processor = processors.get(status);
        if (value == null) {
            return processor.noOldStatus(id2StatusMap, id, timeId, status);
        }
        // 上一个周期不为空的情况
        if (getStatus(value) != status) {
            return processor.statusChange(id2StatusMap, id, timeId, status);
        }
        // Counts periods inclusively: a start of 120000, a timeId of 300000 and a 60000 period
        // give (180000 / 60000) + 1 = 4.
        return processor.statusNoChange(id2StatusMap, id, (int) ((timeId - getTime(value)) / calcPeriodMs) + 1);
    }

    private interface StatusProcessor {

        /**
         * 处理上一个周期无状态的情况
         *
         * @param id2StatusMap 状态存储
         * @param id id
         * @param timeId 当前周期时间
         * @param status 当前状态
         * @return 返回需要输出的事件
         */
        List<EnumHappenTime> noOldStatus(Map<String, Integer> id2StatusMap, String id, long timeId, EnumStatus status);

        /**
         * 处理上一个周期有状态，并且状态发生变化的情况
         *
         * @param id2StatusMap 状态存储
         * @param id id
         * @param timeId 当前周期时间
         * @param status 当前状态
         * @return 返回需要输出的事件
         */
        List<EnumHappenTime> statusChange(Map<String, Integer> id2StatusMap, String id, long timeId, EnumStatus status);

        /**
         * 处理状态没有变化的情况
         *
         * @param id2StatusMap 状态存储
         * @param id id
         * @param times 周期数
         * @return 返回需要输出的事件
         */
        List<EnumHappenTime> statusNoChange(Map<String, Integer> id2StatusMap, String id, int times);
    }

    private void read() throws IOException {
        long startTime = System.currentTimeMillis();
        // A decode failure and a missing file both give an empty map, and the whole map is
        // replaced rather than merged.
        savedEvents = hdfsStatus.readStatusFromHdfs(statusFileName, inputStream -> {
            try (var snappyInputStream = new SnappyInputStream(inputStream)) {
                return Utils.<Map<String, Map<String, Integer>>>fromJson(snappyInputStream, TYPE_REFERENCE);
            } catch (IOException e) {
                LOGGER.warn("read status error,use empty");
                return new HashMap<String, Map<String, Integer>>();
            }
        }).orElse(new HashMap<>());
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("read status cost:{}", (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Skips the HDFS write unless a processor or expiry pass has set change.
     */
    public void saveIfChange() throws IOException {
        if (!change) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // Write errors are logged and rethrown so the caller knows the state was not saved.
        hdfsStatus.writeStatusToHdfs(statusFileName, outputStream -> {
            try (var snappyOutputStream = new SnappyOutputStream(outputStream)) {
                Utils.writeJson(snappyOutputStream, savedEvents);
            } catch (IOException e) {
                LOGGER.warn("saveIfChange status error");
                throw new UncheckedIOException(e);
            }
        });
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("saveIfChange status cost:{}", (System.currentTimeMillis() - startTime));
        }
    }

    public StatusMgr setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        return this;
    }

    public StatusMgr setHadoopConf(Map<String, String> hadoopConf) {
        this.hadoopConf = hadoopConf;
        return this;
    }

    public StatusMgr setResType(String resType) {
        this.resType = resType;
        return this;
    }

    public StatusMgr setPartitionId(int partitionId) {
        this.partitionId = partitionId;
        return this;
    }

    public StatusMgr setCalcPeriodMs(long calcPeriodMs) {
        this.calcPeriodMs = calcPeriodMs;
        return this;
    }

    public StatusMgr setBatchStartTime(long batchStartTime) {
        this.batchStartTime = batchStartTime;
        return this;
    }

    public StatusMgr setEventStrategyFloder(String eventStrategyFloder) {
        this.eventStrategyFloder = eventStrategyFloder;
        return this;
    }

    public StatusMgr setEventStrategyFileName(String eventStrategyFileName) {
        this.eventStrategyFileName = eventStrategyFileName;
        return this;
    }

    public StatusMgr setEventStrategyPartitionNumber(int eventStrategyPartitionNumber) {
        this.eventStrategyPartitionNumber = eventStrategyPartitionNumber;
        return this;
    }

    /**
     * Holds the duration rules read from HDFS JSON: the periods needed to report a sustained
     * abnormal status, the recovery strategy, and the e2e recovery length.
     */
    @Data
    @NoArgsConstructor
    @Accessors(chain = true)
    private static class DurationConf {
        private int overThresholdTime;
        private String recoverStrategy;
        private int e2eRecoverTime;
    }

    // 差质量或者停运状态下的逻辑
    private StatusProcessor overThresholdProcessor = new StatusProcessor() {

        // Records a new abnormal status starting at timeId. With a threshold of 1 or less the
        // duration is met at once, so the flag is set and both events are returned together.
        private List<EnumHappenTime> overThreshold(Map<String, Integer> id2StatusMap, String id,
            EnumStatus status, long timeId) {
            change = true;
            if (overThresholdTimes > 1) {
                id2StatusMap.put(id, merge(timeId, status));
                return Arrays.asList(EnumHappenTime.FIRSTPERIOD);
            }
            id2StatusMap.put(id, setReachDration(merge(timeId, status)));
            return Arrays.asList(EnumHappenTime.FIRSTPERIOD, EnumHappenTime.REACHDURATION);
        }

        @Override
        public List<EnumHappenTime> noOldStatus(Map<String, Integer> id2StatusMap, String id,
            long timeId, EnumStatus status) {
            return overThreshold(id2StatusMap, id, status, timeId);
        }

        @Override
        public List<EnumHappenTime> statusChange(Map<String, Integer> id2StatusMap, String id,
            long timeId, EnumStatus status) {
            return overThreshold(id2StatusMap, id, status, timeId);
        }

        @Override
        public List<EnumHappenTime> statusNoChange(Map<String, Integer> id2StatusMap, String id, int times) {
            Integer value = id2StatusMap.get(id);
            // The flag makes REACHDURATION fire once per status run. For example, with a threshold
            // of 3 and a start at period 10, period 12 gives times 3 and emits it, while period 13
            // finds the flag set and returns nothing.
            if ((times >= overThresholdTimes) && (!reachDration(value))) {
                id2StatusMap.put(id, setReachDration(value));
                change = true;
                return Arrays.asList(EnumHappenTime.REACHDURATION);
            }
            return Collections.emptyList();
        }
    };

    // 处理恢复状态下的逻辑
    private StatusProcessor recoverProcessor = new StatusProcessor() {

        // A recovery with no stored abnormal status emits nothing and stores nothing, so ids that
        // were never abnormal leave no trace.
        @Override
        public List<EnumHappenTime> noOldStatus(Map<String, Integer> id2StatusMap, String id,
            long timeId, EnumStatus status) {
            return Collections.emptyList();
        }

        @Override
        public List<EnumHappenTime> statusChange(Map<String, Integer> id2StatusMap, String id,
            long timeId, EnumStatus status) {
            change = true;
            // Entering recovery from an abnormal status: if one period is enough, the entry is
            // removed at once and both events are returned; otherwise RECOVER is stored with its
            // start period.
            if (recoverTimes <= 1) {
                id2StatusMap.remove(id);
                return Arrays.asList(EnumHappenTime.FIRSTPERIOD, EnumHappenTime.REACHDURATION);
            } else {
                id2StatusMap.put(id, merge(timeId, status));
                return Arrays.asList(EnumHappenTime.FIRSTPERIOD);
            }
        }

        @Override
        public List<EnumHappenTime> statusNoChange(Map<String, Integer> id2StatusMap, String id, int times) {
            // Once recovery has lasted recoverTimes periods the entry is removed, so REACHDURATION
            // fires only once. For example, with 3 and a start at period 20, it fires at period
            // 22.
            if (times >= recoverTimes) {
                change = true;
                id2StatusMap.remove(id);
                return Arrays.asList(EnumHappenTime.REACHDURATION);
            }
            return Collections.emptyList();
        }
    };
}
