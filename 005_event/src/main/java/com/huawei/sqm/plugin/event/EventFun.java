/*
 * Evaluates each incoming Spark record against layered event rules and publishes JSON events to
 * Kafka when an indicator's state changes. For each partition, call builds a Context by reading
 * threshold rules from HDFS and starting a StatusMgr, then runs every record through every layered
 * indicator, then saves the status. An indicator's status comes either from a bit field in the
 * record or from threshold formulas in the rule map. StatusMgr.process decides whether that status
 * produces happen-times. A template is filled from a parameter map only when it does. During the
 * first minute of each hour, expired status entries are also turned into recover events.
 */
package com.huawei.sqm.plugin.event;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Group;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Ruler;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Threshold;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.util.MathUtils;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.event.EventParam.LayeredEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.script.ScriptException;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.spark.TaskContext;
import org.apache.spark.api.java.function.VoidFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates accessors and chained setters, so the driver can configure one instance, and
 * Spark then calls it once per partition iterator.
 */
@Data
@Accessors(chain = true)
public class EventFun implements VoidFunction<Iterator<StructuredRecord>>
{
    private static final long serialVersionUID = 6116175950541998446L;

    private static final Logger LOGGER = LoggerFactory.getLogger(EventPlugin.class);

    /**
     * Only an initial-capacity hint for the parameter maps; maps grow past it when the input
     * schema has more fields.
     */
    private static final int PARAM_SIZE = 32;

    private static final int MAX_EVENTS = 10_000;

    private static final int MAX_RULE_SIZE = 100;

    /**
     * Its layered events are walked for every record, and its key property names the record field
     * used as the status id.
     */
    private EventParam eventParam = new EventParam();

    /**
     * Passed unchanged to the KafkaSaver opened for each partition.
     */
    private Map<String, Object> kafkaConfig;

    /**
     * Every field listed here is copied by name from the record into event parameters; the
     * over-threshold path needs it to be non-null.
     */
    private List<SchemaField> inSchemas;

    private Map<String, String> hadoopConf;

    private String applicationName;

    /**
     * 状态保存时间
     */
    private long retainTime;

    private String resType;

    private long calcPeriodMs;

    /**
     * This and the next two fields are handed only to StatusMgr, which uses them to locate the
     * recover strategy it exposes.
     */
    private String eventStrategyFloder;

    private String eventStrategyFileName;

    private int eventStrategyPartitionNumber;

    /**
     * 告警规则存放的路径，可以不存在
     */
    private String thresholdFloder;

    /**
     * Used together with thresholdFloder and thresholdPartitionNumber only when the folder is
     * non-empty.
     */
    private String thresholdFileName;

    private int thresholdPartitionNumber;

    @Override
    public void call(Iterator<StructuredRecord> iterator) throws Exception
    {
        // The order ini, calc, end matters: status is loaded before any record is judged. If calc
        // throws, end is skipped, and that partition's status changes are not saved.
        long startTime = System.currentTimeMillis();
        Context context = ini();
        calc(iterator, context);
        end(context);

        LOGGER.warn("{} partitionId:{} process cost:{}", resType, TaskContext.getPartitionId(),
                System.currentTimeMillis() - startTime);
    }

    private Context ini() throws Exception
    {
        // Floors the current time to the period start; with calcPeriodMs 300000 and a clock of
        // 1023456 ms this gives 900000. A zero period throws ArithmeticException.
        long batchStartTime = (System.currentTimeMillis() / calcPeriodMs) * calcPeriodMs;

        // An empty folder yields no rules. Any indicator without a status field then fails later
        // in calcStatus, because no ruler is found.
        Map<String, Ruler> indicatorRulerMap = StringUtils.isEmpty(thresholdFloder)
            ? Collections.emptyMap()
            : HdfsReader.INSTANCE
                .read(HdfsParam.<Map<String, Ruler>> builder()
                    .folder(thresholdFloder)
                    .fileName(thresholdFileName)
                    .hadoopConf(hadoopConf)
                    .partitionNumber(thresholdPartitionNumber)
                    .readStreamFun(this::readRuleFun)
                    .build())
                .orElse(Collections.emptyMap());

        StatusMgr statusMgr = new StatusMgr().setCalcPeriodMs(calcPeriodMs)
            .setHadoopConf(hadoopConf)
            .setResType(resType)
            .setBatchStartTime(batchStartTime)
            .setApplicationName(applicationName)
            .setPartitionId(TaskContext.getPartitionId())
            .setEventStrategyFloder(eventStrategyFloder)
            .setEventStrategyFileName(eventStrategyFileName)
            .setEventStrategyPartitionNumber(eventStrategyPartitionNumber);
        // Must run before any record is processed, since process and reomveExpiredStatus rely on
        // the state it loads.
        statusMgr.ini();

        return new Context().setBatchStartTime(batchStartTime)
            .setStatusMgr(statusMgr)
            .setIndicatorRulerMap(indicatorRulerMap);
    }

