/*
 * Turns any task the sync executor refuses into a RejectedExecutionException naming the task and
 * executor, which InvCollectorService.sync catches to answer with the failure code.
 */
package com.syberel.srv.ipran.collector;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class MyRejectedExecutionHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        throw new RejectedExecutionException(
                "sync task rejected:" + r.toString() + ", executor=" + executor.toString());
    }

}
