/*
 * Builds and parses a compact step-state string of the form "name:status,name:status" that records
 * the outcome of each deployment step. buildSuccDetailState and buildOneStepItem produce the
 * string, and the two parse methods turn it back into StepState objects for display. Parsing maps
 * internal service class names to display labels through a static table filled once when the class
 * loads. The KPI variant expects a different shape: one "_"-separated prefix followed by
 * "name:qualifier:status" items. In both parsers a single malformed item makes the whole call
 * return an empty list rather than a partial one.
 */
package com.syberel.ifit.config.pool;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.service.NodeIdPlanService;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.StepState;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * StepStatusUtil
 *
 */
public final class StepStatusUtil {
    /**
     * Index of the step name within one item after splitting it on ":".
     */
    private static final int NAME_ID = 0;

    private static final int STATUS_ID = 1;

    /**
     * A UI item must split into exactly this many parts.
     */
    private static final int NAME_STATUS_NUM = 2;

    /**
     * A KPI item must split into exactly this many parts: name, qualifier and status.
     */
    private static final int ITEM_STATUS_NUM = 3;

    private static final Logger LOGGER = LoggerFactory.getLogger(StepStatusUtil.class);

    /**
     * Keys are service class simple names; a name missing from the table parses to an empty
     * display name instead of failing.
     */
    private static final Map<String, String> TASK_NAME_2_UI = new HashMap<>(16);

    static {
        // 对外API接口 ENABLE
        TASK_NAME_2_UI.put(IfitEnableAtomicService.class.getSimpleName(), "IFIT");
        TASK_NAME_2_UI.put(EsqmEnableAtomicService.class.getSimpleName(), "ESQM");
        TASK_NAME_2_UI.put(DeepHashEnableAtomicService.class.getSimpleName(), "DEEPHASH");
        TASK_NAME_2_UI.put(SubscribeEsqmEnableAtomicService.class.getSimpleName(), "SUBSCRIPTION_ESQM");
        TASK_NAME_2_UI.put(SubscribeIfitEnableAtomicService.class.getSimpleName(), "SUBSCRIPTION_IFIT");
        TASK_NAME_2_UI.put(Srv6SubscriptionEnableAtomicService.class.getSimpleName(), "SRV6");
        TASK_NAME_2_UI.put(VllSubscriptionEnableAtomicService.class.getSimpleName(), "VLL");
        // kpi 异常检测 预测
        TASK_NAME_2_UI.put(KpiAnomalyIdentifyAtomicService.class.getSimpleName(),
                KpiAnomalyIdentifyAtomicService.class.getSimpleName());
        // The KPI services map to their own class name, so their label equals the stored name.
        TASK_NAME_2_UI.put(KpiResourcePredictAtomicService.class.getSimpleName(),
                KpiResourcePredictAtomicService.class.getSimpleName());
        // 管理接口 MGR
        TASK_NAME_2_UI.put(NodeIdPlanService.class.getSimpleName(), "Node_Id_Plan");
    }

    private StepStatusUtil() {}

    /**
     * build succ detail state
     *
     * @param stepCfgs stepCfgs
     * @param isDeploy DO/UNDO
     * @return detail state
     */
    public static String buildSuccDetailState(List<String> stepCfgs, boolean isDeploy) {
        // One status value is chosen per call and applied to every step, depending on whether this
        // is a deploy or an undeploy.
        String deployState = DeployStepStateEnum.getStepSuccState(isDeploy).getValue();
        // For example, steps ["A","B"] with state S give "A:S,B:S"; an empty list joins to an
        // empty string.
        List<String> stepStatus = stepCfgs.stream().map(name -> name + ":" + deployState).collect(Collectors.toList());
        return StringUtils.join(stepStatus, ",");
    }

    /**
     * parse detail state for ui
     *
     * @param detailState detail state
     * @return detail state for ui
     */
    public static List<StepState> parseDetailStateForUi(String detailState) {
        if (StringUtils.isEmpty(detailState)) {
            LOGGER.info("detailState is empty");
            return Collections.emptyList();
        }
        List<StepState> result = new LinkedList<>();
        String[] items = detailState.split(",");
        for (String item : items) {
            // String.split drops trailing empty strings, so an item of ":" yields length 0 and is
            // skipped, while "a:" yields length 1 and is rejected below.
            String[] nameStatus = item.split(":");
            // 跳过只含分隔符的条目
            if (nameStatus.length == 0) {
                continue;
            }
            // Items such as "x" or "x:y:z" abort the whole parse.
            if (nameStatus.length != NAME_STATUS_NUM) {
                LOGGER.error("illegal format for step state {} return empty list", detailState);
                return Collections.emptyList();
            }
            StepState stepState = new StepState();
            stepState.setName(TASK_NAME_2_UI.getOrDefault(nameStatus[NAME_ID], StringUtils.EMPTY));
            stepState.setStatus(nameStatus[STATUS_ID]);
            result.add(stepState);
        }
        return result;
    }

    /**
     * parse detail state for kpi ui
     *
     * @param detailState detail state
     * @return detail state for kpi ui
     */
    public static List<StepState> parseDetailStateForKpiUi(String detailState) {
        if (StringUtils.isEmpty(detailState)) {
            LOGGER.info("detailState is empty");
            return Collections.emptyList();
        }
        List<StepState> result = new LinkedList<>();
        // The string must split into exactly two pieces, so an underscore anywhere after the
        // prefix makes the whole string invalid.
        String[] prefixAndItems = detailState.split("_");

        if (prefixAndItems.length == 2) {
            String[] items = prefixAndItems[1].split(",");
            for (String item : items) {
                String[] parts = item.split(":");
                // 跳过只含分隔符的条目
                if (parts.length == 0) {
                    continue;
                }
                if (parts.length != ITEM_STATUS_NUM) {
                    LOGGER.error("illegal format for step state {} return empty list", detailState);
                    return Collections.emptyList();
                }

                StepState stepState = new StepState();
                // For example, "KpiResourcePredictAtomicService:7:S" gives the name
                // "KpiResourcePredictAtomicService_7" and the status "S"; the status is at index
                // 2.
                stepState.setName(TASK_NAME_2_UI.getOrDefault(parts[0], StringUtils.EMPTY) + "_" + parts[1]);
                stepState.setStatus(parts[STATUS_ID + 1]);
                result.add(stepState);
            }
        } else {
            LOGGER.error("illegal format for step state {} return empty list", detailState);
            return Collections.emptyList();
        }
        return result;
    }

    /**
     * union one step state
     *
     * @param name name
     * @param status status
     * @param oldValue old value
     * @return one step state
     */
    public static String buildOneStepItem(String name, String status, String oldValue) {
        // An empty old value starts a new list, so no leading comma appears. Otherwise, "A:s1"
        // plus B and s2 gives "A:s1,B:s2". Duplicate names are appended again, not replaced.
        if (StringUtils.isEmpty(oldValue)) {
            return name + ":" + status;
        }
        return oldValue + "," + name + ":" + status;
    }
}