    private void end(Context context) throws Exception
    {
        // Status is written back only when processing changed it, avoiding a write for quiet
        // partitions.
        context.getStatusMgr()
            .saveIfChange();
    }

    private void calc(Iterator<StructuredRecord> iterator, Context context) throws Exception
    {
        // The saver is opened per partition and closed by try-with-resources after the expiry
        // pass, so expiry events go through the same producer.
        try (KafkaSaver kafkaSaver = new KafkaSaver(kafkaConfig,
                "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_EVENT_STREAM._DEFAULT", null))
        {
            while (iterator.hasNext())
            {
                StructuredRecord record = iterator.next();
                // Every record is evaluated once per configured indicator, so one record can emit
                // several events.
                for (Entry<String, LayeredEvent> layeredEventEntry : eventParam.getLayeredEvents()
                    .entrySet())
                {
                    calcOneIndicator(context, record, layeredEventEntry, kafkaSaver);
                }
            }
            // Runs after all records, so expiry is judged on status already updated by this batch.
            reomveExpiredStatus(context, kafkaSaver);
        }
    }

    private void reomveExpiredStatus(Context context, KafkaSaver kafkaSaver)
    {
        LocalDateTime now = LocalDateTime.now();
        // Uses the executor's local clock: a batch that runs at 10:00:30 performs the sweep, while
        // one at 10:01:00 skips it until the next hour.
        if (now.getMinute() != 0)
        {
            return;
        }

        for (Entry<String, LayeredEvent> entry : eventParam.getLayeredEvents()
            .entrySet())
        {
            String indicator = entry.getKey();
            // Expired entries always use the recover template, whatever their last status.
            String eventJson = entry.getValue()
                .getEventJson(EnumStatus.RECOVER);
            List<String> ids = context.getStatusMgr()
                .reomveExpiredStatus(indicator, retainTime);
            if (ids.isEmpty())
            {
                continue;
            }

            for (String id : ids)
            {
                // No record exists for an expired id, so only the base keys are filled, with
                // status EXPIRED and time_id set to the batch start, not a record time.
                Map<String, Object> paramMap = genRecoverParam(null, id,
                    Arrays.asList(EnumHappenTime.EXPIRED), context.getBatchStartTime(),
                    context.statusMgr.getRecoverStrategy());

                String event = genEvent(eventJson, paramMap);
                kafkaSaver.save(event);
            }
        }
    }

    private Map<String, Object> genRecoverParam(StructuredRecord record, String id,
        List<EnumHappenTime> happenTimes, long timeId, String recoverStrategy)
    {
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(PARAM_SIZE);
        // A fresh UUID for each event, so repeated events for the same id stay distinguishable.
        paramMap.put("uuid", UUID.randomUUID()
            .toString());
        paramMap.put("id", id);
        paramMap.put("status", toString(happenTimes));
        paramMap.put("time_id", timeId);
        paramMap.put("recoverStrategy", recoverStrategy);

        // Record fields are written after the base keys, so a schema field named id, status or
        // time_id overrides those entries.
        if (record != null && inSchemas != null)
        {
            for (SchemaField f : inSchemas)
            {
                paramMap.put(f.getName(), record.get(f.getName()));
            }
        }

        return paramMap;
    }

    private Map<String, Object> genOverThresholdParam(StructuredRecord record, Object value,
        List<EnumHappenTime> happenTimes)
    {
        // Record fields are copied after value and uuid, so schema fields with those names replace
        // them. Status is written last and cannot be overridden.
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(PARAM_SIZE);
        paramMap.put("value", value);
        paramMap.put("uuid", UUID.randomUUID()
            .toString());
        for (SchemaField f : inSchemas)
        {
            paramMap.put(f.getName(), record.get(f.getName()));
        }
        paramMap.put("status", toString(happenTimes));
        return paramMap;
    }

