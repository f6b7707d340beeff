/*
 * Helpers for SRV6 VPN monitor configuration tasks. They map create, delete and modify operations
 * to the task states written on success or failure, test and set status strings on
 * Srv6VpnMonitorInfoDb rows, validate those rows, and turn them into VpnTestVo records. Other
 * helpers query IPInterface inventory through CommonInvUtils.getGPInv, collect the non-null node,
 * interface and parameter ids of a VLL, and load VllService entities through EntityAppService.
 * They also build operation-log parameters from the request context. The two status maps are
 * static, filled once in the static block, and shared by every caller.
 */
package com.syberel.ifit.config.util;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.VllService;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.sqmipranservice.model.VllMonitorInfo;
import com.syberel.srv.network.testmgr.vo.VpnTestVo;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * srv6源端配置工具类
 */
public final class Srv6MonitorUtil {
    /**
     * 配置任务创建/删除/成功/失败状态关系映射表
     */
    private static final Map<InstOperType, DeployTaskStateEnum> SUCCESS_STATUS_MAP = new HashMap<>();

    /**
     * Failure counterpart of the success map: CREATE maps to FAILURE, DELETE to DELETE_FAILURE and
     * MODIFY to MODIFY_FAILURE.
     */
    private static final Map<InstOperType, DeployTaskStateEnum> FAILURE_STATUS_MAP = new HashMap<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(Srv6MonitorUtil.class);

    /**
     * Monitor status codes that convertStatus writes into VpnTestVo; any task state other than
     * SUCCESS, FAILURE and PARTIAL_SUCCESS gets MONITORSTATUS_OTHERS.
     */
    private static final String MONITORSTATUS_SUCCESS = "4";

    private static final String MONITORSTATUS_FAIL = "0";

    private static final String MONITORSTATUS_PARTIAL_SUCCESS = "1";

    private static final String MONITORSTATUS_OTHERS = "2";

    static {
        // Each operation has one entry in each map. CREATE and MODIFY both map to SUCCESS, so a
        // finished modify cannot be told from a finished create by status alone, while their
        // failure states differ.
        SUCCESS_STATUS_MAP.put(InstOperType.CREATE, DeployTaskStateEnum.SUCCESS);
        FAILURE_STATUS_MAP.put(InstOperType.CREATE, DeployTaskStateEnum.FAILURE);
        SUCCESS_STATUS_MAP.put(InstOperType.DELETE, DeployTaskStateEnum.DELETE_SUCCESS);
        FAILURE_STATUS_MAP.put(InstOperType.DELETE, DeployTaskStateEnum.DELETE_FAILURE);
        SUCCESS_STATUS_MAP.put(InstOperType.MODIFY, DeployTaskStateEnum.SUCCESS);
        FAILURE_STATUS_MAP.put(InstOperType.MODIFY, DeployTaskStateEnum.MODIFY_FAILURE);
    }

    /**
     * 配置任务实例操作
     */
    public enum InstOperType {
        /**
         * Each constant carries an operation name string, here Do, Undo and Modify, which
         * getOperName returns.
         */
        CREATE("Do"),

        DELETE("Undo"),

        MODIFY("Modify");

        private String operName;

        InstOperType(String operName) {
            this.operName = operName;
        }

        public String getOperName() {
            return operName;
        }
    }

    private Srv6MonitorUtil() {
    }

    /**
     * 获取操作成功映射集合
     *
     * @return Map<InstOperType, DeployTaskStateEnum>
     */
    public static Map<InstOperType, DeployTaskStateEnum> getSucMap() {
        // Returns the shared static map itself, not a copy, so a change made by any caller is seen
        // by every later lookup.
        return SUCCESS_STATUS_MAP;
    }

    /**
     * 获取操作失败映射集合
     *
     * @return Map<InstOperType, DeployTaskStateEnum>
     */
    public static Map<InstOperType, DeployTaskStateEnum> getFailMap() {
        // The same sharing as in getSucMap applies to this map.
        return FAILURE_STATUS_MAP;
    }

