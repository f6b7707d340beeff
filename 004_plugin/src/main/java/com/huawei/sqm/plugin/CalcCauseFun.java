/*
 * Turns each input record into an output record that carries four pressure-cause fields. The call
 * copies the fields named by the input schema into a working map and puts the ring's hybrid flag
 * from the broadcast map into a side map. It then evaluates the threshold rules for five
 * indicators. calcCause combines those results with checks on interface name, speed and service
 * role to build a cause bitmask, a detail bitmask and one priority cause, and writes them into the
 * working map, which is then wrapped in a record of the output schema. calIndOverThreshold must
 * run before calcCause, since calcCause only reads its results.
 */
package com.huawei.sqm.plugin;

import static com.huawei.sqm.plugin.NodePressConstant.CRC_ERROR;
import static com.huawei.sqm.plugin.NodePressConstant.CRC_ERROR_16;
import static com.huawei.sqm.plugin.NodePressConstant.GE_LIMIT_TO_M;
import static com.huawei.sqm.plugin.NodePressConstant.GE_LIMIT_TO_M_8;
import static com.huawei.sqm.plugin.NodePressConstant.HIGH_UTIL;
import static com.huawei.sqm.plugin.NodePressConstant.HIGH_UTIL_1;
import static com.huawei.sqm.plugin.NodePressConstant.HIGH_UTIL_2;
import static com.huawei.sqm.plugin.NodePressConstant.HYBRIC_RING;
import static com.huawei.sqm.plugin.NodePressConstant.HYBRIC_RING_4;
import static com.huawei.sqm.plugin.NodePressConstant.I10059_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.I10059_RULE;
import static com.huawei.sqm.plugin.NodePressConstant.I10060_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.I10060_RULE;
import static com.huawei.sqm.plugin.NodePressConstant.I10134_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.I10134_RULE;
import static com.huawei.sqm.plugin.NodePressConstant.I10138_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.I10140_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.I10141_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.I10142_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.IF_SHOWNAME_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.IF_SPEED_1G;
import static com.huawei.sqm.plugin.NodePressConstant.IF_SPEED_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.IS_HYBRIC_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.RING_ID_KEY;
import static com.huawei.sqm.plugin.NodePressConstant.SERVICE_ROLE_KEY;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Group;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Ruler;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Threshold;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.util.MathUtils;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.script.ScriptException;

import org.apache.commons.collections4.MapUtils;
import org.apache.spark.api.java.Optional;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.broadcast.Broadcast;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 计算节点压力原因：过载、混合环、GE接口限速、CRC错误
 */
public class CalcCauseFun implements Function<StructuredRecord, StructuredRecord> {

    /**
     * Maps each indicator field name to the rule ID looked up in rules. calIndOverThreshold
     * evaluates exactly these five entries, and calcCause reads their results by the same
     * indicator keys, so a new indicator needs both an entry here and a use there.
     */
    private static final Map<String, String> IND_2_RULE_NAME_MAP = new HashMap<>(1);

    private static final Logger LOGGER = LoggerFactory.getLogger(NodebPressPlugin.class);

    private static final long serialVersionUID = 8117109437684230001L;

    /**
     * Copied in the constructor; names the fields copied from each input record into the working
     * map.
     */
    private final SchemaField[] inSchemas;

    /**
     * Passed to StructuredRecord.create together with the working map, which by then also holds
     * the four cause fields.
     */
    private final SchemaField[] outSchemas;

    /**
     * Rules keyed by rule ID. An indicator whose rule is absent never counts as over threshold,
     * because overThreshold returns false for a null ruler.
     */
    private final Map<String, Ruler> rules;

    /**
     * Maps a ring ID string to its hybrid-ring flag; NodebPressPlugin.transform builds it once on
     * the driver. It is read on each call, and a null value is replaced by an empty map.
     */
    private final Broadcast<Map<String, Boolean>> ringId2Ge10GeRingBroadcast;

    static {
        IND_2_RULE_NAME_MAP.put(I10059_KEY, I10059_RULE);
        IND_2_RULE_NAME_MAP.put(I10060_KEY, I10060_RULE);
        IND_2_RULE_NAME_MAP.put("r2084_i10005", "r2084_i10005_rule");
        IND_2_RULE_NAME_MAP.put("r2084_i10007", "r2084_i10007_rule");
        IND_2_RULE_NAME_MAP.put(I10134_KEY, I10134_RULE);
    }

