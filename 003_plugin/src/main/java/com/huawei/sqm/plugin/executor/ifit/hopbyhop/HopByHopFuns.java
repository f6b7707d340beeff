/*
 * Copies inventory and performance data for one hop into result rows. fillInv and fillIndicator
 * populate a HopRst, while fillPtnInv and fillPtnIndicator populate a PtnHopRst with fewer
 * inventory fields. Inventory filling takes a HopInv, resolves each interface's device through
 * neMap and its interface details through ifMap, and flattens the multi-valued results into single
 * strings with Funs.join. Interfaces with a negative index are skipped for interface fields but
 * still contribute their devices.
 */
package com.huawei.sqm.plugin.executor.ifit.hopbyhop;

import static com.huawei.sqm.plugin.executor.Funs.join;
import static java.util.stream.Collectors.toSet;

import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.perf.AggPerf;

import java.util.Map;
import java.util.Set;

public final class HopByHopFuns {

    private HopByHopFuns() {
    }

    /**
     * Copies the seven aggregated delay, loss and jitter values one to one; the packet-loss count
     * comes from getMaxPktLossCount and is stored as maxPktLoss.
     */
    public static void fillIndicator(AggPerf perf, HopRst rst) {
        rst.setAvgDelay(perf.getAvgDelay());
        rst.setMaxDelay(perf.getMaxDelay());
        rst.setMaxPktLoss(perf.getMaxPktLossCount());
        rst.setAvgPktLossRate(perf.getAvgPktLossRate());
        rst.setMaxPktLossRate(perf.getMaxPktLossRate());
        rst.setAvgJitter(perf.getAvgJitter());
        rst.setMaxJitter(perf.getMaxJitter());
    }

    public static void fillInv(HopInv inv, Map<String, Dev> neMap, Map<IFIndex, IFInfo> ifMap, HopRst rst) {
        // Devices are collected into a set, so several source interfaces on one device yield that
        // device once in each joined field; every source interface counts here, including those
        // with a negative index.
        Set<Dev> srcNes = inv.getSrcIfs().stream().map(srcIf -> Funs.getDev(neMap, srcIf.getNeId())).collect(toSet());
        rst.setSrcNeId(join(srcNes.stream().map(Dev::getId)));
        rst.setSrcNeName(join(srcNes.stream().map(Dev::getName)));
        rst.setSrcNeType(join(srcNes.stream().map(Dev::getProductName)));
        rst.setSrcNeIP(join(srcNes.stream().map(Dev::getIp)));
        rst.setSrcNeRssUuid(join(srcNes.stream().map(Dev::getRssUuid)));
        // Only interfaces passing interfaceValid are resolved; for example, indexes 5 and -1 on
        // one device give one interface entry but still the device from above.
        Set<IFInfo> srcIfInfos = inv.getSrcIfs().stream().filter(HopByHopFuns::interfaceValid).map(srcIf -> Funs.getIf(srcIf, ifMap)).collect(toSet());
        // The index list comes straight from the filtered IFIndex values rather than from the
        // resolved IFInfo set, so it does not depend on what ifMap returns.
        rst.setSrcIfIndex(join(inv.getSrcIfs().stream().filter(HopByHopFuns::interfaceValid).map(index -> String.valueOf(index.getIndex()))));
        rst.setSrcIfId(join(srcIfInfos.stream().map(IFInfo::getId)));
        rst.setSrcIfName(join(srcIfInfos.stream().map(IFInfo::getName)));
        rst.setSrcIfRssUuid(join(srcIfInfos.stream().map(IFInfo::getRssUuid)));

        // The destination side repeats the source steps against getDstIfs.
        Set<Dev> dstNes = inv.getDstIfs().stream().map(dstIf -> Funs.getDev(neMap, dstIf.getNeId())).collect(toSet());
        rst.setDstNeId(join(dstNes.stream().map(Dev::getId)));
        rst.setDstNeName(join(dstNes.stream().map(Dev::getName)));
        rst.setDstNeType(join(dstNes.stream().map(Dev::getProductName)));
        rst.setDstNeIP(join(dstNes.stream().map(Dev::getIp)));
        rst.setDstNeRssUuid(join(dstNes.stream().map(Dev::getRssUuid)));
        Set<IFInfo> dstIfInfos = inv.getDstIfs().stream().filter(HopByHopFuns::interfaceValid).map(dstIf -> Funs.getIf(dstIf, ifMap)).collect(toSet());
        rst.setDstIfIndex(join(inv.getDstIfs().stream().filter(HopByHopFuns::interfaceValid).map(index -> String.valueOf(index.getIndex()))));
        rst.setDstIfId(join(dstIfInfos.stream().map(IFInfo::getId)));
        rst.setDstIfName(join(dstIfInfos.stream().map(IFInfo::getName)));
        rst.setDstIfRssUuid(join(dstIfInfos.stream().map(IFInfo::getRssUuid)));

        // Hop-level attributes are copied as they are; the type is stored by its enum name, NODE
        // or LINK.
        rst.setHopIndex(inv.getHopIndex());
        rst.setType(inv.getType().name());
        rst.setInterrupted(inv.getInterrupted());
        rst.setVirtual(inv.getVirtual());
    }