    private String toString(List<EnumHappenTime> happenTimes)
    {
        // Joins enum names with commas, so a list holding only EXPIRED becomes "EXPIRED", and an
        // empty list becomes "".
        return happenTimes.stream()
            .map(Enum::name)
            .collect(Collectors.joining(","));
    }

    private void calcOneIndicator(Context context, StructuredRecord record,
        Entry<String, LayeredEvent> layeredEventEntry, KafkaSaver kafkaSaver)
        throws ScriptException
    {
        String indicator = layeredEventEntry.getKey();
        Object value = record.get(indicator);

        LayeredEvent layeredEvent = layeredEventEntry.getValue();
        String statusPro = layeredEvent.getStatusPro();

        // A configured status field takes precedence over threshold evaluation; rules are
        // consulted only when statusPro is empty.
        EnumStatus status;
        if (StringUtils.isNotEmpty(statusPro))
        {
            // The status field must hold a non-null Integer, or the cast throws and the partition
            // fails.
            status = getStatusFromPerf(layeredEvent, (int) record.get(statusPro));
        }
        else
        {
            status = calcStatus(context, indicator, value, layeredEvent);
        }

        // A null key field yields "" as the id, so all such records share one status entry.
        String id = getKey(eventParam.getKeyPros(), record);
        // time_id must be a non-null Long in every record. An empty result means the status
        // change, if any, does not produce an event.
        List<EnumHappenTime> happenTimes = context.getStatusMgr()
            .process(id, indicator, (long) record.get("time_id"), status);
        if (happenTimes.isEmpty())
        {
            return;
        }

        Map<String, Object> paramMap = (status == EnumStatus.RECOVER)
            ? genRecoverParam(record, id, happenTimes, (long) record.get("time_id"),
                context.statusMgr.getRecoverStrategy())
            : genOverThresholdParam(record, value, happenTimes);
        String eventJson = layeredEvent.getEventJson(status);

        String event = genEvent(eventJson, paramMap);
        kafkaSaver.save(event);
    }

    private EnumStatus calcStatus(Context context, String indicator, Object value,
        LayeredEvent layeredEvent) throws ScriptException
    {
        // The lookup happens before the value check, so a missing ruler throws even for records
        // whose value is null.
        Ruler ruler = context.getIndicatorRulerMap()
            .get(layeredEvent.getThresholdDefinition());
        if (ruler == null)
        {
            throw new IllegalStateException("can not find ruler for " + indicator);
        }

        // A null value, or one equal to this fixed Long, counts as recovered without evaluating
        // any formula.
        if (value == null || value.equals(-1879048191L))
        {
            return EnumStatus.RECOVER;
        }

        Threshold threshold = overThreshold(value, layeredEvent, ruler);
        if (threshold != null)
        {
            // The first matching threshold's level picks the status; when nothing matches, the
            // indicator is treated as recovered.
            return layeredEvent.getEventStatus(threshold.getLevel());
        }

        return EnumStatus.RECOVER;
    }

    private EnumStatus getStatusFromPerf(LayeredEvent layeredEvent, int indicatorStatus)
    {
        EnumStatus status = EnumStatus.RECOVER;
        // Zero means no bits are set, so the indicator is recovered.
        if (indicatorStatus == 0)
        {
            return status;
        }

        for (Entry<Integer, EnumStatus> entry : layeredEvent.getIndicatorSta2EventStatus()
            .entrySet())
        {
            // Bitwise match, with the first entry in the map's iteration order winning. For
            // example, a status of 6 matches a key of 2 or 4, whichever comes first.
            if ((indicatorStatus & entry.getKey()) != 0)
            {
                status = entry.getValue();
                break;
            }
        }

        return status;
    }

    private Threshold overThreshold(Object value, LayeredEvent layeredEvent, Ruler ruler)
        throws ScriptException
    {
        // Groups and their thresholds are scanned in list order, and the first satisfied threshold
        // is returned. Rule order therefore decides which level is reported when several
        // conditions hold.
        List<Group> groups = ruler.getGroups();
        for (Group group : groups)
        {
            for (Threshold threshold : group.getThresholds())
            {
                // 阈值的告警级别必须包含层级中的级别，如果不包含层级中的级别，则该阈值不会报告错误
                EnumStatus status = layeredEvent.getEventStatus(threshold.getLevel());
                if (status == null)
                {
                    continue;
                }

                String formula = threshold.getFormula();
                // The formula is applied to the raw indicator value, and the result is tested
                // against the threshold's condition.
                double calcValue = MathUtils.calculate(value, formula);
                if (MathUtils.compareWithCondition(calcValue, threshold.getCondition()))
                {
                    return threshold;
                }
            }
        }
        return null;
    }