    /**
     * 更新任务状态
     *
     * @param srv6Monitors 源端数据库表数据
     * @param status       下发状态
     * @param description  下发结果日志
     */
    public static void updateSrv6MonitorsStatus(List<Srv6VpnMonitorInfoDb> srv6Monitors, DeployTaskStateEnum status,
        String description) {
        // Sets the same status value and description on each row in place. A null status throws
        // NullPointerException at getValue once the list has an entry.
        srv6Monitors.forEach(srv6VpnMonitorInfo -> {
            srv6VpnMonitorInfo.setStatus(status.getValue());
            srv6VpnMonitorInfo.setDescription(description);
        });
    }

    /**
     * 表项状态是否为失败
     *
     * @param monitorStatus 下发任务状态
     * @return boolean
     */
    public static boolean isFailStatus(String monitorStatus) {
        // True only for FAILURE and DELETE_FAILURE, so MODIFY_FAILURE is not counted;
        // Objects.equals makes a null status return false.
        return Objects.equals(monitorStatus, DeployTaskStateEnum.DELETE_FAILURE.getValue())
            || Objects.equals(monitorStatus, DeployTaskStateEnum.FAILURE.getValue());
    }

    /**
     * 表项状态是否为删除失败
     *
     * @param monitorStatus 下发任务状态
     * @return boolean
     */
    public static boolean isDeleteStatus(String monitorStatus) {
        // Only DELETE_FAILURE matches, so a row in DELETING returns false.
        return Objects.equals(monitorStatus, DeployTaskStateEnum.DELETE_FAILURE.getValue());
    }

    /**
     * 是否是正在创建或者删除中的任务实例
     *
     * @param srv6VpnMonitorInfo srv6配置任务实例
     * @return boolean
     */
    public static boolean isDoingStatus(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo) {
        // RUNNING and DELETING count as in progress; MODIFYING is checked separately by
        // isModifyStatus.
        return Objects.equals(srv6VpnMonitorInfo.getStatus(), DeployTaskStateEnum.RUNNING.getValue())
            || Objects.equals(srv6VpnMonitorInfo.getStatus(), DeployTaskStateEnum.DELETING.getValue());
    }

