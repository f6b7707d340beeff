/*
 * Leased-line interface handler whose inherited paging sees a count of one and fetches no rows
 * from here.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.srv.ipran.collector.converter.LeasedLineInterfaceConvert;
import com.syberel.sqmipranservice.model.TpDTO;
import com.syberel.srv.ipran.collector.EnumInvResType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LeasedLineInterfaceSyncHandler extends ComposedVpnSyncHandler<TpDTO> {

    private static final int TOTAL_COUNT = 1;

    /**
     * Injected separately from the constructor argument; resetIndex acts on this field.
     */
    @Autowired
    LeasedLineInterfaceConvert leasedLineInterfaceConvert;

    LeasedLineInterfaceSyncHandler(LeasedLineInterfaceConvert modelConverter) {
        super(EnumInvResType.LEASED_LINE_INTERFACE, modelConverter);
    }

    /**
     * Resets the converter index as a side effect of each count query, then reports a fixed count
     * of one.
     */
    @Override
    protected int queryTotalCount() {
        resetIndex();
        return TOTAL_COUNT;
    }

    @Override
    protected List<TpDTO> queryInventory(Page page) {
        return new ArrayList<>();
    }

    @Override
    protected void resetIndex() {
        leasedLineInterfaceConvert.resetIndex();
    }
}
