/*
 * Builds the parts of KPI subscription and deployment work. A KpiSubscriptionInput is made from a
 * subscribe action word, one ResourceInfo per node and one IndicatorInfo per indicator id, and
 * ResResult lists give every node the same outcome. Results are written as operation logs, failed
 * and successful nodes separately, but only when the task's logger is a KpiOperationLogger. It
 * also loads the enable topology from a classpath JSON file, reads the middle field of
 * colon-separated state messages, and lists service class names.
 */
package com.syberel.ifit.config.util;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyStringUtils;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.pool.EnableTaskService;
import com.syberel.ifit.config.support.EnableCfgTopo;
import com.syberel.ifit.config.support.KpiOperationLogger;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IndicatorInfo;
import com.syberel.sqmipranservice.model.KpiSubscriptionInput;
import com.syberel.sqmipranservice.model.ResResult;
import com.syberel.sqmipranservice.model.ResourceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * 配置下发工具类
 */
public final class TaskDeployUtil {
    /**
     * Classpath location of the JSON that loadTopo reads.
     */
    private static final String ENABLE_CONFIG_FILE_NAME = "/ifit-config/enable-config.json";

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskDeployUtil.class);

    /**
     * State messages are split on this separator and accepted only when they give exactly
     * DEPLOY_STATE_MSG_LENGTH parts.
     */
    private static final String KPI_DETAILED_DEPLOY_STATE_SPLIT = ":";

    private static final int DEPLOY_STATE_MSG_LENGTH = 3;

    private static final int ACTION_STATE_INDEX = 2;

    /**
     * Compared with domainType ignoring case: ip selects GRPC reporting, and any other value, null
     * included, selects UDP.
     */
    private static final String IP_DOMAIN_TYPE = "ip";

    /**
     * Period set on every subscribed resource.
     */
    private static final int KPI_DEFAULT_PERIOD = 0;

    /**
     * Class-group suffixes appended to each node id to form extend-data keys, one key per entry,
     * e.g. node ne1 yields ne1_1_2, ne1_2_8 and so on.
     */
    private static final List<String> KPI_CLASS_GROUPS = Arrays.asList("1_2", "2_8", "2_3", "2_6", "2_5", "2_11", "2_12",
            "5_13", "2_14", "3_12", "2_4", "2_19", "4_20", "2_21", "7_22", "7_23", "5_24", "2_25", "5_26", "5_27",
            "3_19", "3_15", "3_6", "6_10", "5_9", "5_33", "3_11", "3_5", "2_32", "2_39", "1_1", "9_45", "1_47", "4_7",
            "1_46", "6_29", "6_31", "6_18");

    private TaskDeployUtil() {
    }

    /**
     * 记录下发成功日志
     *
     * @param successDeviceNames 下发成功的设备
     * @param task               下发任务
     */
    public static void logDeploySuccess(List<String> successDeviceNames, GlobalEnableTask task) {
        // Only forwards the device names to the task's own oper logger.
        task.getGlobalEnableOperLogger().logDeploySuccess(successDeviceNames);
    }

    /**
     * 批量获取解析服务名称
     *
     * @param taskServices 解析服务
     * @return 解析服务名称
     */
    public static List<String> getKpiServiceName(List<EnableTaskService> taskServices) {
        List<String> serviceName = new LinkedList<>();
        // Simple class names of the services in list order; two services of the same class give
        // the same name twice.
        taskServices.forEach(service -> serviceName.add(service.getClass().getSimpleName()));
        return serviceName;
    }

    /**
     * 加载enable配置文件
     *
     * @return 加载的配置结果
     */
    public static EnableCfgTopo loadTopo() {
        // Failures do not throw: any read or parse error is logged and an empty EnableCfgTopo is
        // returned. The resource is read as a stream, so it also loads when packed inside a jar.
        Resource resource = new ClassPathResource(ENABLE_CONFIG_FILE_NAME);
        try (InputStream inputStream = resource.getInputStream()) {
            String topoContent = IOUtils.toString(inputStream, "utf-8");
            // Only IOException and IllegalArgumentException fall back to the empty topology; any
            // other runtime exception from the parser reaches the caller.
            return JsonUtils.fromJson(topoContent, EnableCfgTopo.class);
        } catch (IOException | IllegalArgumentException e) {
            LOGGER.error("Fail to load topo files {}", ENABLE_CONFIG_FILE_NAME, e);
            return new EnableCfgTopo();
        }
    }

    /**
     * 构建KPI订阅资源信息
     *
     * @param nodeIds    设备ID列表
     * @param domainType 域类型
     * @return 设备资源信息
     */
    public static List<ResourceInfo> buildKpiResourceInfos(List<String> nodeIds, String domainType) {
        // One resource per node id, in input order, with the fixed period, class-group extend data
        // and a protocol chosen from domainType; an empty list gives an empty result.
        List<ResourceInfo> resourceInfos = new ArrayList<>(nodeIds.size());
        nodeIds.forEach(nodeId -> {
            ResourceInfo resourceInfo = new ResourceInfo();
            resourceInfo.setResId(nodeId);
            resourceInfo.setPeriod(KPI_DEFAULT_PERIOD);
            resourceInfo.setExtendData(buildExtendData(nodeId, KPI_CLASS_GROUPS));
            resourceInfo.setDataReportProtocol(IP_DOMAIN_TYPE.equalsIgnoreCase(domainType)
                    ? ResourceInfo.DataReportProtocolEnum.GRPC : ResourceInfo.DataReportProtocolEnum.UDP);
            resourceInfos.add(resourceInfo);
        });
        return resourceInfos;
    }

    private static Map<String, String> buildExtendData(String nodeId, List<String> classGroups) {
        // All values are empty strings and only the keys carry data; because keys are
        // nodeId_classGroup, a repeated class group would collapse into one key.
        Map<String, String> extendData = new HashMap<>(16);
        classGroups.forEach(classGroup -> {
            String previousValue = extendData.put(nodeId + "_" + classGroup, "");
        });
        return extendData;
    }

    /**
     * 获取当前操作状态
     *
     * @param currentMsg 当前状态消息，以":"分隔
     * @return 第二段内容，格式不符时返回空串
     */
    public static String getCurrentAction(String currentMsg) {
        // currentMsg must not be null. For example, a:DO:b gives DO and a:b gives the empty
        // string. String.split drops trailing empty parts, so a:b: yields two parts and also gives
        // the empty string.
        String[] msgArray = currentMsg.split(KPI_DETAILED_DEPLOY_STATE_SPLIT);
        if (msgArray.length != DEPLOY_STATE_MSG_LENGTH) {
            return "";
        }
        return msgArray[1];
    }

    /**
     * 记录KPI下发日志
     *
     * @param resResults         下发结果
     * @param simpleName         下发任务名称
     * @param task               下发任务信息
     */
    public static void saveKpiOperationLog(List<ResResult> resResults, String simpleName,
            GlobalEnableTask task) {
        // Only a KpiOperationLogger supplies the OperLogParams used here; with any other logger
        // nothing is written.
        if (!(task.getGlobalEnableOperLogger() instanceof KpiOperationLogger)) {
            return;
        }
        KpiOperationLogger kpiLogger = (KpiOperationLogger) task.getGlobalEnableOperLogger();
        OperLogParams operLogParams = kpiLogger.getOperLogParams();
        // The source name is set before both write calls, so failed and successful entries use the
        // same KPI monitor source text.
        operLogParams.setSourceName(
                ResourceUtil.getMessage("com.syberel.app.idn5g.kpiMonitor", ResourceUtil.getRequestLocale()));

        // 失败设备
        List<ResResult> failedNode = resResults.stream()
                .filter(result -> !DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(result.getResult()))
                .distinct()
                .collect(Collectors.toList());
        // A result counts as failed when it does not equal the SUCCESS value ignoring case, so a
        // null result is failed too. distinct drops duplicates by ResResult equality, and failures
        // are written before successes.
        if (!AnlyCollectionUtils.isEmpty(failedNode)) {
            KpiMonitorLogUtil.writeKpiOperationLogs(operLogParams, failedNode,
                    task.getAction().toString(), simpleName, DeployStepStateEnum.FAILURE.getValue());
        }
        // 成功设备
        List<ResResult> successNode = resResults.stream()
                .filter(result -> DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(result.getResult()))
                .filter(resResult -> !AnlyStringUtils.isEmpty(resResult.getNeName()))
                .distinct()
                .collect(Collectors.toList());
        // Successful results with an empty NE name were filtered out above, so they appear in
        // neither log.
        if (!AnlyCollectionUtils.isEmpty(successNode)) {
            KpiMonitorLogUtil.writeKpiOperationLogs(operLogParams, successNode,
                    task.getAction().toString(), simpleName, DeployStepStateEnum.SUCCESS.getValue());
        }
    }

    /**
     * 构建网元部署结果列表
     *
     * @param nodeIds 设备id列表
     * @param result  结果
     * @param detail  结果详细描述
     * @return 设备结果信息
     */
    public static List<ResResult> buildResResult(List<String> nodeIds, String result, String detail) {
        // Every node gets the same result and detail, in input order.
        List<ResResult> resResults = new ArrayList<>(nodeIds.size());
        nodeIds.forEach(nodeId -> {
            ResResult resResult = new ResResult();
            resResult.setNeId(nodeId);
            resResult.setResult(result);
            resResult.setDetail(detail);
            resResults.add(resResult);
        });
        return resResults;
    }

    /**
     * 构建KpiSubscriptionInput
     *
     * @param nodeIds      节点Id
     * @param indicatorIds indicatorId
     * @param action       操作
     * @param domainType   域类型
     * @return 对象信息
     */
    public static KpiSubscriptionInput buildKpiSubscriptionInput(List<String> nodeIds, List<String> indicatorIds,
            String action, String domainType) {
        // The action, resources and indicators are built independently; buildSubscribeAction turns
        // the task action into a subscribe word.
        KpiSubscriptionInput kpiSubscriptionInput = new KpiSubscriptionInput();
        kpiSubscriptionInput.setAction(buildSubscribeAction(action));
        kpiSubscriptionInput.setResourceList(buildKpiResourceInfos(nodeIds, domainType));
        kpiSubscriptionInput.setIndicatorList(buildKpiIndicatorInfos(indicatorIds));
        return kpiSubscriptionInput;
    }

    private static List<IndicatorInfo> buildKpiIndicatorInfos(List<String> indicatorIds) {
        List<IndicatorInfo> indicatorInfos = new ArrayList<>(indicatorIds.size());
        indicatorIds.forEach(indicatorId -> {
            IndicatorInfo indicatorInfo = new IndicatorInfo();
            // The info is added before its id is set; the list holds the same object, so the id is
            // still present afterwards.
            indicatorInfos.add(indicatorInfo);
            indicatorInfo.setIndicatorId(indicatorId);
        });
        return indicatorInfos;
    }

    private static String buildSubscribeAction(String action) {
        // Matches ignore case against each enum's toString: DO becomes create, UNDO delete, START
        // start, and any other value, null included, becomes stop.
        if (IfitConfigReq.ActionEnum.DO.toString().equalsIgnoreCase(action)) {
            return "create";
        }
        if (IfitConfigReq.ActionEnum.UNDO.toString().equalsIgnoreCase(action)) {
            return "delete";
        }
        if (IfitConfigReq.ActionEnum.START.toString().equalsIgnoreCase(action)) {
            return "start";
        }
        return "stop";
    }
}