    /**
     * 构造节点压力原因计算函数
     *
     * @param inSchemas                   输入schema
     * @param outSchemas                  输出schema
     * @param rules                          ruler
     * @param ringId2Ge10GeRingBroadcast 环ID到是否混合环的广播
     */
    public CalcCauseFun(SchemaField[] inSchemas, SchemaField[] outSchemas, Map<String, Ruler> rules,
                        Broadcast<Map<String, Boolean>> ringId2Ge10GeRingBroadcast) {
        // Arrays.copyOf copies the arrays, so later changes to the caller's arrays do not alter
        // these schemas; the SchemaField objects themselves are shared.
        this.inSchemas = Arrays.copyOf(inSchemas, inSchemas.length);
        this.outSchemas = Arrays.copyOf(outSchemas, outSchemas.length);
        this.rules = rules;
        this.ringId2Ge10GeRingBroadcast = ringId2Ge10GeRingBroadcast;
    }

    @Override
    public StructuredRecord call(StructuredRecord record) throws Exception {
        return calcCauseFun(record);
    }

    /**
     * 计算瓶颈原因与事件原因
     *
     * @param data 原始数据
     * @return result
     */
    private StructuredRecord calcCauseFun(StructuredRecord data) {
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(inSchemas.length + 1);
        // Holds conditions that come from outside the record itself; only the hybrid flag is put
        // here.
        Map<String, Object> dataMapExt = Maps.newHashMapWithExpectedSize(1);
        for (SchemaField field : inSchemas) {
            dataMap.put(field.getName(), data.get(field.getName()));
        }
        // 查询该记录所在环是否为混合环
        Object hybricRing = Optional.ofNullable(ringId2Ge10GeRingBroadcast.getValue())
                .orElse(new HashMap<>())
                .get(Objects.toString(data.get(RING_ID_KEY), ""));
        // The flag is null when the ring ID is missing from the broadcast map, and a record with
        // no ring ID is looked up under the empty string. Records that FilterEmptyRingIdFun
        // dropped still reach this function, because transform maps the unfiltered input, so null
        // here is normal and isHybricRing treats it as not hybrid.
        dataMapExt.put(IS_HYBRIC_KEY, hybricRing);

        for (SchemaField field : inSchemas) {
            dataMap.put(field.getName(), data.get(field.getName()));
        }
        // Must run before calcCause, which only consumes these booleans.
        Map<String, Boolean> ind2OverThresholdMap = calIndOverThreshold(dataMap);
        calcCause(dataMap, dataMapExt, ind2OverThresholdMap);
        return StructuredRecord.create(outSchemas, dataMap);
    }

    /**
     * Yields one entry per key of IND_2_RULE_NAME_MAP. An entry is true only when the record has a
     * non-null value for the indicator and some threshold of its ruler matches. A non-null value
     * must be a Double, because it is cast before the rule is applied.
     */
    public Map<String, Boolean> calIndOverThreshold(Map<String, Object> rst) {
        Map<String, Boolean> ind2OverThreshold = new HashMap<>();
        IND_2_RULE_NAME_MAP.forEach((indicator, rulerName) -> {
            Ruler ruler = rules.get(rulerName);
            ind2OverThreshold.put(indicator, !Objects.isNull(rst.get(indicator))
                    && overThreshold((Double) rst.get(indicator), ruler));
        });
        return ind2OverThreshold;
    }

    /**
     * 计算原因并写入数据
     *
     * @param data    原始数据
     * @param dataExt 其他条件
     * @param ind2OverThresholdMap 指标对应的规则结果
     */
    public void calcCause(Map<String, Object> data, Map<String, Object> dataExt,
                          Map<String, Boolean> ind2OverThresholdMap) {
        // Bits are set with |=, so each condition is independent and several causes can be present
        // at once.
        int cause = 0;
        int causeDetail = 0;

        // The second high-utilization flag needs both r2084_i10005 and r2084_i10134 over
        // threshold; the first needs only r2084_i10007.
        int highUtil2 = (isOverThreshold(ind2OverThresholdMap, "r2084_i10005")
                && isOverThreshold(ind2OverThresholdMap, I10134_KEY)) ? 1 : 0;
        int highUtil1 = (isOverThreshold(ind2OverThresholdMap, "r2084_i10007")) ? 1 : 0;
        // HIGH_UTIL_1 and HIGH_UTIL are both 1, so either flag sets the same bit of cause, while
        // causeDetail keeps them apart as bits 1 and 2.
        cause |= (HIGH_UTIL_1 * highUtil1);
        cause |= (HIGH_UTIL * highUtil2);
        causeDetail |= (HIGH_UTIL_1 * highUtil1);
        causeDetail |= (HIGH_UTIL_2 * highUtil2);

        // A hybrid ring needs an NNI service role and a true broadcast flag.
        int hybricRing = isHybricRing(data, dataExt) ? 1 : 0;
        cause |= (HYBRIC_RING * hybricRing);
        causeDetail |= (HYBRIC_RING_4 * hybricRing);

        int geLimitToM = isLimitToM(data) ? 1 : 0;
        cause |= (GE_LIMIT_TO_M * geLimitToM);
        causeDetail |= (GE_LIMIT_TO_M_8 * geLimitToM);

        // Either CRC indicator over threshold sets the CRC bits.
        int crcError = (isOverThreshold(ind2OverThresholdMap, I10059_KEY)
                || isOverThreshold(ind2OverThresholdMap, I10060_KEY)) ? 1 : 0;
        cause |= (CRC_ERROR * crcError);
        causeDetail |= (CRC_ERROR_16 * crcError);

        // Example: with only r2084_i10007 and r2084_i10059 over threshold on a hybrid NNI port,
        // cause is 1|2|8 = 11, causeDetail is 1|4|16 = 21 and the priority cause is 1. The same
        // cause value goes to r2084_i10138 and r2084_i10140, and all four fields are stored as
        // doubles.
        data.put(I10138_KEY, (double) cause);
        data.put(I10140_KEY, (double) cause);
        data.put(I10141_KEY, (double) getPriorityCause(cause));
        data.put(I10142_KEY, (double) causeDetail);
    }

