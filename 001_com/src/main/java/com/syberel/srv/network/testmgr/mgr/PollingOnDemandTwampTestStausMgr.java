/*
 * Keeps registered on-demand TWAMP tests running by sending the SNMP task
 * "twamp.makeOndemandLonger" to each test's source device every four minutes. Callers register and
 * unregister tests with add and remove, and the timer started by ini walks the shared set on its
 * single thread. A test is dropped from the set, and no longer extended, when its response holds
 * any non-success result or its task reports an error.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.sqm.SqmException;
import com.huawei.sqm.collector.snmp.EnumSnmpExecCode;
import com.huawei.sqm.collector.snmp.ResponseHandler;
import com.huawei.sqm.collector.snmp.SnmpOperResult;
import com.huawei.sqm.collector.snmp.SnmpTask;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.platform.SQMExecutors;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;

/**
 * 定时延长按需twamp测试的运行时间
 */
public class PollingOnDemandTwampTestStausMgr {
    /**
     * 日志记录器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PollingOnDemandTwampTestStausMgr.class);

    /**
     * 定时器
     */
    private final ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1,
            "PollingOnDemandTwampTestStausMgr timer");

    /**
     * 按需twamp测试集合
     */
    private final Set<TwampTest> twampTestSet = new CopyOnWriteArraySet<TwampTest>();

    /**
     * Marked lazy, so the bean is resolved on first use rather than at injection.
     */
    @Autowired
    @Qualifier("configDeployMgr")
    @Lazy
    private ConfigDeployMgr configDeployMgr;

    @PostConstruct
    public void ini() {
        // The first pass runs four minutes after startup, then one pass every four minutes.
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The copy-on-write iterator walks a snapshot, so callbacks and add/remove may
                // change the set mid-loop without ConcurrentModificationException; a test removed
                // meanwhile still gets its task in this pass.
                Iterator<TwampTest> iter = twampTestSet.iterator();
                while (iter.hasNext()) {
                    final TwampTest test = iter.next();
                    try {
                    // The cast assumes the source device is a NetworkElement; a ClassCastException
                    // is caught below.
                    NetworkElement ne = (NetworkElement) test.getSrcDevice();
                    SnmpTask task = new SnmpTask(ne, ne.getSnmpProtocolPara(), test, "twamp.makeOndemandLonger",
                            new ResponseHandler() {
                                @Override
                                public void handleResponse(List<?> data) {
                                    boolean success = true;
                                    // A single failed result among the responses counts the whole
                                    // extension as failed.
                                    for (Object tmp : data) {
                                        SnmpOperResult res = (SnmpOperResult) tmp;
                                        if (res.getSuccess() != EnumSnmpExecCode.SUCCESS) {
                                            success = false;
                                        }
                                    }
                                    if (!success) {
                                        LOGGER.error("make ondemand twamp test longer error");
                                        twampTestSet.remove(test);
                                    }
                                }

                                @Override
                                public void handleError(SqmException ex) {
                                    LOGGER.error("make ondemand twamp test longer error", ex);
                                    twampTestSet.remove(test);
                                }
                            });
                    configDeployMgr.distribute(task);
                    } catch (RuntimeException ex) {
                        LOGGER.error("make ondemand twamp test longer error", ex);
                    }
                }
            }
        }, 4, 4, TimeUnit.MINUTES);
    }

    public void add(TwampTest test) {
        twampTestSet.add(test);
    }

    public void remove(TwampTest test) {
        twampTestSet.remove(test);
    }
}
