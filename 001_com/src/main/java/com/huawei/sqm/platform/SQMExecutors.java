package com.huawei.sqm.platform;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the service's thread pools. Every pool's threads are daemon threads named after the
 * pool ("name-1", "name-2", ...), and an exception escaping a task is logged.
 */
public final class SQMExecutors {
    private static final Logger LOGGER = LoggerFactory.getLogger(SQMExecutors.class);

    private SQMExecutors() {
    }

    /**
     * A pool of a fixed number of threads with an unbounded queue.
     *
     * @param threads number of threads
     * @param name pool name
     * @return pool
     */
    public static ExecutorService newFixedThreadPool(int threads, String name) {
        return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
            new NamedThreadFactory(name));
    }

    /**
     * A pool of a fixed number of threads with a queue of bounded length; a task that finds the
     * queue full is aborted (RejectedExecutionException).
     *
     * @param threads number of threads
     * @param queueLength queue length
     * @param name pool name
     * @return pool
     */
    public static ExecutorService newFixedThreadPool(int threads, int queueLength, String name) {
        return newFixedThreadPool(threads, queueLength, name, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * A pool of a fixed number of threads with a queue of bounded length; a task that finds the
     * queue full goes to the given handler.
     *
     * @param threads number of threads
     * @param queueLength queue length
     * @param name pool name
     * @param handler handler of rejected tasks
     * @return pool
     */
    public static ExecutorService newFixedThreadPool(int threads, int queueLength, String name,
        RejectedExecutionHandler handler) {
        return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(queueLength), new NamedThreadFactory(name), handler);
    }

    /**
     * A scheduled pool of a number of threads.
     *
     * @param threads number of threads
     * @param name pool name
     * @return pool
     */
    public static ScheduledExecutorService newScheduledThreadPool(int threads, String name) {
        return new ScheduledThreadPoolExecutor(threads, new NamedThreadFactory(name));
    }

    /**
     * A scheduled pool of one thread.
     *
     * @param name pool name
     * @return pool
     */
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name) {
        return newScheduledThreadPool(1, name);
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;

        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            t.setUncaughtExceptionHandler((th, e) -> LOGGER.error("Uncaught exception in {}", th.getName(), e));
            return t;
        }
    }
}
