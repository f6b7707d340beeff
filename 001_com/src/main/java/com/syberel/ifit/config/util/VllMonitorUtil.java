/*
 * Supports vll monitor configuration: clears events for given monitors through one REST POST,
 * loads stored monitors by service id, compares a requested config with a stored one, and writes
 * enable flags onto VllService inventory rows. updateVllServiceNodeStatus first reads the matching
 * rows through getData's inventory query, marks end-node fields whose NE id is among the succeeded
 * ids, then sends the marked rows to invUtils.updateDm. The class holds only constants.
 */
package com.syberel.ifit.config.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.common.InvUtils;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody;
import com.huawei.sqm.srv.ipran.collector.util.InvUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.model.VpnEventCondition;
import com.syberel.ifit.model.VpnInfo;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * vll监控通用工具类
 */
public final class VllMonitorUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(VllMonitorUtil.class);

    private static final String VLL_EVENT_TYPE = "vll";

    private static final String CLEAN_EVENT_URL = "/rest/anlyissueservice/v1/issue-detail/cleanvpnevent";

    private static final String ENBALED_VALUE = "1";

    private static final String DISABLED_VALUE = "0";

    private VllMonitorUtil() {
    }

    /**
     * Each monitor becomes an event entry tagged "vll", keyed by its service id and name.
     */
    private static VpnInfo constructVpnEventCondition(VllMonitorInfo vllMonitorInfo) {
        VpnInfo vpnInfo = new VpnInfo();
        vpnInfo.setEventType(VLL_EVENT_TYPE);
        vpnInfo.setVpnId(vllMonitorInfo.getServiceId());
        vpnInfo.setVpnName(vllMonitorInfo.getServiceName());
        return vpnInfo;
    }

    /**
     * 清除vll监视对象相关的事件
     *
     * @param vllMonitorInfos vll监视对象
     */
    public static void cleanEvent(List<VllMonitorInfo> vllMonitorInfos) {
        // A null or empty list sends nothing.
        if (CollectionUtils.isEmpty(vllMonitorInfos)) {
            return;
        }

        List<VpnInfo> vpnInfos = new ArrayList<>();
        for (VllMonitorInfo vllMonitorInfo : vllMonitorInfos) {
            vpnInfos.add(constructVpnEventCondition(vllMonitorInfo));
        }
        VpnEventCondition vpnEventCondition = new VpnEventCondition(vpnInfos);

        try {
            LOGGER.warn("cleanEventAndHop param: {}", JsonUtils.toJson(vpnEventCondition));
            // All monitors go in a single request. A ServiceException is logged and not rethrown,
            // so callers carry on as if it succeeded.
            RestSender.postParamWithBody(CLEAN_EVENT_URL, vpnEventCondition);
        } catch (ServiceException e) {
            LOGGER.error("cleanEventAndHop failed, error: {}", e);
        }
    }

    /**
     * 查询vll监控对象信息
     *
     * @param vllMonitorInfoDao dao
     * @param vllMonitorInfos   vll监控对象信息
     * @return 查询的(已存在的)监控对象信息
     */
    public static Map<String, VllMonitorInfo> getVllInfoMap(VllMonitorInfoDao vllMonitorInfoDao,
                                                            List<VllMonitorInfo> vllMonitorInfos) {
        // Service ids are passed to the DAO as collected, duplicates included.
        List<String> serviceIds = vllMonitorInfos.stream()
                .map(vllMonitorInfo1 -> vllMonitorInfo1.getServiceId())
                .collect(Collectors.toList());

        Map<String, VllMonitorInfo> vllInfoMap = new HashMap<>();

        List<VllMonitorInfo> vllMonitors =
                vllMonitorInfoDao.queryVllMonitorByServiceIds(serviceIds);
        // The map is keyed by service id, and a later row with the same id replaces an earlier
        // one. Requested ids with no stored monitor are absent from the map.
        for (VllMonitorInfo vllMonitorInfo : vllMonitors) {
            vllInfoMap.put(vllMonitorInfo.getServiceId(), vllMonitorInfo);
        }
        return vllInfoMap;
    }

    /**
     * 比较用户配置是否改变
     *
     * @param requestVll 用户请求配置
     * @param existVll   存在的配置
     * @return 如果未改变，返回true
     */
    public static boolean compareVllConfig(VllMonitorInfo requestVll, VllMonitorInfo existVll) {
        // Interval counts as unchanged when both are null or both hold equal values.
        boolean intervalSame = (requestVll.getInterval() == null && existVll.getInterval() == null)
                || (requestVll.getInterval() != null && requestVll.getInterval().equals(existVll.getInterval()));
        // equals is called on the request's manual mode, so it must not be null. delayPerPkt is
        // compared with ==.
        return intervalSame && requestVll.getManualMode().equals(existVll.getManualMode())
                && requestVll.getDelayPerPkt() == existVll.getDelayPerPkt();
    }

    /**
     * 使能状态改变后，更新vll服务中对应端节点的使能状态
     *
     * @param task    任务请求信息
     * @param succIds 任务请求成功的部署id
     * @param invUtils invUtils
     */
    public static void updateVllServiceNodeStatus(GlobalEnableTask task,
                                           List<String> succIds,
                                           InvUtils invUtils) {
        // Only the "ptn" domain with the "SRV6" config type and at least one succeeded id is
        // handled; anything else returns at once.
        if (!"ptn".equals(task.getDomainType()) || !"SRV6".equals(task.getTaskCfgType())
                || CollectionUtils.isEmpty(succIds)) {
            return;
        }

        // The four end-node NE id fields of a VllService row whose enable flags are kept up to
        // date.
        List<String> neIdProperties = Arrays.asList("refAEndNE1", "refAEndNE2", "refZEndNE1", "refZEndNE2");

        try {
            Map<String, Map<String, Object>> invDatas = getData(succIds, neIdProperties);

            LOGGER.warn("updateVllService invDatas size: {}", invDatas.size());

            List<Map<String, Object>> updateData = new ArrayList<>();

            for (Map.Entry<String, Map<String, Object>> entry : invDatas.entrySet()) {
                Map<String, Object> item = entry.getValue();
                int initialSize = item.size();
                for (String property : neIdProperties) {
                    // For each field holding a succeeded id, a sibling field with "Enabled"
                    // appended gets "1" or "0" from the task. For example, a row whose refAEndNE1
                    // is in succIds gets refAEndNE1Enabled = "1" when enabling. Rows are changed
                    // in place.
                    if (succIds.contains(item.get(property))) {
                        item.put(property + "Enabled", task.isEnable() ? ENBALED_VALUE : DISABLED_VALUE);
                    }
                }
                // A size increase shows that at least one flag was added. Null values are stripped
                // before the row is queued, so absent fields are not sent in the update.
                if (item.size() > initialSize) {
                    item.entrySet().removeIf(itemEntry -> itemEntry.getValue() == null);
                    updateData.add(item);
                }
            }

            LOGGER.warn("updateVllService updateData size: {}", updateData.size());
            // The update is sent even when no row was marked.
            invUtils.updateDm("VllService", updateData);
        } catch (ServiceException e) {
            LOGGER.error("updateVllServiceNodeStatus failed, error", e);
        }
    }

    private static Map<String, Map<String, Object>> getData(List<String> succIds,
                                                            List<String> neIdProperties)
            throws ServiceException {
        List<PerfInvFilterBody> filterList = new ArrayList<>();
        StringBuffer filterRelationBuf = new StringBuffer();

        // The result is four "in" filters over the NE fields, joined into "filter_refAEndNE1 or
        // ... or filter_refZEndNE2". No " or " follows the last property, so a row matches if any
        // end node is among the ids.
        for (String property : neIdProperties) {
            String criteriaFlag = "filter_" + property;
            filterRelationBuf.append(criteriaFlag)
                    .append(neIdProperties.get(neIdProperties.size() - 1)
                            .equals(property) ? "" : " or ");
            filterList.add(new PerfInvFilterBody(criteriaFlag, property, "in", succIds));
        }

        // Each row returns rssUuid, res_ins_id and the four NE fields.
        List<String> fields = new ArrayList<>();
        fields.add("rssUuid");
        fields.add("res_ins_id");
        fields.addAll(neIdProperties);

        // A ServiceException from the query passes to updateVllServiceNodeStatus, which logs it.
        return InvUtil.queryInventory("VllService", filterRelationBuf.toString(), filterList, fields);
    }
}
