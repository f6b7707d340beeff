/*
 * Turns NodeB flow monitor tasks into VPN sampling requests and interprets the replies for each
 * node. toVPNSamplingInput builds one request entry per task, carrying the node's RSS uuid, the
 * VPN name and a shared on/off switch value. isConfigSuccess then matches a reply entry to a task
 * by that same uuid and decides the task's outcome, writing a failure or success description back
 * onto the task where needed. checkEsqmConfigSuccess picks the configure or undo check from the
 * supplied ConfigEchoUtils. The class keeps no state and only has static methods.
 */
package com.syberel.ifit.config.support;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;
import com.syberel.sqmipranservice.model.VPNSamplingInput;
import com.syberel.sqmipranservice.model.VPNSamplingInputInfo;
import com.syberel.sqmipranservice.model.VPNSamplingOutput;
import com.syberel.sqmipranservice.model.VPNSamplingResultInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Vpn流量监控工具类
 *
 */
public final class VpnSamplingSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnSamplingSupport.class);

    /**
     * VPN name the task list uses for the public VPN. Requests carry PUBLIC_VPN_NAME in its place.
     */
    private static final String VO_PUBLIC_VPN_NAME = "public";

    private static final String PUBLIC_VPN_NAME = "_public_";

    /**
     * Set on both the inbound and the outbound switch when configEnable is true.
     * UNDO_ESQM_VPN_SAMPLING is used for both when it is false.
     */
    private static final int DO_ESQM_VPN_SAMPLING = 1;

    private static final int UNDO_ESQM_VPN_SAMPLING = 0;

    private VpnSamplingSupport() {
    }

    /**
     * public VPN在网管内的vpnName为public   esqm内的VpnName为_public_ 需要一次转换
     *
     * @param nodebFlowMonitors 任务目标数据
     * @param configEnable      是否为配置
     * @return ESQM 输入体
     */
    public static VPNSamplingInput toVPNSamplingInput(List<NodebFlowMonitorInfo>
                                                              nodebFlowMonitors, boolean configEnable) {
        VPNSamplingInput vpnSamplingInput = new VPNSamplingInput();
        // The list is attached to the input before it is filled, so the returned object holds
        // every entry added below, in input order. An empty task list yields an input with an
        // empty list.
        List<VPNSamplingInputInfo> vpnSamplings = new ArrayList<>(nodebFlowMonitors.size());
        vpnSamplingInput.setInputList(vpnSamplings);
        nodebFlowMonitors.forEach(nodebFlowMonitor -> {
            VPNSamplingInputInfo vpnSampling = new VPNSamplingInputInfo();
            vpnSampling.setUuid(nodebFlowMonitor.getNodeRssUuid());
            // Objects.equals keeps a null VPN name from throwing, and null is passed through
            // unchanged. Only the exact, case-sensitive "public" is rewritten.
            if (Objects.equals(nodebFlowMonitor.getVpnName(), VO_PUBLIC_VPN_NAME)) {
                vpnSampling.setVpnName(PUBLIC_VPN_NAME);
            } else {
                vpnSampling.setVpnName(nodebFlowMonitor.getVpnName());
            }
            if (configEnable) {
                vpnSampling.setInboundSwitch(DO_ESQM_VPN_SAMPLING);
                vpnSampling.setOutboundSwitch(DO_ESQM_VPN_SAMPLING);
            } else {
                vpnSampling.setInboundSwitch(UNDO_ESQM_VPN_SAMPLING);
                vpnSampling.setOutboundSwitch(UNDO_ESQM_VPN_SAMPLING);
            }
            vpnSamplings.add(vpnSampling);
        });
        return vpnSamplingInput;
    }

    /**
     * 用于判断esqm下发结果是否成功
     *
     * @param nodebFlowMonitor     网络流量监控任务项
     * @param vpnSamplingOutput esqm反馈
     * @param isDo              是否为配置
     * @param configEchoUtils   配置回显校验工具
     * @return 是否成功
     */
    public static boolean isConfigSuccess(NodebFlowMonitorInfo nodebFlowMonitor,
                                          VPNSamplingOutput vpnSamplingOutput,
                                          boolean isDo, ConfigEchoUtils configEchoUtils) {
        //对ESQM回复的结果集进行遍历从而确定配置结果
        for (VPNSamplingResultInfo vpnSamplingResult : vpnSamplingOutput.getOutput().getResultInfo()) {
            // Only the first reply entry whose objectId equals the task's RSS uuid decides the
            // result, and later entries with the same id are never read. This is the same uuid
            // toVPNSamplingInput put into the request.
            if (Objects.equals(vpnSamplingResult.getObjectId(), nodebFlowMonitor.getNodeRssUuid())) {
                if (checkEsqmConfigSuccess(vpnSamplingResult.getDesc(), isDo, configEchoUtils)) {
                    // A success returns at once and leaves the task's description untouched.
                    LOGGER.warn("[NodebFlowMonitor] Success isDo = {} nodeId = {} nodeName = {} vpnName = {} desc = {}",
                            isDo, nodebFlowMonitor.getNodeId(), nodebFlowMonitor.getDeviceName(),
                            vpnSamplingResult.getVpnName(), vpnSamplingResult.getDesc());
                    return true;
                } else {
                    // On failure the reply's description is stored on the task, so the reason
                    // travels with it.
                    nodebFlowMonitor.setDescription(vpnSamplingResult.getDesc());
                    LOGGER.error("[NodebFlowMonitor] Failed isDo = {} nodeId = {} nodeName = {} vpnName = {} desc = {}",
                            isDo, nodebFlowMonitor.getNodeId(), nodebFlowMonitor.getDeviceName(),
                            vpnSamplingResult.getVpnName(), vpnSamplingResult.getDesc());
                    return false;
                }
            }
        }
        //此时说明反馈结果中无该节点
        LOGGER.error("[NodebFlowMonitor] Failed isDo {} nodeId={} nodeRssUuid={} nodeName={} vpnName={} desc={} no node",
                isDo, nodebFlowMonitor.getNodeId(), nodebFlowMonitor.getNodeRssUuid(), nodebFlowMonitor.getDeviceName(),
                nodebFlowMonitor.getVpnName(), JsonUtils.toJson(vpnSamplingOutput));
        //若为取消配置
        if (!isDo) {
            // When no reply entry matched, an undo request still counts as done: the task gets the
            // SUCCESS description and true is returned.
            nodebFlowMonitor.setDescription(DeployStepStateEnum.SUCCESS.getValue());
            return true;
        }
        // For a configure request with no matching entry, the result is whatever
        // AnlyCollectionUtils.isEmpty reports for the reply list. It is true when the reply
        // carried no entries, and false when it carried entries only for other nodes.
        return AnlyCollectionUtils.isEmpty(vpnSamplingOutput.getOutput().getResultInfo());
    }

    /**
     * 校验Esqm回的描述信息，判断是否配置success
     *
     * @param configDesc esqm反馈
     * @param isDo       是否为配置
     * @param configEchoUtils 配置回显校验工具
     * @return true,false
     */
    private static boolean checkEsqmConfigSuccess(String configDesc, boolean isDo, ConfigEchoUtils configEchoUtils) {
        // isDo true checks the description with the configure-success rule, and false with the
        // undo-success rule. Both rules live in ConfigEchoUtils.
        return isDo ? configEchoUtils.isEsqmNodebFlowMonitorSuccess(configDesc)
                : configEchoUtils.isEsqmUndoNodebFlowMonitorSuccess(configDesc);
    }
}
