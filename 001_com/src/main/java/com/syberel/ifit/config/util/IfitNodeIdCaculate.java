/*
 * Keeps a persistent mapping from a network element id to an integer IFIT node id, reusing ids
 * freed by deleted elements before creating new ones. applyOneIfitNodeId returns an existing
 * mapping unchanged. Otherwise it takes an id from the NodeCacheUtils cache when that cache is
 * non-empty, or a new id from addNodeId, and records the mapping. deleteNode reverses this: it
 * removes the mapping, adds the id to the recycle table and pushes it back into the cache.
 */
package com.syberel.ifit.config.util;

import com.syberel.ifit.config.dao.IfitNodeIdDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 获取设备之间的nodeid计算类
 */
@Service
public final class IfitNodeIdCaculate {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitNodeIdCaculate.class);

    private static final String IFIT_NODE_ID = "nodeid";

    private static final String NE_UUID = "neuuid";

    private IfitNodeIdDao ifitNodeIdDao;

    @Autowired
    public IfitNodeIdCaculate(IfitNodeIdDao ifitNodeIdDao) {
        this.ifitNodeIdDao = ifitNodeIdDao;
    }

    /**
     * 申请一个nodeid，存入数据库
     *
     * @param nodeId 网元的id
     * @return 根据网元的id申请的Ifit的nodeid
     */
    public Integer applyOneIfitNodeId(final String nodeId) {
        Integer ifitNodeId = ifitNodeIdDao.getIfitNodeId(nodeId);

        if (ifitNodeId != null) {
            return ifitNodeId;
        }

        Map<String, Object> param = new HashMap<>(16);
        // With no recycled id cached, a new id is taken and stored as the new maximum before the
        // mapping row is written.
        if (CollectionUtils.isEmpty(NodeCacheUtils.getNodeCache(ifitNodeIdDao))) {
            param.put(NE_UUID, nodeId);
            param.put(IFIT_NODE_ID, NodeCacheUtils.addNodeId(ifitNodeIdDao));
            ifitNodeIdDao.updateMaxNodeId((Integer) param.get(IFIT_NODE_ID));
            ifitNodeIdDao.insertNeNode(param);
            ifitNodeId = (Integer) param.get(IFIT_NODE_ID);
        } else {
            // A cached id is removed from the recycle table before reuse; if the cache yields
            // null, nothing is written and null is returned.
            ifitNodeId = NodeCacheUtils.popNodeId();
            LOGGER.info("node id poped from cache {}", ifitNodeId);
            if (ifitNodeId != null) {
                ifitNodeIdDao.deleteRecycleNode(ifitNodeId);
                param.put(NE_UUID, nodeId);
                param.put(IFIT_NODE_ID, ifitNodeId);
                ifitNodeIdDao.insertNeNode(param);
            }
        }

        return ifitNodeId;
    }

    /**
     * 删除该网元，数据库回收该nodeid
     *
     * @param nodeId 网元id
     */
    public void deleteNode(final String nodeId) {
        // An element with no mapping is ignored, so deleting the same element twice does not
        // recycle its id twice.
        Integer ifitNodeId = ifitNodeIdDao.getIfitNodeId(nodeId);
        if (ifitNodeId != null) {
            ifitNodeIdDao.deleteNeNode(nodeId);
            ifitNodeIdDao.insertRecycleNode(ifitNodeId);
            NodeCacheUtils.pushNodeId(ifitNodeId);
        }
    }

    /**
     * 根据网元的id获取IfitId
     *
     * @param nodeId 网元id
     * @return nodeid
     */
    public Integer getIfitNodeId(final String nodeId) {
        return ifitNodeIdDao.getIfitNodeId(nodeId);
    }
}
