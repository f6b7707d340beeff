/*
 * Models one hop as source and destination interface sets plus its position, kind and flags. from
 * derives NODE or LINK from the devices on each side, and reCalcHopIndex replaces the position
 * with an average of per-device indexes.
 */
package com.huawei.sqm.plugin.executor.ifit.hopbyhop;

import com.huawei.sqm.plugin.executor.inv.IFIndex;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Equality and hashing use only the two interface sets, so hops with equal interfaces but
 * different index or flags are equal.
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = {"srcIfs", "dstIfs"})
@Getter
@Setter
public class HopInv {

    private Set<IFIndex> srcIfs;
    private Set<IFIndex> dstIfs;
    private EnumHopType type;
    private int hopIndex;
    private int interrupted;
    private int virtual;

    public static HopInv from(Set<IFIndex> srcIfs, Set<IFIndex> dstIfs, int hopIndex) {
        return new HopInv().setSrcIfs(srcIfs).setDstIfs(dstIfs).setType(getType(srcIfs, dstIfs)).setHopIndex(hopIndex);
    }

    // Either side empty, or both sides covering exactly the same devices, gives NODE; source on
    // device A and destination on B gives LINK.
    private static EnumHopType getType(Set<IFIndex> srcIfs, Set<IFIndex> dstIfs) {
        if (CollectionUtils.isEmpty(srcIfs) || CollectionUtils.isEmpty(dstIfs)) {
            return EnumHopType.NODE;
        }
        Set<String> srcNes = srcIfs.stream().map(IFIndex::getNeId).collect(Collectors.toSet());
        Set<String> dstNes = dstIfs.stream().map(IFIndex::getNeId).collect(Collectors.toSet());
        return CollectionUtils.isEqualCollection(srcNes, dstNes) ? EnumHopType.NODE : EnumHopType.LINK;
    }

    public void interrupt() {
        this.interrupted = 1;
    }

    public void setVirtual() {
        this.virtual = 1;
    }

    public void reCalcHopIndex(Map<String, Integer> hopIndexAllPeriods) {
        int srcHopIndex = getHopIndex(hopIndexAllPeriods, srcIfs);
        int dstHopIndex = getHopIndex(hopIndexAllPeriods, dstIfs);
        // Addition binds tighter than the shift, so 3 and 4 give 7 >> 1 = 3.
        this.hopIndex = srcHopIndex + dstHopIndex >> 1;
    }

    private int getHopIndex(Map<String, Integer> hopIndexAllPeriods, Set<IFIndex> ifs) {
        if (CollectionUtils.isEmpty(ifs)) {
            return 0;
        }
        // Uses the device of whichever interface the set yields first; an empty set or unknown
        // device counts as 0.
        return hopIndexAllPeriods.getOrDefault(ifs.iterator().next().getNeId(), 0);
    }
}
