/*
 * Exposes REST endpoints that create, delete, start or stop Y.1731 test monitoring for a batch of
 * upper-layer resources, and lets callers poll for the outcome. Each request builds a MonitorTask
 * and registers a shared result object under the task id in a static concurrent map. The request
 * is then split by resource type, and each group is assembled into ResInfo entries added to the
 * task. The task goes to the deployer for that operation, with a callback holding the result.
 * Polling drops an entry once its result is finished, and an hourly timer drops any entry whose
 * task started over an hour earlier.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.network.monitor.UpperLayerResInfo;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.srv.network.monitor.MonitorInsDeployer;
import com.syberel.srv.network.monitor.assembler.factory.ResAssemblerFactory;
import com.syberel.srv.network.monitor.assembler.mgr.ResInfoAssembler;
import com.syberel.srv.network.monitor.model.MonitorTask;
import com.syberel.srv.network.monitor.model.ResInfo;
import com.syberel.y1731.model.TestCaseOperation;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
@Path("/svc/sqm_network/v1/y1731/pwtest")
@Target("y1731test")
@Lazy(false)
public class Y1731TestMgrResourceDelegateImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731TestMgrResourceDelegateImpl.class);
    /**
     * Caps how many resources are written to the log per request; the logged size still shows the
     * full count.
     */
    private static final int LOG_PRINT_RES_INFO_SIZE = 20;

    /**
     * Fixed indicator id lists per resource type, attached to the task for each assembled type;
     * types absent here are given null.
     */
    private static final Map<EnumResType,List<Long>> RES_TYPE_TO_EMS_INDIS = new HashMap<>();
    static
    {
        RES_TYPE_TO_EMS_INDIS.put(EnumResType.PW,Arrays.asList(17378L,17381L,17379L,17382L,17384L,17385L,17387L,17388L));
        RES_TYPE_TO_EMS_INDIS.put(EnumResType.EVI,Arrays.asList(120771L,120779L,120787L,120795L,120803L,120811L,120819L,120834L,120842L,120850L,120858L,120866L,120874L,120882L,120890L,120898L,120906L,120907L));
    }

    /**
     * Shared by request threads, the polling endpoint and the cleanup timer, hence a concurrent
     * map; an entry lives until a poll sees it finished or the timer expires it.
     */
    private static final Map<Long, Pair<MonitorTask,ResOperResult<UpperLayerResInfo>>> TASK_ID_2_RESULTS
            = new ConcurrentHashMap<>(0);

    /**
     * One hour in milliseconds, used both as the cleanup period and as the maximum age of a task
     * before its result is discarded.
     */
    private static final long OPER_RESULT_TIMEOUT = 60 * 60 * 1000L;

    private final ScheduledExecutorService timer
            = SQMExecutors.newSingleThreadScheduledExecutor("Y1731ResMonitorTaskResultClean");

    @Autowired
    @Qualifier("resAssemblerFactory")
    @Lazy
    private ResAssemblerFactory resAssemblerFactory;

    @Autowired
    @Qualifier("monitorInsCreateDeployerBean")
    @Lazy
    private MonitorInsDeployer createDeployer;

    @Autowired
    @Qualifier("monitorInsDeleteDeployerBean")
    @Lazy
    private MonitorInsDeployer deleteDeployer;

    @Autowired
    @Qualifier("monitorInsStartDeployerBean")
    @Lazy
    private MonitorInsDeployer startDeployer;

    @Autowired
    @Qualifier("monitorInsStopDeployerBean")
    @Lazy
    private MonitorInsDeployer stopDeployer;

    /**
     * Returns null both for unknown ids and for ids already returned finished, because a finished
     * result is removed on the first poll that sees it.
     */
    @GET
    @Path("{taskId}")
    @Consumes({"application/json", "application/xml"})
    @Produces({"application/json", "application/xml"})
    public ResOperResult<UpperLayerResInfo> getResults(@PathParam("taskId") final long taskId)
    {
        Pair<MonitorTask,ResOperResult<UpperLayerResInfo>> task2OperResult = TASK_ID_2_RESULTS.get(taskId);

        if (task2OperResult == null)
        {
            LOGGER.warn("can't find task. taskId={}", taskId);
            return null;
        }

        ResOperResult<UpperLayerResInfo> operResult = task2OperResult.getSecond();
        if (operResult.isFinish())
        {
            TASK_ID_2_RESULTS.remove(taskId);
            LOGGER.warn("monitor oper finish. taskId={}, {}", taskId, operResult);
        }

        return operResult;
    }

    /**
     * The returned id is what callers pass to getResults to poll the outcome.
     */
    @POST
    @Path("{period}")
    @Consumes({"application/json", "application/xml"})
    @Produces({"application/json", "application/xml"})
    public long create(@PathParam("period") final int period,
                            final Collection<UpperLayerResInfo> superRess)
    {
        return operMonitorTask(period, superRess, createDeployer, TestCaseOperation.CREATE);
    }

    @POST
    @Path("delete/{period}")
    @Consumes({"application/json", "application/xml"})
    @Produces({"application/json", "application/xml"})
    public long delete(@PathParam("period") final int period,
                            final Collection<UpperLayerResInfo> superRess)
    {
        return operMonitorTask(period, superRess, deleteDeployer, TestCaseOperation.DELETE);
    }

    @POST
    @Path("start/{period}")
    @Consumes({"application/json", "application/xml"})
    @Produces({"application/json", "application/xml"})
    public long start(@PathParam("period") final int period,
                           final Collection<UpperLayerResInfo> superRess)
    {
        // Start and stop require a non-empty body with a source resource id on every entry, unlike
        // create and delete.
        checkResInfoDsrcResID(superRess);
        return operMonitorTask(period, superRess, startDeployer, TestCaseOperation.START);

    }

    @POST
    @Path("stop/{period}")
    @Consumes({"application/json", "application/xml"})
    @Produces({"application/json", "application/xml"})
    public long stop(@PathParam("period") final int period,
                          final Collection<UpperLayerResInfo> superRess)
    {
        checkResInfoDsrcResID(superRess);
        return operMonitorTask(period, superRess,stopDeployer, TestCaseOperation.STOP);
    }

    /**
     * Shared by the four POST endpoints, differing only in deployer and operation. With a null or
     * empty collection nothing is registered or deployed, yet a task id is still returned, and
     * polling it yields null.
     */
    @SuppressWarnings("unchecked")
    private long operMonitorTask(final int period,
                                         final Collection<UpperLayerResInfo> superRess,
                                         final MonitorInsDeployer deployer,
                                         TestCaseOperation operation)
    {
        // The size and log text are guarded separately because the collection may be null here.
        LOGGER.warn("{} y1731 res instance. size={}, resInfos={}", deployer.getClass().getSimpleName(),
                superRess == null ? 0 : superRess.size(), superRess == null ? null : getLogResInfos(superRess));

        final MonitorTask monitorTask = new MonitorTask();
        if (CollectionUtils.isNotEmpty(superRess))
        {
            // Registered in the map before assembly and deploy, so a poll made while work is in
            // progress finds the pending result rather than null.
            ResOperResult<UpperLayerResInfo> totalOperResults = createTotalResult(superRess, monitorTask, true);
            // Only types whose EMS type id is nonzero are processed; resources whose type name
            // matches none of them are left out of the task but keep the success entry recorded
            // above.
            Arrays.stream(EnumResType.values())
                    .filter(ele -> 0 != ele.getEmsResTypeID())
                    .forEach(resType ->
                    {
                        // Example: three resources named as PW and two as EVI, if both types pass
                        // the filter, produce two groups, each assembled separately and added to
                        // the same task with the same period.
                        Collection<UpperLayerResInfo> singTypeRess = new ArrayList<>();
                        Optional.ofNullable(superRess).ifPresent(ress -> ress.stream()
                                .filter(ele -> StringUtils.equals(resType.getName(), ele.getResType()))
                                .forEach(singTypeRess::add));
                        if (CollectionUtils.isEmpty(singTypeRess))
                        {
                            return;
                        }
                        ResInfoAssembler assembler = resAssemblerFactory.get(resType);
                        // The assembler is initialised with the shared total result and the
                        // operation before it generates entries, and the same result object is
                        // passed to generation.
                        assembler.initUpperLayerResInfo(singTypeRess,totalOperResults,operation);
                        Collection<ResInfo> resInfos = assembler.generateResInfo(singTypeRess, totalOperResults);
                        suppleContent2Task(resType, period, monitorTask, resInfos);
                    }
            );
            deploy(superRess, monitorTask, deployer, totalOperResults);
        }

        return monitorTask.getId();
    }

    private void suppleContent2Task(EnumResType resType, int period, MonitorTask monitorTask, Collection<ResInfo> resInfos)
    {
        // Adds resources, period and indicator ids under the same type key, e.g. eight ids for PW
        // and eighteen for EVI.
        monitorTask.addResType2Ress(resType, resInfos);
        monitorTask.addResType2Period(resType, period);
        monitorTask.addResType2EmsIndis(resType, RES_TYPE_TO_EMS_INDIS.get(resType));
    }

    private void checkResInfoDsrcResID(final Collection<UpperLayerResInfo> resInfos)
    {
        // Spring Assert throws IllegalArgumentException, so a failing check rejects the request
        // before any task is created or registered.
        Assert.notEmpty(resInfos,"UpperLayerResInfo is empty.");
        for(UpperLayerResInfo resInfo:resInfos){
            Assert.notNull(resInfo.getDsrcResID(),"dsrcResID is null." + resInfo);
        }

    }

    private void deploy(final Collection<UpperLayerResInfo> upperLayerResInfos,
                        final MonitorTask monitorTask,
                        final MonitorInsDeployer deployer,
                        final ResOperResult<UpperLayerResInfo> totalOperResults
    ) {
        // The listener is attached before the task is handed over, so the deployer receives a task
        // that already carries the shared result and the original request resources.
        monitorTask.setResultListener(new MonitorResultCallback(totalOperResults, upperLayerResInfos));
        deployer.deploy(monitorTask);
    }

    /**
     * With recordSuccess true every submitted resource starts marked successful; the only caller
     * always passes true.
     */
    private ResOperResult<UpperLayerResInfo> createTotalResult(final Collection<UpperLayerResInfo> upperLayerResInfos,final MonitorTask monitorTask, boolean recordSuccess)
    {
        final ResOperResult<UpperLayerResInfo> totalOperResults = new ResOperResult<>();
        if (recordSuccess)
        {
            totalOperResults.addResult(upperLayerResInfos, new OperationResult(true, null));
        }
        TASK_ID_2_RESULTS.put(monitorTask.getId(), new Pair<>(monitorTask, totalOperResults));
        return totalOperResults;
    }

    private String getLogResInfos(final Collection<UpperLayerResInfo> resInfos)
    {
        // Collects at most the first twenty in iteration order, e.g. fifty resources log twenty
        // entries.
        final List<UpperLayerResInfo> logInfos = new ArrayList<>(resInfos.size());
        int count = 0;
        Iterator<UpperLayerResInfo> it = resInfos.iterator();
        while (it.hasNext() && count < LOG_PRINT_RES_INFO_SIZE)
        {
            logInfos.add(it.next());
            count++;
        }

        return JsonUtil.toJson(logInfos);
    }

    /**
     * Stops the cleanup timer on bean destruction, waiting up to one minute for a running sweep
     * before forcing it; an interrupt also forces shutdown.
     */
    @PreDestroy
    public void destroy()
    {
        try {
            timer.shutdown();
            if(!timer.awaitTermination(1, TimeUnit.MINUTES))
            {
                timer.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOGGER.error("awaitTermination interrupted");
            timer.shutdownNow();
        }
    }

    /**
     * The first sweep runs one hour after startup and then every hour.
     */
    @PostConstruct
    public void ini()
    {
        timer.scheduleAtFixedRate(new Y1731TestMgrResourceDelegateImpl.IniRunnable(), OPER_RESULT_TIMEOUT, OPER_RESULT_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /**
     * remove timeout task
     */
    private static class IniRunnable implements Runnable
    {
        /**
         * Removes expired entries through the iterator, which the concurrent map allows during
         * concurrent puts and polls. Age is taken from the task start time, so a task started just
         * after one sweep can survive up to about two hours.
         */
        @Override
        public void run() {
            Iterator<Map.Entry<Long, Pair<MonitorTask,ResOperResult<UpperLayerResInfo>>>> it = TASK_ID_2_RESULTS.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Long, Pair<MonitorTask,ResOperResult<UpperLayerResInfo>>> taskId2ResultEntry = it.next();
                Pair<MonitorTask,ResOperResult<UpperLayerResInfo>> task2OperResult = taskId2ResultEntry.getValue();
                MonitorTask monitorTask = task2OperResult.getFirst();
                if (System.currentTimeMillis() - monitorTask.getStartTime() > OPER_RESULT_TIMEOUT)
                {
                    LOGGER.warn("monitor task result timeout, delete. {}", task2OperResult);
                    it.remove();
                }
            }
        }
    }

    /**
     * Replaces the lazily injected create deployer; later create requests use the new one.
     */
    public void setCreateDeployer(MonitorInsDeployer createDeployer) {
        this.createDeployer = createDeployer;
    }

    /**
     * Replaces the delete deployer used by later delete requests.
     */
    public void setDeleteDeployer(MonitorInsDeployer deleteDeployer) {
        this.deleteDeployer = deleteDeployer;
    }

    /**
     * Replaces the start deployer used by later start requests.
     */
    public void setStartDeployer(MonitorInsDeployer startDeployer) {
        this.startDeployer = startDeployer;
    }

    /**
     * Replaces the stop deployer used by later stop requests.
     */
    public void setStopDeployer(MonitorInsDeployer stopDeployer) {
        this.stopDeployer = stopDeployer;
    }
}
