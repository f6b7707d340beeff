/*
 * Builds batches of VPN node records for one resource type from three kinds of exported files:
 * composed VPN files, VPN node files and access point files. queryTotalCount resets the file
 * indexes and lists the files. Each queryInventory call then walks the sources in that order,
 * adding whole files until the batch holds 10000 items, and keeps per-source indexes so the next
 * call resumes where this one stopped. Nodes are kept only when their converted type matches
 * supportInvResType, and virtual aggregation access points are turned into slave nodes.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.google.common.collect.Lists;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonUtils;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.srv.ipran.collector.converter.ServiceNodeConvert;
import com.huawei.sqm.srv.ipran.collector.util.ComposedVpnUtil;
import com.huawei.sqm.srv.ipran.collector.util.TpUtil;
import com.syberel.sqmipranservice.model.ComposedVpnDetailDTO;
import com.syberel.sqmipranservice.model.TpDTO;
import com.syberel.sqmipranservice.model.VpnNodeDTO;
import com.syberel.srv.ipran.collector.EnumInvResType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Syncs leased line VPN nodes from the composed VPN, VPN node and access point files.
 */
public class LeasedLineNodeSyncHandler extends ComposedVpnSyncHandler<VpnNodeDTO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(LeasedLineNodeSyncHandler.class);

    /**
     * Every type filter here reads this through supportInvResType; a subclass reassigns it in its
     * constructor to change which nodes are kept.
     */
    protected EnumInvResType resType = EnumInvResType.LEASED_LINE_VPN_NODE;

    /**
     * Index of the next file to read in each source; resetIndex sets all three to zero.
     */
    private int currentVpnNodeFileIndex;

    private int currentComposedVpnFileIndex;

    private int currentApFileIndex;

    private File[] vpnNodeFiles;

    private File[] composedVpnFiles;

    private File[] apFiles;

    LeasedLineNodeSyncHandler(ServiceNodeConvert modelConverter) {
        super(EnumInvResType.LEASED_LINE_VPN_NODE, modelConverter);
    }

    @Override
    protected int queryTotalCount() {
        resetIndex();
        SuperFileRestOut superFileRestOut = getFileRestOut();
        List<String> outFileUrls = superFileRestOut.getFileUrls();
        apFiles = ComposedVpnUtil.getFilesByType(outFileUrls, LeasedLineConsts.Source.AP);
        vpnNodeFiles = ComposedVpnUtil.getFilesByType(outFileUrls,
                LeasedLineConsts.Source.VPN_NODE);
        composedVpnFiles = ComposedVpnUtil.getFilesByType(outFileUrls,
                LeasedLineConsts.Source.COMPOSED_VPN);
        // AP files are not part of the count: 2 composed VPN files, 3 VPN node files and 4 AP
        // files give 5.
        return vpnNodeFiles.length + composedVpnFiles.length;
    }

    @Override
    protected List<VpnNodeDTO> queryInventory(Page page) {
        List<VpnNodeDTO> datas = Lists.newArrayList();

        // Order matters: the size check at the top of each loop means that once the batch is full,
        // the later sources add nothing and keep their indexes for the next call. The page
        // argument is unused.
        resolveNodeFromVpn(datas);
        resolveNodeFromNode(datas);
        resolveNodeFromVirtualAggInApFile(datas);
        return datas;
    }

    /**
     * 根据ap获取虚聚合下的从
     * @param datas datas
     */
    private void resolveNodeFromVirtualAggInApFile(List<VpnNodeDTO> datas) {
        for (int i = currentApFileIndex; i < apFiles.length; i++) {
            // Whole files are added, so a batch can pass 10000: 9000 items plus a 3000-item file
            // gives 12000.
            if (datas.size() >= 10000) {
                currentApFileIndex = i;
                break;
            }
            try {
                // A file that fails to load is logged and fails the sync.
                List<TpDTO> tpDTOS = JsonUtils.loadArray(apFiles[i].toPath(), TpDTO.class);
                // AP files have no composed VPN, so null is passed for it.
                List<VpnNodeDTO> vpnNodeDTOS = getVpnNodeDTOS(tpDTOS, null);
                datas.addAll(vpnNodeDTOS);
            } catch (BaizeResourceException | IOException e) {
                LOGGER.error("load file failed, file: {}", apFiles[i].getName(), e);
                throw new IllegalStateException("load file failed: " + apFiles[i].getName(), e);
            }
            // Moves past a file only after it was read, so a finished source has its index equal
            // to its file count and is skipped on later calls.
            currentApFileIndex = i + 1;
        }
    }

    /**
     * Keeps only access points that TpUtil marks as virtual aggregation and builds one slave node
     * for each; composedVpn may be null.
     */
    public static List<VpnNodeDTO> getVpnNodeDTOS(List<TpDTO> tps, ComposedVpnDetailDTO composedVpn) {
        List<TpDTO> virtualVggs = tps.stream().filter(TpUtil::isVirtualAgg).collect(Collectors.toList());
        List<VpnNodeDTO> vpnNodeDTOS = new ArrayList<>();
        for (TpDTO tp : virtualVggs) {
            vpnNodeDTOS.add(TpUtil.getVpnNodeForVirtualAggTpSlave(tp, composedVpn));
        }
        return vpnNodeDTOS;
    }

    private void resolveNodeFromNode(List<VpnNodeDTO> datas) {
        for (int i = currentVpnNodeFileIndex; i < vpnNodeFiles.length; i++) {
            if (datas.size() >= 10000) {
                currentVpnNodeFileIndex = i;
                break;
            }
            try {
                List<VpnNodeDTO> vpnNodes = JsonUtils.loadArray(vpnNodeFiles[i].toPath(), VpnNodeDTO.class);
                // Keeps a node when its converted type equals the handler's resource type name,
                // ignoring case.
                List<VpnNodeDTO> vrfs = vpnNodes.stream().filter(
                        vpnNode -> supportInvResType()
                                .getResType()
                                .getResType()
                                .equalsIgnoreCase(ComposedVpnUtil.convertVpnNodeType(vpnNode))).collect(Collectors.toList());
                datas.addAll(vrfs);
            } catch (BaizeResourceException | IOException e) {
                LOGGER.error("load file failed, file: {}", vpnNodeFiles[i].getName(), e);
                throw new IllegalStateException("load file failed: " + vpnNodeFiles[i].getName(), e);
            }
            currentVpnNodeFileIndex = i + 1;
        }
    }

    private void resolveNodeFromVpn(List<VpnNodeDTO> datas) {
        for (int i = currentComposedVpnFileIndex; i < composedVpnFiles.length; i++) {
            if (datas.size() >= 10000) {
                currentComposedVpnFileIndex = i;
                break;
            }
            try {
                List<ComposedVpnDetailDTO> composedVpns = JsonUtils.loadArray(composedVpnFiles[i].toPath(),
                        ComposedVpnDetailDTO.class);
                List<VpnNodeDTO> nodeDtos = Lists.newArrayList();
                // Each composed VPN yields its matching nodes first, then the slave nodes of its
                // virtual aggregation access points.
                composedVpns.forEach(composedVpn -> {
                    resolveNodeFromCmp(nodeDtos, composedVpn);
                    resolveVirtualAggFromCmp(nodeDtos, composedVpn);
                });
                datas.addAll(nodeDtos);
            } catch (BaizeResourceException | IOException e) {
                LOGGER.error("load file failed, file: {}", composedVpnFiles[i].getName(), e);
                throw new IllegalStateException("load file failed: " + composedVpnFiles[i].getName(), e);
            }
            currentComposedVpnFileIndex = i + 1;
        }
    }

    /**
     * Stamps the composed VPN id and name on every access point before conversion. A VPN with no
     * access points has its id and name cached instead.
     */
    private void resolveVirtualAggFromCmp(List<VpnNodeDTO> nodeDtos, ComposedVpnDetailDTO composedVpn) {
        List<TpDTO> list = composedVpn.getAccessPointList();
        if (list.isEmpty()){
            ComposedVpnUtil.cacheVpnName(composedVpn.getId(), composedVpn.getName());
        }
        for (TpDTO tp: list){
            tp.setComposedVpnId(composedVpn.getId());
            tp.setComposedVpnName(composedVpn.getName());
        }
        List<VpnNodeDTO> vpnNodeDTOS = getVpnNodeDTOS(list, composedVpn);
        nodeDtos.addAll(vpnNodeDTOS);
    }

    /**
     * Keeps the VPN's own nodes of the handler's type and sets the VPN name on each. When none
     * match, the id and name are cached through ComposedVpnUtil.
     */
    private void resolveNodeFromCmp(List<VpnNodeDTO> nodeDtos, ComposedVpnDetailDTO composedVpn) {
        List<VpnNodeDTO> list = composedVpn.getVpnNodeList()
                .stream()
                .filter(vpnNode -> supportInvResType()
                        .getResType()
                        .getResType()
                        .equalsIgnoreCase(ComposedVpnUtil.convertVpnNodeType(vpnNode))).collect(Collectors.toList());
        if (list.isEmpty()) {
            ComposedVpnUtil.cacheVpnName(composedVpn.getId(), composedVpn.getName());
        }
        list.forEach(vpnNodeDTO -> vpnNodeDTO.setComposedVpnName(composedVpn.getName()));
        nodeDtos.addAll(list);
    }

    @Override
    public EnumInvResType supportInvResType() {
        return resType;
    }

    /**
     * Called by queryTotalCount, so each new count restarts all three sources from their first
     * file.
     */
    @Override
    protected void resetIndex() {
        currentVpnNodeFileIndex = 0;
        currentApFileIndex = 0;
        currentComposedVpnFileIndex = 0;
    }
}
