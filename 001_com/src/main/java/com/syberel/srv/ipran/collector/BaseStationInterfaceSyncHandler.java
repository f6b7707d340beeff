/*
 * Syncs the BASE_STATION_INTERFACE type from NodeB rows. The count is the plain NodeB row count,
 * and each page of NodeB objects goes through Nodeb2BaseStationInterfaceConverter to become CSV
 * rows.
 */
package com.syberel.srv.ipran.collector;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.platform.SQLPrinter;
import com.syberel.srv.ipran.collector.converter.Nodeb2BaseStationInterfaceConverter;
import com.syberel.srv.ipran.mapper.NodebMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基站接口资源同步处理器
 *
 */
@Component
public class BaseStationInterfaceSyncHandler extends AbstractResSyncHandler<NodeB> {

    @Autowired
    public BaseStationInterfaceSyncHandler(
            Nodeb2BaseStationInterfaceConverter modelConverter) {
        super(EnumInvResType.BASE_STATION_INTERFACE, modelConverter);
    }

    @Override
    protected int queryTotalCount() {
        NodebMapper mapper = getMyBatisDao().getMapper(NodebMapper.class);
        return mapper.count(null);
    }

    @Override
    protected List<NodeB> queryInventory(Page page) {
        NodebMapper mapper = getMyBatisDao().getMapper(NodebMapper.class);
        // The SQL rendered for this page is logged before the same page object is passed to the
        // mapper.
        LOGGER.warn("query nodeb sql:{}",
                SQLPrinter.getNamespaceSql(getMyBatisDao().getMapperMgr().getSqlSession(),
                        "com.syberel.srv.ipran.mapper.NodebMapper.select", page));
        return mapper.select(page);
    }

}