    /**
     * 构造操作日志
     *
     * @param context  context
     * @param taskType 操作类型
     * @return OperLogParams
     */
    public static OperLogParams toOperLogParams(HttpContext context, String taskType) {
        // The source name is always the same localized text; only the operation name depends on
        // taskType.
        String sourceName = ResourceUtil
            .getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", ResourceUtil.getRequestLocale());
        String operName;
        // Match is exact and case-sensitive: "Do" picks the create text, "UnDo" the undo text, and
        // any other value, null included, the modify text.
        if ("Do".equals(taskType)) {
            operName = ResourceUtil.getMessage("com.syberel.app.idn5g.srv6MonitorDo", ResourceUtil.getRequestLocale());
        } else if ("UnDo".equals(taskType)) {
            operName = ResourceUtil.getMessage("com.syberel.app.idn5g.srv6MonitorUndo", ResourceUtil.getRequestLocale());
        } else {
            operName = ResourceUtil.getMessage("com.syberel.app.idn5g.srv6MonitorModify", ResourceUtil.getRequestLocale());
        }
        // Login address and user name come from the request context, and the last argument is an
        // empty string.
        return new OperLogParams(HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context),
            operName, sourceName, "");
    }

    /**
     * 构造配置任务实例ID集合
     *
     * @param srv6Monitors 源端数据库表数据
     * @return List<String>
     */
    public static List<String> toTaskEntityIds(List<Srv6VpnMonitorInfoDb> srv6Monitors) {
        // Ids keep the list order; null or duplicate ids are copied as they are.
        List<String> taskEntityIds = new ArrayList<>(srv6Monitors.size());
        srv6Monitors.forEach(srv6VpnMonitorInfo -> taskEntityIds.add(srv6VpnMonitorInfo.getId()));
        return taskEntityIds;
    }

    /**
     * 获取父端口配置信息
     *
     * @param uuid    vpn的源端口的表项id
     * @param infName 端口名称
     * @param devUuid 设备id
     * @return 父端口配置信息
     */
    public static Map<String, Object> getMainInterface(String uuid, String infName, String devUuid) {
        // Attributes fetched for each IPInterface record; the whole matching record is returned
        // with them.
        String atrrs = "res_ins_id,uuid,showName,tpType,ifIndex,commonuuid";
        Map<String, Object> qryParas = new HashMap<>();
        String temp = infName;
        // infName must not be null. A name without a dot is looked up by the row uuid. A dotted
        // sub-interface name is cut at its first dot and looked up by that parent name on the
        // device, e.g. GE0/1/0.100 on device D queries showName GE0/1/0 with devID D.
        if (!infName.contains(".")) {
            qryParas.put("uuid", uuid);
        } else {
            temp = infName.split("\\.")[0];
            qryParas.put("showName", temp);
            qryParas.put("devID", devUuid);
        }
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface", atrrs, qryParas);
        Map<String, Object> result = new HashMap<>();
        if (!CollectionUtils.isEmpty(data)) {
            // Takes the first record whose showName equals the searched name exactly, which is the
            // full infName in the uuid case, and returns an empty map when none matches. A missing
            // showName becomes the text null through Objects.toString.
            for (Map<String, Object> item : data) {
                String showName = Objects.toString(item.get("showName"));
                if (!showName.equals(temp)) {
                    continue;
                }
                result = item;
                break;
            }
        }

        // Logged at warn level whether or not a record was found.
        LOGGER.warn("get maininterface from gpinv, the result is {}", result);
        return result;
    }

    /**
     * srv6表项是否合法
     *
     * @param srv6VpnMonitorInfo srv6表项
     * @return boolean
     */
    public static boolean isValid(Srv6VpnMonitorInfoDb srv6VpnMonitorInfo) {
        // Checks run in this order and stop at the first empty field, logging the whole row as
        // JSON. Spring's isEmpty treats null and the empty string as empty, while a string of
        // spaces passes.
        if (StringUtils.isEmpty(srv6VpnMonitorInfo.getVpnName())) {
            LOGGER.warn("the vpnName is invalid, the srv6VpnMonitorInfo is {}", JsonUtil.toJson(srv6VpnMonitorInfo));
            return false;
        }
        if (StringUtils.isEmpty(srv6VpnMonitorInfo.getSrcNodeId())) {
            LOGGER.warn("the SrcNodeId is invalid, the srv6VpnMonitorInfo is {}", JsonUtil.toJson(srv6VpnMonitorInfo));
            return false;
        }
        // The interface id and its RSS uuid must both be present; the peer locator address and
        // mask length below are paired the same way.
        if (StringUtils.isEmpty(srv6VpnMonitorInfo.getSrcInterfaceId())
            || StringUtils.isEmpty(srv6VpnMonitorInfo.getSrcInterfaceRssUuid())) {
            LOGGER.warn("the SrcInterface Id is invalid, the srv6VpnMonitorInfo is {}",
                JsonUtil.toJson(srv6VpnMonitorInfo));
            return false;
        }
        if (StringUtils.isEmpty(srv6VpnMonitorInfo.getSrcInterfaceIndex())) {
            LOGGER.warn("the SrcInterfaceIndex is invalid, the srv6VpnMonitorInfo is {}",
                JsonUtil.toJson(srv6VpnMonitorInfo));
            return false;
        }
        if (StringUtils.isEmpty(srv6VpnMonitorInfo.getDstNodeId())) {
            LOGGER.warn("the DstNodeId is invalid, the srv6VpnMonitorInfo is {}",
                JsonUtil.toJson(srv6VpnMonitorInfo));
            return false;
        }
        if (StringUtils.isEmpty(srv6VpnMonitorInfo.getPeerLocatorAddr())
            || StringUtils.isEmpty(srv6VpnMonitorInfo.getLocatorMaskLen())) {
            LOGGER.warn("the PeerLocatorAddr or LocatorMaskLen is invalid, the srv6VpnMonitorInfo is {}",
                JsonUtil.toJson(srv6VpnMonitorInfo));
            return false;
        }
        return true;
    }

    /**
     * 获取vllMonitorInfo实体中的所有设备id
     *
     * @param vllMonitorInfo vll质量监控表实体
     * @return 所有设备id的集合
     */
    public static List<String> getNodeIds(VllMonitorInfo vllMonitorInfo) {
        // Collects node ids in the order A1, A2, Z1, Z2 and drops nulls, so a VLL with only A1 and
        // Z1 gives two entries. Empty strings and duplicates are kept, and the result is a new
        // mutable ArrayList.
        List<String> nodeIds = new ArrayList<>(
            Arrays.asList(vllMonitorInfo.getRefAEndNE1(), vllMonitorInfo.getRefAEndNE2(),
                vllMonitorInfo.getRefZEndNE1(), vllMonitorInfo.getRefZEndNE2()));
        nodeIds.removeIf(Objects::isNull);
        return nodeIds;
    }

    /**
     * 获取vllMonitorInfo实体中所有端口名称
     *
     * @param vllMonitorInfo vll质量监控表实体
     * @return 所有端口名称的集合
     */
    public static List<String> getIfcNames(VllMonitorInfo vllMonitorInfo) {
        // Same order and null removal as getNodeIds, applied to interface names.
        List<String> ifcNames = new ArrayList<>(Arrays
            .asList(vllMonitorInfo.getRefAEndLTP1Name(), vllMonitorInfo.getRefAEndLTP2Name(),
                vllMonitorInfo.getRefZEndLTP1Name(), vllMonitorInfo.getRefZEndLTP2Name()));
        ifcNames.removeIf(Objects::isNull);
        return ifcNames;
    }

    /**
     * 获取vllService中的所有端口参数Id
     *
     * @param vllService vll监控表实体
     * @return 所有端口参数Id的集合
     */
    public static List<String> getIfcRssUuids(VllService vllService) {
        // Same A1, A2, Z1, Z2 order and null removal, here for a VllService's interface parameter
        // ids; getNodeRssUuids does the same for node parameter ids.
        List<String> ifcRssUuids = new ArrayList<>(
            Arrays.asList(vllService.getRefAEndLTP1RssUuid(), vllService.getRefAEndLTP2RssUuid(),
                vllService.getRefZEndLTP1RssUuid(), vllService.getRefZEndLTP2RssUuid()));
        ifcRssUuids.removeIf(Objects::isNull);
        return ifcRssUuids;
    }

    /**
     * 获取vllService中的设备参数Id
     *
     * @param vllService vll质量监控表实体
     * @return 设备参数Id的集合
     */
    public static List<String> getNodeRssUuids(VllService vllService) {
        List<String> nodeRssUuids = new ArrayList<>(
            Arrays.asList(vllService.getRefAEndNE1RssUuid(), vllService.getRefAEndNE2RssUuid(),
                vllService.getRefZEndNE1RssUuid(), vllService.getRefZEndNE2RssUuid()));
        nodeRssUuids.removeIf(Objects::isNull);
        return nodeRssUuids;
    }

    /**
     * 从网元服务组件查询vll
     *
     * @param entityAppService 网元服务组件服务类
     * @param serviceIds       serviceIds
     * @return vlls vll实体列表
     * @throws AnlyServiceException 网元服务组件异常
     */
    public static List<VllService> findVllServices(EntityAppService entityAppService, List<String> serviceIds)
        throws AnlyServiceException {
        // The lookup key pairs app VPN_Analysis and solution MobileCarrier with VllService as the
        // object class and, by its simple name, as the resource type.
        EntityTypeDto entityType = EntityTypeDto.builder().app("VPN_Analysis").solution("MobileCarrier")
            .objectClazz(VllService.class).resourceType(VllService.class.getSimpleName()).build();

        return entityAppService.findByIds(serviceIds, entityType);
    }

    /**
     * 是否是正在修改中的任务实例
     *
     * @param monitorStatus 下发任务状态
     * @return boolean
     */
    public static boolean isModifyStatus(String monitorStatus) {
        // Only MODIFYING matches; a null status returns false.
        return Objects.equals(monitorStatus, DeployTaskStateEnum.MODIFYING.getValue());
    }

    /**
     * 把源端监控管理表转换成VpnTestService的监控管理表
     *
     * @param sv6Monitors 源端监控管理表
     * @return VpnTestService的监控管理表
     */
    public static List<VpnTestVo> toAllVpnTestVo(List<Srv6VpnMonitorInfoDb> sv6Monitors) {
        // Builds one VpnTestVo per row in input order. The destination device becomes the target
        // device, create time becomes text through String.valueOf, the row id becomes the protocol
        // id, and convertStatus maps the status to a code.
        List<VpnTestVo> vpnTestVos = new ArrayList<>(sv6Monitors.size());
        for (Srv6VpnMonitorInfoDb srv6Monitor : sv6Monitors) {
            VpnTestVo vpnTestVo = new VpnTestVo();
            vpnTestVo.setVpnName(srv6Monitor.getVpnName());
            vpnTestVo.setVpnType(srv6Monitor.getVpnType());
            vpnTestVo.setSrcDeviceName(srv6Monitor.getSrcDeviceName());
            vpnTestVo.setTargetDeviceName(srv6Monitor.getDstDeviceName());
            vpnTestVo.setConfigureTime(String.valueOf(srv6Monitor.getCreateTime()));
            vpnTestVo.setMonitorStatus(convertStatus(srv6Monitor.getStatus()));
            vpnTestVo.setMonitorProtocal(srv6Monitor.getProtocol());
            vpnTestVo.setProtocalId(srv6Monitor.getId());
            vpnTestVos.add(vpnTestVo);
        }
        return vpnTestVos;
    }

    /**
     * Maps SUCCESS to 4, FAILURE to 0, PARTIAL_SUCCESS to 1 and anything else to 2, e.g. RUNNING
     * gives 2. The match is case-sensitive, and a null status throws NullPointerException because
     * a switch on a String dereferences it.
     */
    private static String convertStatus(String status) {
        String monitorStatus;
        switch (status) {
            case "SUCCESS":
                monitorStatus = MONITORSTATUS_SUCCESS;
                break;
            case "FAILURE":
                monitorStatus = MONITORSTATUS_FAIL;
                break;
            case "PARTIAL_SUCCESS":
                monitorStatus = MONITORSTATUS_PARTIAL_SUCCESS;
                break;
            default:
                monitorStatus = MONITORSTATUS_OTHERS;
                break;
        }
        return monitorStatus;
    }

    /**
     * 通过commonuuid获取端口信息
     *
     * @param interfaceCommonUuid 端口commonuuid
     * @return 端口信息
     */
    public static Map<String, String> getInterfaceInfoByCommonUuid(String interfaceCommonUuid) {
        LOGGER.warn("query interface infos , interface commonuuid : {}", interfaceCommonUuid);
        Map<String, String> interfaceInfo = new HashMap<>();
        String atrrs = "res_ins_id,uuid,showName,tpType,ifIndex,commonuuid";
        Map<String, Object> qryParas = new HashMap<>();
        // Queries IPInterface records by commonuuid alone, with no device filter.
        qryParas.put("commonuuid", interfaceCommonUuid);
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface", atrrs, qryParas);
        LOGGER.warn("CommonInvUtils.getGPInv IS {}", JsonUtil.toJson(data));
        if (!CollectionUtils.isEmpty(data)) {
            // Every record overwrites the same id and name keys, so with several matches the last
            // one wins, and no match leaves the map empty. A missing attribute is stored as the
            // text null.
            for (Map<String, Object> item : data) {
                interfaceInfo.put("id", Objects.toString(item.get("res_ins_id")));
                interfaceInfo.put("name", Objects.toString(item.get("showName")));
            }
        }
        LOGGER.warn("interfaceInfo : {}", JsonUtil.toJson(interfaceInfo));
        return interfaceInfo;
    }
}
