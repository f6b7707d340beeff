/*
 * Syncs the BASE_STATION type as base station name strings, taken from NodeB rows grouped by name
 * and converted by Nodeb2BaseStationConverter.
 */
package com.syberel.srv.ipran.collector;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.platform.SQLPrinter;
import com.syberel.srv.ipran.collector.converter.Nodeb2BaseStationConverter;
import com.syberel.srv.ipran.mapper.NodebMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基站名称资源同步处理器
 *
 */
@Component
public class BaseStationSyncHandler extends AbstractResSyncHandler<String> {

    @Autowired
    public BaseStationSyncHandler(
            Nodeb2BaseStationConverter modelConverter) {
        super(EnumInvResType.BASE_STATION, modelConverter);
    }

    @Override
    protected int queryTotalCount() {
        NodebMapper mapper = getMyBatisDao().getMapper(NodebMapper.class);
        // Counts the grouped name rows rather than NodeB rows, so the total matches what
        // groupByName pages through and the per-page progress step in the base class fits the real
        // page count.
        return mapper.countGroupByNameRows();
    }

    @Override
    protected List<String> queryInventory(Page page) {
        NodebMapper mapper = getMyBatisDao().getMapper(NodebMapper.class);
        LOGGER.warn("query nodeb groupByName sql:{}",
                SQLPrinter.getNamespaceSql(getMyBatisDao().getMapperMgr().getSqlSession(),
                        "com.syberel.srv.ipran.mapper.NodebMapper.groupByName", page));
        return mapper.groupByName(page);
    }

}
