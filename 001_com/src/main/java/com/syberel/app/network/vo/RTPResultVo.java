/*
 * Buffers results in a fixed-capacity queue and hands them out in batches, recording the time of
 * each batch read, which getLastTime exposes.
 */
package com.syberel.app.network.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTPResultVo {

    private static final Logger LOGGER = LoggerFactory.getLogger(RTPResultVo.class);

    private final BlockingQueue<Object> queue;
    // 记录get操作时间
    private long lastTime;

    /**
     * maxLen must be at least 1, or the ArrayBlockingQueue constructor throws
     * IllegalArgumentException.
     */
    public RTPResultVo(int maxLen) {
        this.lastTime = System.currentTimeMillis();
        this.queue = new ArrayBlockingQueue<Object>(maxLen);
    }

    public void addResult(Object obj) {
        // offer never blocks; once maxLen items are held, the new result is logged and dropped.
        if(!this.queue.offer(obj)) {
            LOGGER.error("rtp queue full");
            return;
        }
    }

    public List<Object> getResult() {
        this.lastTime = System.currentTimeMillis();
        // The size is read once, so results added during the drain wait for the next call.
        int len = this.queue.size();
        List<Object> list = new ArrayList<Object>(len);
        for (int i = 0; i < len; i++) {
            list.add(this.queue.poll());
        }

        return list;
    }

    public long getLastTime() {
        return lastTime;
    }
}
