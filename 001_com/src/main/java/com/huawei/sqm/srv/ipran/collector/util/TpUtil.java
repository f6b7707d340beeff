/*
 * Resolves termination points to VLAN ids, virtual-aggregation member interfaces and VPN nodes.
 * For a virtual aggregation TP, the trunk it belongs to yields a master and slave IP interface,
 * whose sub-interface resource ids and, for the slave, parent NE are read from unified inventory.
 * getVpnNodeForVirtualAggTpSlave picks the TP's node in its composed VPN, from the embedded node
 * list or through paged REST queries, then swaps its NE id for the slave device's. Failures are
 * logged and give empty lists or DTOs, except getIfVlanId on an empty name.
 */
package com.huawei.sqm.srv.ipran.collector.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.srv.ipran.collector.leasedlinemodel.CpmFilter;
import com.syberel.app.topo.util.UnifiedInvUtils;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.model.ComposedVpnDetailDTO;
import com.syberel.sqmipranservice.model.TpDTO;
import com.syberel.sqmipranservice.model.VpnNodeDTO;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TpUtil {
    private static final Logger log = LoggerFactory.getLogger(TpUtil.class);
    
    private TpUtil(){}
    
    /**
     * Returns the text after the first dot of an interface name, e.g. "GE0/0/1.100" and
     * "GE0/0/1.100.5" both give "100"; a name without a dot gives "". An empty or null name throws
     * ServiceException.
     */
    public static String getIfVlanId(String ifName) throws ServiceException {
        if (StringUtils.isEmpty(ifName)) {
            throw new ServiceException("ifName is empty.");
        }
        String vlanId = "";
        if (ifName.contains(".")) {
            String[] name = ifName.split("\\.");
            vlanId = name[1];
        }
        return vlanId;
    }
    
    /**
     * The type is compared ignoring case, so "VIRTUALAGGTP" also matches.
     */
    public static boolean isVirtualAgg(TpDTO tp) {
        return "VirtualAggTp".equalsIgnoreCase(tp.getTpBasicInfo().getType());
    }
    
    public static List<String> fillMasterAndSlaveIpInfForVirtAgg(TpDTO tp) {
        // 子设备主备IP封装
        List<String> resIds = new ArrayList<>(2);
        try {
            String vlanId = getIfVlanId(tp.getName());
            // A missing VLAN id is only logged; the member interfaces are still looked up.
            if (StringUtils.isEmpty(vlanId)) {
                log.error("[ERROR]vlanId can not be empty, tp->{}", tp.getName());
            }
            UnifiedInvUtils.IpInfPair ipInfPair = UnifiedInvUtils
                    .queryVirtualByTrunk(tp.getContainingMainTPID());
            // Master is added first, then slave; on a ServiceException the list keeps whatever was
            // added before the failure, possibly nothing.
            resIds.add(UnifiedInvUtils.getSubIPresIdByIpInfId(ipInfPair.getMasterId()));
            resIds.add(UnifiedInvUtils.getSubIPresIdByIpInfId(ipInfPair.getSlaveId()));
        } catch (ServiceException e) {
            log.error("[ERROR]", e);
        }
        return resIds;
    }
    
    /**
     * Same trunk lookup as the one-argument overload, but the slave's resId comes from its
     * sub-interface record, which also supplies refParentNE; the TP's NE id is mapped to that
     * slave NE in the caller's map.
     */
    public static List<String> fillMasterAndSlaveIpInfForVirtAgg(TpDTO tp, Map<String, String> masterNe2slaveNeMap) {
        // 子设备主备IP封装
        List<String> resIds = new ArrayList<>(2);
        try {
            UnifiedInvUtils.IpInfPair ipInfPair = UnifiedInvUtils.queryVirtualByTrunk(tp.getContainingMainTPID());
            resIds.add(UnifiedInvUtils.getSubIPresIdByIpInfId(ipInfPair.getMasterId()));
            // 记录主设备到从设备的映射
            Map<String, Object> slaveSubIPByIpInfId = UnifiedInvUtils
                    .getSubIPByIpInfId(ipInfPair.getSlaveId(), Arrays.asList("resId", "name", "refParentNE"));
            resIds.add(slaveSubIPByIpInfId.get("resId").toString());
            masterNe2slaveNeMap.put(tp.getNeID(), slaveSubIPByIpInfId.get("refParentNE").toString());
        } catch (ServiceException e) {
            log.error("[ERROR]", e);
        }
        return resIds;
    }
    
    /**
     * for virtualaggtp of slave vpn
     */
    public static VpnNodeDTO getVpnNodeForVirtualAggTpSlave(TpDTO tp, ComposedVpnDetailDTO composedVpn) {
        ComposedVpnDetailDTO composedVpnCopy = composedVpn;
        try {
            // A null composedVpn is fetched by the TP's composedVpnId; if that fetch fails an
            // empty node is returned.
            if (composedVpnCopy == null) {
                composedVpnCopy = ComposedVpnUtil.queryComposedVpn(tp.getComposedVpnId());
            }
        } catch (ServiceException e) {
            log.error("[ERROR]query composedvpn failed, tp->{}", JsonUtil.toJson(tp));
            return new VpnNodeDTO();
        }
        boolean isL2VPN = ComposedVpnUtil.isL2VPN(composedVpnCopy);
        // L2VPN services are matched against EVPLVPNNode entries, all others against VRF entries.
        return isL2VPN ? getEvplVpnNode(tp, composedVpnCopy) : getVrfVpnNode(tp, composedVpnCopy);
    }
    
    private static VpnNodeDTO getEvplVpnNode(TpDTO tp, ComposedVpnDetailDTO composedVpn) {
        return getVpnNode(tp, composedVpn, "EVPLVPNNode");
    }
    
    private static VpnNodeDTO getVrfVpnNode(TpDTO tp, ComposedVpnDetailDTO composedVpn) {
        return getVpnNode(tp, composedVpn, "VRF");
    }
    
    private static VpnNodeDTO getVpnNode(TpDTO tp, ComposedVpnDetailDTO composedVpn, String nodeType) {
        List<VpnNodeDTO> vpnNodeList = composedVpn.getVpnNodeList();
        VpnNodeDTO vpnNode;
        // The embedded list is used only when it holds 1 to 99 nodes; an empty list or one with
        // 100 or more nodes is searched through the paged query instead.
        if (CollectionUtils.isEmpty(vpnNodeList) || vpnNodeList.size() >= 100) {
            vpnNode = getVpnNodeFromSeaVpn(tp, composedVpn, nodeType);
        } else {
            // Takes the first node whose NE id and type both match ignoring case; no match gives
            // an empty node.
            vpnNode = vpnNodeList.stream()
                    .filter(node -> node.getNeId().equalsIgnoreCase(tp.getNeID())
                            && node.getVpnNodeType().equalsIgnoreCase(nodeType))
                    .findFirst().orElse(new VpnNodeDTO());
        }
        // The composed VPN id comes from the TP and its name from the service; the node id is
        // copied from its vpnId.
        vpnNode.setComposedVpnId(tp.getComposedVpnId());
        vpnNode.setId(vpnNode.getVpnId());
        vpnNode.setComposedVpnName(composedVpn.getName());
        UnifiedInvUtils.IpInfPair ipInfPair;
        try {
            String vlanId = getIfVlanId(tp.getName());
            if (StringUtils.isEmpty(vlanId)) {
                log.error("[ERROR]vlanId can not be empty, tp->{}", tp.getName());
            }
            ipInfPair = UnifiedInvUtils.queryVirtualByTrunk(tp.getContainingMainTPID());
        } catch (ServiceException e) {
            log.error("error occurs when getVpnNodeForVirtualAggTpSlave~", e);
            return new VpnNodeDTO();
        }
        Map<String, Object> slaveInfo = UnifiedInvUtils
                .getSubIPByIpInfId(ipInfPair.getSlaveId(), Arrays.asList("resId", "name", "refParentNE"));
        // The NE id is overwritten with the slave device's NE from the slave sub-interface, which
        // makes this the slave side's node.
        vpnNode.setNeId(slaveInfo.get("refParentNE").toString());
        return vpnNode;
    }

    private static VpnNodeDTO getVpnNodeFromSeaVpn(TpDTO tp, ComposedVpnDetailDTO composedVpn, String nodeType) {
        VpnNodeDTO vpnNode = new VpnNodeDTO();
        CpmFilter cpmFilter = new CpmFilter(tp.getComposedVpnId());
        int index = 0;
        try {
            List<VpnNodeDTO> ivpnNodeList;
            // 分页查询，找到节点或已到最后一页时停止
            do {
                // index is incremented after use, so the requested offsets are 0, 1000, 2000 and
                // so on.
                ivpnNodeList = getVpnNodeResultSize(cpmFilter, index++);
                vpnNode = ivpnNodeList.stream()
                        .filter(node -> node.getNeId().equalsIgnoreCase(tp.getNeID())
                                && node.getVpnNodeType().equalsIgnoreCase(nodeType))
                        .findFirst().orElse(null);
            } while (vpnNode == null && ivpnNodeList.size() >= 1000);
        } catch (ServiceException ex) {
            log.error("ERROR from super: {}, composedvpnId->{}, composedvpnname->{}.",
                    "/rest/underlayvpnapiservice/v1/operations/nvo-vpn-usr-rpc:retrieve-vpnnodes", composedVpn.getId(),
                    composedVpn.getName());
        }
        // A failed query and a search with no match both return an empty node.
        return vpnNode != null ? vpnNode : new VpnNodeDTO();
    }

    private static List<VpnNodeDTO> getVpnNodeResultSize(CpmFilter cpmFilter, int index) throws ServiceException {
        List<VpnNodeDTO> vpnNodeList = new ArrayList<>();
        // The offset is the zero-based page index times 1000, matching the limit of 1000 that
        // getVpnNodeFromSeaVpn uses to detect the last page.
        String uri = "/rest/underlayvpnapiservice/v1/operations/nvo-vpn-usr-rpc:retrieve-vpnnodes?limit=1000&offset="
                + index * 1000;
        Map<?, ?> nodeResultMap = RestSender.postParamWithBody(uri, cpmFilter, Map.class);
        log.warn("query super nodeResultMap: {}.", nodeResultMap);
        Object results = nodeResultMap.get("vpnNodeList");
        // A response without a vpnNodeList collection counts as an empty page, which also ends the
        // paging loop.
        if (!(results instanceof Collection)) {
            return vpnNodeList;
        }
        Collection<?> values = (Collection<?>) results;
        return ComposedVpnUtil.listMap2ListBean(values, VpnNodeDTO.class);
    }
}
