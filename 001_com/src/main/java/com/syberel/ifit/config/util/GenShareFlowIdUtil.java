/*
 * Hands out flow ids up to MAX_FLOW_ID, using the share flow id table as the record of ids in use.
 * genShareFlowId only reads that table, so an id is recorded only when the caller passes it to
 * insertFlowId. Ids are released per interface through deleteFlowIdsByIfcs. The DAO is fetched
 * from Spring when the class loads, and all methods synchronize on the class.
 */
package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.ifit.config.dao.IfitShareFlowIdDao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

public final class GenShareFlowIdUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenShareFlowIdUtil.class);

    /**
     * Largest 20-bit value, 1048575.
     */
    private static final int MAX_FLOW_ID = ((1 << 20) - 1);

    private static IfitShareFlowIdDao ifitShareFlowIdDao;

    static {
        ifitShareFlowIdDao = SpringUtils.getBean(IfitShareFlowIdDao.class);
    }

    private GenShareFlowIdUtil() {
    }

    /**
     * 生成flowId
     *
     * @return 是uint型的整数
     */
    public static synchronized int genShareFlowId() throws AnlyServiceException {
        // Normally returns one more than the largest stored id, so an empty table gives 1 and a
        // maximum of 41 gives 42. Once the maximum reaches MAX_FLOW_ID - 1, a free id is queried
        // instead, unless the row count shows that the range is full.
        try {
            int maxflowId = 0;
            if (ifitShareFlowIdDao.getFlowIdCount() > 0) {
                maxflowId = ifitShareFlowIdDao.getMaxFlowId();
            }
            // 20bit , 1048575
            if (maxflowId >= MAX_FLOW_ID - 1 && ifitShareFlowIdDao.getFlowIdCount() >= MAX_FLOW_ID - 1) {
                // 已经用完1048575个flowid
                throw new AnlyServiceException("share flowId num is overthrehold");
            }
            if (maxflowId >= MAX_FLOW_ID - 1) {
                //已经用过1048575个flowId，但是没有用完，去数据库查询可用的flowId
                int availableFlowId = ifitShareFlowIdDao.queryAvailableFlowId();
                if (availableFlowId > 0 && availableFlowId < MAX_FLOW_ID) {
                    return availableFlowId;
                } else {
                    LOGGER.error("queryAvailableFlowId result invalid, availableFlowId : {}", availableFlowId);
                    return MAX_FLOW_ID;
                }
            }
            return ++maxflowId;
        } catch (DataAccessException e) {
            throw new AnlyServiceException("DataAccessException: " + e.getMessage());
        }
    }

    public static synchronized void insertFlowId(int flowId, String ifcId) {
        // Only ids from 1 to MAX_FLOW_ID - 1 are stored; any other value is ignored without error.
        if (flowId > 0 && flowId < MAX_FLOW_ID) {
            ifitShareFlowIdDao.insertFlowId(flowId, ifcId);
        }
    }

    public static synchronized void deleteFlowIdsByIfcs(List<String> ifcIds) {
        if (!CollectionUtils.isEmpty(ifcIds)) {
            ifitShareFlowIdDao.deleteFlowIdsByIfcs(ifcIds);
        }
    }

}