    private Map<String, Ruler> readRuleFun(InputStream inputStream)
    {
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
        {
            String line;
            // Each line holds one Ruler as JSON. A later line with the same rule id replaces the
            // earlier one, and MAX_RULE_SIZE only sizes the map.
            Map<String, Ruler> rulerMap = Maps.newHashMapWithExpectedSize(MAX_RULE_SIZE);
            while ((line = reader.readLine()) != null)
            {
                Ruler ruler = Utils.fromJson(line, Ruler.class);
                rulerMap.put(ruler.getRuleId(), ruler);
            }
            return rulerMap;
        }
        catch (IOException e)
        {
            LOGGER.warn("read rule error", e);
            // An unreadable file fails the read here instead of yielding no rules.
            throw new UncheckedIOException("read rule error", e);
        }
    }

    private String getKey(String keyPro, StructuredRecord record)
    {
        // Reads the record field whose name is keyPro, not a fixed field.
        Object keyValue = record.get(keyPro);
        return keyValue == null ? "" : keyValue.toString();
    }

    private String genEvent(String eventJson, Map<String, Object> recordMap)
    {
        // Replaces placeholders of the form &(name) with map values. Names not in the map are left
        // as written, and &&(name) stays as the literal &(name).
        return new StringSubstitutor(recordMap, "&(", ")", '&').replace(eventJson);
    }

    /**
     * Holds per-call state: the status manager, the rules read for this call, and the floored
     * batch start. It is rebuilt on every call and never shared between partitions.
     */
    private static class Context
    {
        private StatusMgr statusMgr;

        private Map<String, Ruler> indicatorRulerMap;

        private long batchStartTime;

        public Context()
        {
        }

        public StatusMgr getStatusMgr()
        {
            return this.statusMgr;
        }

        public Map<String, Ruler> getIndicatorRulerMap()
        {
            return this.indicatorRulerMap;
        }

        public long getBatchStartTime()
        {
            return this.batchStartTime;
        }

        public Context setStatusMgr(StatusMgr statusMgr)
        {
            this.statusMgr = statusMgr;
            return this;
        }

        public Context setIndicatorRulerMap(Map<String, Ruler> indicatorRulerMap)
        {
            this.indicatorRulerMap = indicatorRulerMap;
            return this;
        }

        public Context setBatchStartTime(long batchStartTime)
        {
            this.batchStartTime = batchStartTime;
            return this;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
                return true;
            if (!(o instanceof Context))
                return false;
            final Context other = (Context) o;
            if (!other.canEqual((Object) this))
                return false;
            final Object this$statusMgr = this.getStatusMgr();
            final Object other$statusMgr = other.getStatusMgr();
            if (this$statusMgr == null ? other$statusMgr != null
                : !this$statusMgr.equals(other$statusMgr))
                return false;
            final Object this$indicatorRulerMap = this.getIndicatorRulerMap();
            final Object other$indicatorRulerMap = other.getIndicatorRulerMap();
            if (this$indicatorRulerMap == null ? other$indicatorRulerMap != null
                : !this$indicatorRulerMap.equals(other$indicatorRulerMap))
                return false;
            if (this.getBatchStartTime() != other.getBatchStartTime())
                return false;
            return true;
        }

        protected boolean canEqual(Object other)
        {
            return other instanceof Context;
        }

        @Override
        public int hashCode()
        {
            // Combines the three fields with multiplier 59, using 43 for null references and
            // folding the long's high and low halves together.
            final int PRIME = 59;
            int result = 1;
            final Object $statusMgr = this.getStatusMgr();
            result = result * PRIME + ($statusMgr == null ? 43 : $statusMgr.hashCode());
            final Object $indicatorRulerMap = this.getIndicatorRulerMap();
            result = result * PRIME + ($indicatorRulerMap == null ? 43 : $indicatorRulerMap.hashCode());
            final long $batchStartTime = this.getBatchStartTime();
            result = result * PRIME + (int) ($batchStartTime >>> 32 ^ $batchStartTime);
            return result;
        }

        @Override
        public String toString()
        {
            return "EventFun.Context(statusMgr=" + this.getStatusMgr() + ", indicatorRulerMap="
                + this.getIndicatorRulerMap() + ", batchStartTime=" + this.getBatchStartTime() + ")";
        }
    }
}