    /**
     * 按优先级返回原因
     *
     * @param cause cause
     * @return cause
     */
    private int getPriorityCause(int cause) {
        // Returns the single highest-priority bit in the order high utilization, hybrid ring, GE
        // limit, CRC, or 0 when none is set; comparing with 1 works because HIGH_UTIL is 1.
        // Example: cause 12 (4|8) returns GE_LIMIT_TO_M, which is 4.
        if ((cause & HIGH_UTIL) == 1) {
            return HIGH_UTIL;
        } else if ((cause & HYBRIC_RING) == HYBRIC_RING) {
            return HYBRIC_RING;
        } else if ((cause & GE_LIMIT_TO_M) == GE_LIMIT_TO_M) {
            return GE_LIMIT_TO_M;
        } else if ((cause & CRC_ERROR) == CRC_ERROR) {
            return CRC_ERROR;
        } else {
            return 0;
        }
    }

    /**
     * The show name is lower-cased with an English locale and must contain gigabitethernet; a null
     * name becomes the text null and fails. A missing speed parses as 0 and so counts as below 1G,
     * so GigabitEthernet0/0/1 with no speed gives true. A non-numeric speed makes
     * Double.parseDouble throw NumberFormatException.
     */
    private boolean isLimitToM(Map<String, Object> data) {
        return Objects.toString(data.get(IF_SHOWNAME_KEY)).toLowerCase(Locale.ENGLISH).contains("gigabitethernet")
                && Double.parseDouble(Objects.toString(data.get(IF_SPEED_KEY), "0")) < IF_SPEED_1G;
    }

    /**
     * Reads the key isHybric, the same text as IS_HYBRIC_KEY, under which calcCauseFun stored the
     * flag. The role is matched against NNI without regard to case; a null role becomes the text
     * null and fails, and a null or non-Boolean flag also gives false.
     */
    private boolean isHybricRing(Map<String, Object> data, Map<String, Object> dataExt) {
        Object hybricRing = dataExt.get("isHybric");
        return Objects.toString(data.get(SERVICE_ROLE_KEY)).equalsIgnoreCase("NNI") && !Objects.isNull(hybricRing)
                && hybricRing instanceof Boolean && (boolean) hybricRing;
    }

    /**
     * Returns false for a null or empty map; otherwise the stored Boolean is unboxed. Every key
     * that calcCause passes is a key of IND_2_RULE_NAME_MAP, and calIndOverThreshold stores a
     * value for each of those.
     */
    private boolean isOverThreshold(Map<String, Boolean> ind2OverThresholdMap,  String ind) {
        return !MapUtils.isEmpty(ind2OverThresholdMap) && ind2OverThresholdMap.get(ind);
    }

    /**
     * Tries every threshold of every group in order: MathUtils.calculate applies the threshold's
     * formula to the value, and the result is tested against the threshold's condition. The first
     * match returns true, so the rule acts as an OR over all thresholds; no ruler or no match
     * returns false.
     */
    private boolean overThreshold(Double value, Ruler ruler) {
        if (Objects.isNull(ruler)) {
            return false;
        }
        List<Group> groups = ruler.getGroups();
        for (Group group : groups) {
            for (Threshold threshold : group.getThresholds()) {
                String formula = threshold.getFormula();
                double calcValue = 0.0;
                try {
                    // If the formula fails, the error is logged and this threshold is skipped.
                    calcValue = MathUtils.calculate(value, formula);
                } catch (ScriptException e) {
                    LOGGER.warn("value {} ruluer {} compare error!", value, String.valueOf(ruler));
                    continue;
                }
                if (MathUtils.compareWithCondition(calcValue, threshold.getCondition())) {
                    return true;
                }
            }
        }
        return false;
    }
}