    /**
     * Same resolution as fillInv but writes fewer fields: no device type or IP, and no hop index,
     * type, interrupted or virtual values.
     */
    public static void fillPtnInv(HopInv inv, Map<String, Dev> neMap, Map<IFIndex, IFInfo> ifMap, PtnHopRst rst) {
        Set<Dev> srcNes = inv.getSrcIfs().stream().map(srcIf -> Funs.getDev(neMap, srcIf.getNeId())).collect(toSet());
        rst.setSrcNeId(join(srcNes.stream().map(Dev::getId)));
        rst.setSrcNeName(join(srcNes.stream().map(Dev::getName)));
        rst.setSrcNeRssUuid(join(srcNes.stream().map(Dev::getRssUuid)));
        Set<IFInfo> srcIfInfos = inv.getSrcIfs().stream().filter(HopByHopFuns::interfaceValid).map(srcIf -> Funs.getIf(srcIf, ifMap)).collect(toSet());
        rst.setSrcIfIndex(join(inv.getSrcIfs().stream().filter(HopByHopFuns::interfaceValid).map(index -> String.valueOf(index.getIndex()))));
        rst.setSrcIfId(join(srcIfInfos.stream().map(IFInfo::getId)));
        rst.setSrcIfName(join(srcIfInfos.stream().map(IFInfo::getName)));
        rst.setSrcIfRssUuid(join(srcIfInfos.stream().map(IFInfo::getRssUuid)));

        Set<Dev> dstNes = inv.getDstIfs().stream().map(dstIf -> Funs.getDev(neMap, dstIf.getNeId())).collect(toSet());
        rst.setDstNeId(join(dstNes.stream().map(Dev::getId)));
        rst.setDstNeName(join(dstNes.stream().map(Dev::getName)));
        rst.setDstNeRssUuid(join(dstNes.stream().map(Dev::getRssUuid)));
        Set<IFInfo> dstIfInfos = inv.getDstIfs().stream().filter(HopByHopFuns::interfaceValid).map(dstIf -> Funs.getIf(dstIf, ifMap)).collect(toSet());
        rst.setDstIfIndex(join(inv.getDstIfs().stream().filter(HopByHopFuns::interfaceValid).map(index -> String.valueOf(index.getIndex()))));
        rst.setDstIfId(join(dstIfInfos.stream().map(IFInfo::getId)));
        rst.setDstIfName(join(dstIfInfos.stream().map(IFInfo::getName)));
        rst.setDstIfRssUuid(join(dstIfInfos.stream().map(IFInfo::getRssUuid)));
    }

    /**
     * Same mapping as fillIndicator, targeting PtnHopRst.
     */
    public static void fillPtnIndicator(AggPerf perf, PtnHopRst rst) {
        rst.setAvgDelay(perf.getAvgDelay());
        rst.setMaxDelay(perf.getMaxDelay());
        rst.setMaxPktLoss(perf.getMaxPktLossCount());
        rst.setAvgPktLossRate(perf.getAvgPktLossRate());
        rst.setMaxPktLossRate(perf.getMaxPktLossRate());
        rst.setAvgJitter(perf.getAvgJitter());
        rst.setMaxJitter(perf.getMaxJitter());
    }

    /**
     * Zero and positive indexes count as interfaces; negative ones are left out of every interface
     * field in both inventory methods.
     */
    private static boolean interfaceValid(IFIndex index) {
        return index.getIndex() >= 0;
    }

}
