/*
 * Keeps a process-wide queue of recyclable node ids and an in-memory counter for new ones.
 * getNodeCache must run before the queue is usable: it fills the queue once from getRecycleNode.
 * Until then popNodeId returns null and pushNodeId drops its value. The queue methods share the
 * lock object, while addNodeId locks on the class itself.
 */
package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.dao.IfitNodeIdDao;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.collections4.CollectionUtils;

/**
 * queue cache nodeId utils
 *
 */
public final class NodeCacheUtils {
    private static Logger LOGGER = LoggerFactory.getLogger(NodeCacheUtils.class);

    /**
     * Null means not yet loaded; it becomes non-null on the first getNodeCache call and stays so.
     */
    private static Queue<Integer> cache = null;

    private static Object lock = new Object();

    /**
     * 表id，首次使用时从表中获取当前最大值，之后在内存中递增
     */
    private static int nodeId = 0;

    private NodeCacheUtils() {
    }

    /**
     * 获取node_id cache
     *
     * @param nodeDao nodeDao
     * @return node_id cache
     */
    public static Queue<Integer> getNodeCache(IfitNodeIdDao nodeDao) {
        synchronized (lock) {
            if (cache == null) {
                Queue<Integer> tmpCache = new LinkedList<>();
                List<Integer> nodes = nodeDao.getRecycleNode();
                if (CollectionUtils.isNotEmpty(nodes)) {
                    tmpCache.addAll(nodes);
                }
                cache = tmpCache;
            }

            // Callers get a copy, so changes they make to it never reach the shared queue; only
            // popNodeId and pushNodeId change it.
            return new LinkedList<>(cache);
        }
    }


    /**
     * 弹出队列的头元素
     *
     * @return 队列的头元素，如果队列为空则返回null
     */
    public static Integer popNodeId() {
        synchronized (lock) {
            if (null != cache && cache.size() > 0) {
                return cache.poll();
            }
        }
        return null;
    }

    /**
     * 将给定元素插入队列
     *
     * @param nodeId node_id
     */
    public static void pushNodeId(int nodeId) {
        synchronized (lock) {
            if (cache != null && !cache.offer(nodeId)) {
                LOGGER.error("failed to offer to cache for nodeId : {}", nodeId);
            }
        }
    }

    /**
     * 指定表id
     *
     * @param nodeDao nodeDao
     * @return nodeId max node_id
     */
    public static synchronized int addNodeId(IfitNodeIdDao nodeDao) {
        // Seeded once from getMaxNodeId and post-incremented: with a stored maximum of 40 the
        // first call returns 40, the next 41, then 42.
        if (nodeId == 0) {
            nodeId = nodeDao.getMaxNodeId();
        }
        return nodeId++;
    }


}
