/*
 * Turns one streaming record into an output record that carries health verdicts for a TWAMP or
 * Y1731 test. call copies the input fields into a working map. It then picks TWAMP or Y1731 by
 * which resource-instance field is set and builds that test's table of field and rule names.
 * createAndGetStatus gates the record with preCheck, gathers the three max values and grades each
 * against its Ruler through analyzeThresholdFile and overThreshold. It writes an overall status, a
 * packed indiSta code and three out-of-threshold flags back into the map, while the rules map and
 * both schema arrays are fixed at construction and shared by every call.
 */
package com.huawei.sqm.plugin;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Group;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Ruler;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Threshold;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.util.MathUtils;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.script.ScriptException;

import org.apache.spark.api.java.function.Function;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Real-time telemetry data analyze streaming
 *
 */
public class CalcFun implements Function<StructuredRecord, StructuredRecord> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CalcFun.class);

    /**
     * Spark serializes Function instances to ship them to executors, so this object and its fields
     * travel with each task.
     */
    private static final long serialVersionUID = 2149247755486302853L;

    /**
     * Bit offset of the delay status inside indiSta; each status is 0 to 2 and fits in two bits,
     * so loss sits in bits 0-1, delay in bits 2-3 and jitter in bits 4-5.
     */
    private static final int DELAY_SHIFT = 2;

    private static final int JITTER_SHIFT = 4;

    /**
     * Only tests whose app field holds exactly this value are graded; any other non-null app value
     * makes preCheck skip the record.
     */
    private static final String SRV6 = "VPN_Analysis";

    /**
     * Input field compared against SRV6 in preCheck for the TWAMP side.
     */
    private static final String TWAMP_APP = "r3020_p1230";

    private static final String Y1731_APP = "r3050_p1038";

    /**
     * A non-null value in this input field marks the record as TWAMP, which wins over Y1731 when
     * both ids are set.
     */
    private static final String TWAMP_RES_INS_ID = "r3020_p1004";

    private static final String Y1731_RES_INS_ID = "r3050_p1004";

    /**
     * Logical keys into the per-test tables built by createTwampY1731Map; the rule entries name
     * rule ids that must match keys of rules to be graded.
     */
    private static final String PKG_LOSS_RULE = "pkgLossRule";

    private static final String DELAY_RULE = "delayRule";

    private static final String JITTER_RULE = "jitterRule";

    private static final String NUM_OF_OUT_THRESHOLD_DELAY = "numOfOutThresholdDelayOfVPN";

    private static final String NUM_OF_OUT_THRESHOLD_JITTER = "numOfOutThresholdJitterOfVPN";

    private static final String NUM_OF_OUT_THRESHOLD_LOSSPKTS = "numOfOutThresholdLossPktsOfVPN";

    private static final String INDISTA = "indiSta";

    private static final String MAX_PKG_LOSS = "maxPkgLoss";

    private static final String MAX_DELAY = "maxDelay";

    private static final String MAX_JITTER = "maxJitter";

    private static final String STATUS = "status";

    /**
     * Rule id to Ruler for the current batch; an empty map makes every indicator grade NORMAL.
     */
    private final Map<String, Ruler> rules;

    private final SchemaField[] inSchemas;

    private final SchemaField[] outSchemas;

    /**
     * create a calc function
     *
     * @param rules rules
     * @param inSchemas in schemas
     * @param outSchemas out schemas
     */
    public CalcFun(Map<String, Ruler> rules, SchemaField[] inSchemas, SchemaField[] outSchemas) {
        this.rules = rules;
        // The arrays are copied so later changes by the caller do not reach this function, while
        // the rules map is kept as given.
        this.inSchemas = Arrays.copyOf(inSchemas, inSchemas.length);
        this.outSchemas = Arrays.copyOf(outSchemas, outSchemas.length);
    }

    @Override
    public StructuredRecord call(StructuredRecord data) throws Exception {
        SchemaField[] inputFields = inSchemas;
        SchemaField[] outputFields = outSchemas;
        // Holds every input field by name; the status keys written later go into this same map
        // before the output record is built.
        Map<String, Object> rst = Maps.newHashMapWithExpectedSize(inputFields.length + 1);
        for (SchemaField field : inputFields) {
            rst.put(field.getName(), data.get(field.getName()));
        }

        Map<String, String> twampMap = new HashMap<>();
        Map<String, String> y1731Map = new HashMap<>();
        // The VPN type is read only for Y1731 records; otherwise null is passed, which selects the
        // non-EVPN loss field.
        boolean isY1731 = rst.get(Y1731_RES_INS_ID) != null;
        createTwampY1731Map(twampMap, y1731Map, isY1731 ? Objects.toString(rst.get("r3050_p1020"), null) : null);
        // TWAMP is checked first, so a record carrying both resource ids is graded as TWAMP.
        if (rst.get(TWAMP_RES_INS_ID) != null) {
            createAndGetStatus(rst, twampMap);
            // putIfAbsent keeps a non-null TEST_TYPE already carried by the input.
            rst.putIfAbsent("TEST_TYPE", "TWAMP");
        } else if (isY1731) {
            createAndGetStatus(rst, y1731Map);
            rst.putIfAbsent("TEST_TYPE", "Y1731");
        } else {
            // With neither id the record passes through ungraded and no status keys are added.
            LOGGER.error("TWAMP AND Y1731 ARE BOTH NONE!");
            return StructuredRecord.create(outputFields, rst);
        }

        return StructuredRecord.create(outputFields, rst);
    }

    /**
     * Fills both tables on every call, mapping each logical key to a concrete field or rule name;
     * only the Y1731 loss field and loss rule depend on the VPN type.
     */
    private void createTwampY1731Map(Map<String, String> twampMap, Map<String, String> y1731Map, String y1731VpnType) {
        twampMap.put(MAX_PKG_LOSS, "r3020_i10007");
        twampMap.put(MAX_DELAY, "r3020_i10008");
        twampMap.put(MAX_JITTER, "r3020_i10009");
        twampMap.put(STATUS, "r3020_i10055");
        twampMap.put(PKG_LOSS_RULE, "r3020_i10007_rule");
        twampMap.put(DELAY_RULE, "r3020_i10008_rule");
        twampMap.put(JITTER_RULE, "r3020_i10009_rule");
        twampMap.put(NUM_OF_OUT_THRESHOLD_DELAY, "r3020_i10056");
        twampMap.put(NUM_OF_OUT_THRESHOLD_JITTER, "r3020_i10057");
        twampMap.put(NUM_OF_OUT_THRESHOLD_LOSSPKTS, "r3020_i10058");

        // Exactly "L2EVPN" picks the r3050_i10039 loss field and rule; any other value, including
        // null, picks r3050_i10024.
        boolean isEvpnY1731 = Objects.equals(y1731VpnType, "L2EVPN");
        y1731Map.put(MAX_PKG_LOSS, isEvpnY1731 ? "r3050_i10039" : "r3050_i10024");
        y1731Map.put(MAX_DELAY, "r3050_i10026");
        y1731Map.put(MAX_JITTER, "r3050_i10028");
        y1731Map.put(STATUS, "r3050_i10046");
        y1731Map.put(PKG_LOSS_RULE, isEvpnY1731 ? "r3050_i10039_rule" : "r3050_i10024_rule");
        y1731Map.put(DELAY_RULE, "r3050_i10026_rule");
        y1731Map.put(JITTER_RULE, "r3050_i10028_rule");
        y1731Map.put(NUM_OF_OUT_THRESHOLD_DELAY, "r3050_i10043");
        y1731Map.put(NUM_OF_OUT_THRESHOLD_JITTER, "r3050_i10044");
        y1731Map.put(NUM_OF_OUT_THRESHOLD_LOSSPKTS, "r3050_i10045");
    }

    /**
     * Order matters: preCheck may stop here after writing NORMAL defaults, and only records that
     * pass it have their values read and graded.
     */
    private void createAndGetStatus(Map<String, Object> rst, Map<String, String> indicatorsMap) throws ScriptException {
        if (preCheck(rst, indicatorsMap)) {
            return;
        }
        Map<String, Double> perfData = calcPerfValueMap(rst, indicatorsMap);
        Map<String, EnumStatus> statusMap = analyzeThresholdFile(perfData, indicatorsMap);

        long indiSta = 0;
        // A rule with no entry in statusMap counts as NORMAL (0); this happens when rules is empty
        // or a matched threshold had no level.
        int packetLossStatus = statusMap.getOrDefault(indicatorsMap.get(PKG_LOSS_RULE), EnumStatus.NORMAL).getIndex();
        int delayStatus = statusMap.getOrDefault(indicatorsMap.get(DELAY_RULE), EnumStatus.NORMAL).getIndex();
        int jitterStatus = statusMap.getOrDefault(indicatorsMap.get(JITTER_RULE), EnumStatus.NORMAL).getIndex();
        // Example: loss SHUT_DOWN (2), delay POOR_QUALITY (1) and jitter NORMAL (0) give (0 << 4)
        // + (1 << 2) + 2 = 6.
        indiSta = (jitterStatus << JITTER_SHIFT) + (delayStatus << DELAY_SHIFT) + packetLossStatus;
        int worstStatus = 0;
        // The overall status is the worst graded rule: SHUT_DOWN if any, else POOR_QUALITY if any,
        // else NORMAL; rules missing from statusMap do not count.
        if (statusMap.containsValue(EnumStatus.SHUT_DOWN)) {
            worstStatus = EnumStatus.SHUT_DOWN.getIndex();
        } else if (!statusMap.containsValue(EnumStatus.SHUT_DOWN) && statusMap.containsValue(EnumStatus.POOR_QUALITY)) {
            worstStatus = EnumStatus.POOR_QUALITY.getIndex();
        } else {
            worstStatus = EnumStatus.NORMAL.getIndex();
        }
        rst.put(indicatorsMap.get(STATUS), worstStatus);
        // putIfAbsent leaves a non-null indiSta already carried by the input record unchanged.
        rst.putIfAbsent(INDISTA, indiSta);
        // Each flag is 1 when its status is POOR_QUALITY or SHUT_DOWN and 0 when it is NORMAL.
        rst.put(indicatorsMap.get(NUM_OF_OUT_THRESHOLD_DELAY), delayStatus > 0 ? 1 : 0);
        rst.put(indicatorsMap.get(NUM_OF_OUT_THRESHOLD_JITTER), jitterStatus > 0 ? 1 : 0);
        rst.put(indicatorsMap.get(NUM_OF_OUT_THRESHOLD_LOSSPKTS), packetLossStatus > 0 ? 1 : 0);
    }

    /**
     * Returns true when the record must not be graded, after writing status NORMAL and indiSta 0.
     * The app checks look at whichever app fields are set, not only those of the chosen test.
     */
    private boolean preCheck(Map<String, Object> rst, Map<String, String> indicatorsMap) {
        if (rst.get(TWAMP_APP) != null && !SRV6.equals(rst.get(TWAMP_APP).toString())) {
            LOGGER.error("The TWAMP test is not created by SRV6!");
            rst.put(indicatorsMap.get(STATUS), EnumStatus.NORMAL.getIndex());
            rst.putIfAbsent(INDISTA, 0L);
            return true;
        }
        if (rst.get(Y1731_APP) != null && !SRV6.equals(rst.get(Y1731_APP).toString())) {
            LOGGER.error("The Y1731 test is not created by SRV6!");
            rst.put(indicatorsMap.get(STATUS), EnumStatus.NORMAL.getIndex());
            rst.putIfAbsent(INDISTA, 0L);
            return true;
        }
        // The string form of the key set is searched, so this passes when any loaded rule id
        // contains r3050; otherwise the Y1731 record is left NORMAL.
        if (rst.get(Y1731_APP) != null && !rules.keySet().toString().contains("r3050")) {
            rst.put(indicatorsMap.get(STATUS), EnumStatus.NORMAL.getIndex());
            rst.putIfAbsent(INDISTA, 0L);
            return true;
        }
        if (rst.get(TWAMP_APP) != null && !rules.keySet().toString().contains("r3020")) {
            rst.put(indicatorsMap.get(STATUS), EnumStatus.NORMAL.getIndex());
            rst.putIfAbsent(INDISTA, 0L);
            return true;
        }
        return false;
    }

    /**
     * Builds a map from rule id to measured value for the three indicators. A missing field maps
     * to null, which analyzeThresholdFile grades NORMAL, and a present value must be a Double for
     * the cast to succeed.
     */
    private Map<String, Double> calcPerfValueMap(Map<String, Object> rst, Map<String, String> indicatorsMap) {
        Map<String, Double> perfData = new HashMap<>();
        if (rst.get(indicatorsMap.get(MAX_PKG_LOSS)) != null) {
            double pktLossRate = (double) rst.get(indicatorsMap.get(MAX_PKG_LOSS));
            perfData.put(indicatorsMap.get(PKG_LOSS_RULE), pktLossRate);
        } else {
            perfData.put(indicatorsMap.get(PKG_LOSS_RULE), null);
        }
        if (rst.get(indicatorsMap.get(MAX_DELAY)) != null) {
            double delay = (double) rst.get(indicatorsMap.get(MAX_DELAY));
            perfData.put(indicatorsMap.get(DELAY_RULE), delay);
        } else {
            perfData.put(indicatorsMap.get(DELAY_RULE), null);
        }
        if (rst.get(indicatorsMap.get(MAX_JITTER)) != null) {
            double jitter = (double) rst.get(indicatorsMap.get(MAX_JITTER));
            perfData.put(indicatorsMap.get(JITTER_RULE), jitter);
        } else {
            perfData.put(indicatorsMap.get(JITTER_RULE), null);
        }
        return perfData;
    }

    /**
     * Grades each rule id in loss, delay, jitter order. The loop bound is perfValueMap's size,
     * which is three because calcPerfValueMap always puts three distinct keys.
     */
    private Map<String, EnumStatus> analyzeThresholdFile(Map<String, Double> perfValueMap,
            Map<String, String> indicatorsMap) throws ScriptException {
        Map<String, Ruler> rulerMap = rules;
        Map<String, EnumStatus> statusMap = new HashMap<>();

        if (!rulerMap.isEmpty()) {
            List<String> ruleList = new ArrayList<>();
            ruleList.add(indicatorsMap.get(PKG_LOSS_RULE));
            ruleList.add(indicatorsMap.get(DELAY_RULE));
            ruleList.add(indicatorsMap.get(JITTER_RULE));

            for (int i = 0; i < perfValueMap.size(); i++) {
                // A missing value or a missing Ruler means NORMAL, and no formula is evaluated.
                if (perfValueMap.get(ruleList.get(i)) == null || rulerMap.get(ruleList.get(i)) == null) {
                    statusMap.put(ruleList.get(i), EnumStatus.NORMAL);
                } else {
                    Threshold threshold = overThreshold(perfValueMap.get(ruleList.get(i)),
                            rulerMap.get(ruleList.get(i)), ruleList.get(i));
                    // A threshold without a level leaves the rule out of statusMap, and it later
                    // counts as NORMAL. A level must parse as an int or the record fails.
                    if (threshold.getLevel() != null) {
                        statusMap.put(ruleList.get(i),
                                EnumStatus.get(Integer.parseInt(threshold.getLevel()), ruleList.get(i)));
                    }
                }
            }

        }
        return statusMap;
    }

    /**
     * Walks the groups and their thresholds in order and returns the first one whose formula,
     * applied to value by MathUtils.calculate, meets its condition. If none match, it returns a
     * threshold with level 4, which EnumStatus.get maps to NORMAL.
     */
    private Threshold overThreshold(Double value, Ruler ruler, String indicator) throws ScriptException {

        List<Group> groups = ruler.getGroups();
        Threshold thresh = new Threshold();
        thresh.setLevel("4");

        for (Group group : groups) {
            for (Threshold threshold : group.getThresholds()) {
                EnumStatus status = EnumStatus.get(Integer.parseInt(threshold.getLevel()), indicator);
                if (status == null) {
                    continue;
                }
                String formula = threshold.getFormula();
                double calcValue = MathUtils.calculate(value, formula);
                if (MathUtils.compareWithCondition(calcValue, threshold.getCondition())) {
                    return threshold;
                }
            }
        }
        return thresh;
    }
}
