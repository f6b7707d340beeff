/*
 * Starts a batch of five SRv6 dashboard queries in the background and lets the page poll for their
 * results. dashBoardStart first requires a bspsession cookie. It then moves the request's start
 * time to a collection-aligned point with getTimeFromNewModel and sets a window of five minutes
 * less one millisecond. It builds five PendingTask objects that all share that one request,
 * registers them with the PendingAllTask singleton under a fresh UUID and queues them. It returns
 * the UUID and the chosen query time as JSON, and getInterfaceStatus later takes that UUID back to
 * the same singleton to read a result.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.SimpleFactory;
import com.syberel.ifit.srv6.ToBeExpandedTask;
import com.syberel.ifit.srv6.Top5BandWidthTask;
import com.syberel.ifit.srv6.Top5TrafficTask;
import com.syberel.ifit.srv6.VpnAmountTask;
import com.syberel.ifit.srv6.VpnStatisticsTask;
import com.syberel.ifit.task.PendingAllTask;
import com.syberel.ifit.task.PendingTask;
import com.syberel.ifit.task.TaskParam;
import com.syberel.ifit.task.TaskResult;
import com.syberel.sqmipranservice.delegate.Srv6DashBoardServiceDelegate;
import com.syberel.sqmipranservice.model.Srv6DashBoardReq;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

import javax.servlet.http.Cookie;

import org.springframework.stereotype.Component;

/**
 * 提供SRv6监控概况多线程查询数据接口实现类
 *
 */
@Component
public class Srv6DashBoardServiceDelegateImpl implements Srv6DashBoardServiceDelegate {
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(Srv6DashBoardServiceDelegateImpl.class);

    /**
     * Milliseconds in a day, 86,400,000; this fits in an int and is widened to long when it is
     * subtracted from the long start time.
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Five minutes minus one millisecond, 299,999, so a window starting at t ends at t + 299999
     * and covers one five-minute slot without reaching the start of the next one.
     */
    private static final int FIVE_MINITES_MILLIS = 5 * 60 * 1000 - 1;

    /**
     * 启动5个任务：待扩容，带宽top5，流量top5，vpn数量，vpn统计
     * 启动任务，生成任务id，SQM前端拿这个任务id去查询对应的数据
     */
    @Override
    public String dashBoardStart(HttpContext context, Srv6DashBoardReq request)
    {
        // 获取sessionId
        String sessionId = getSesseionId(context);
        // 组装5个任务
        ToBeExpandedTask toBeExpandedTaskPro = new ToBeExpandedTask();
        Top5BandWidthTask top5BandWidthTaskPro = new Top5BandWidthTask();
        Top5TrafficTask top5TrafficTaskPro = new Top5TrafficTask();
        VpnAmountTask vpnAmountTaskPro = new VpnAmountTask();
        VpnStatisticsTask vpnStatisticsTaskPro = new VpnStatisticsTask();

        // 查询时间取请求开始时间与最新采集时间的较小值
        Long queryTime = getTimeFromNewModel(request);
        // The request is changed in place before any TaskParam is built, so all five tasks see the
        // adjusted times; for example, queryTime 900000 gives start 900000 and end 1199999.
        request.setStartTime(String.valueOf(queryTime));
        request.setEndTime(String.valueOf(queryTime + FIVE_MINITES_MILLIS));
        // The two bandwidth tasks get "BandWidth" as their second parameter and the traffic task
        // gets "Traffic"; the two VPN tasks below get an empty string.
        PendingTask toBeExpandedTask = new PendingTask("toBeExpandedTask", toBeExpandedTaskPro,
                new TaskParam(request, "BandWidth"));
        PendingTask top5BandWidthTask = new PendingTask("top5BandWidthTask", top5BandWidthTaskPro,
                new TaskParam(request, "BandWidth"));
        PendingTask top5TrafficTask = new PendingTask("top5TrafficTask", top5TrafficTaskPro,
                new TaskParam(request, "Traffic"));

        PendingTask vpnAmountTask = new PendingTask("vpnAmountTask", vpnAmountTaskPro, new TaskParam(request, ""));
        PendingTask vpnStatisticsTask = new PendingTask("vpnStatisticsTask", vpnStatisticsTaskPro, new TaskParam(request, ""));

        // 组装任务集合
        HashMap<String, PendingTask> map = new HashMap<String, PendingTask>();
        // Keys are the task names, which all differ, so the map holds five entries and each task
        // is submitted once below.
        map.put(toBeExpandedTask.getTaskName(), toBeExpandedTask);
        map.put(top5BandWidthTask.getTaskName(), top5BandWidthTask);
        map.put(top5TrafficTask.getTaskName(), top5TrafficTask);
        map.put(vpnAmountTask.getTaskName(), vpnAmountTask);
        map.put(vpnStatisticsTask.getTaskName(), vpnStatisticsTask);

        // 生成一个任务id
        PendingAllTask pool = PendingAllTask.getInstance();
        String uuid = UUID.randomUUID().toString();

        // 注册所有任务并放入queue中
        pool.registerJob(uuid, map);
        // The job is registered under the UUID before its result queue is obtained and before any
        // task is put, and every task is handed that same queue.
        BlockingQueue<TaskResult<?>> resultQueue = pool.initTask(uuid);
        for (PendingTask pendingTask : map.values())
        {
            pool.putTask(pendingTask, uuid, resultQueue);
        }

        // The caller gets both the id to poll with and the query time actually used, which may be
        // earlier than the start time it sent.
        Map<String, String> res = new HashMap<>();
        res.put("uuid", uuid);
        res.put("queryTime", String.valueOf(queryTime));
        return JsonUtil.toJson(res);
    }

    /**
     * 获取最新一个5分钟的起始时间，开始一次查询
     */
    private Long getTimeFromNewModel(Srv6DashBoardReq request)
    {
        // A non-numeric start time throws NumberFormatException, which neither catch clause
        // handles, so it leaves the method.
        try
        {
            long startTime = Long.parseLong(request.getStartTime());
            // 查询近一天5分钟vpn的采集时间
            PerfDataWebQryParam vpnDetail = constructPerfDataWebQryParam(startTime);
            SimpleFactory simpleFactory = new SimpleFactory();
            String resDetail = simpleFactory.doQuery(vpnDetail, "queryVpnlinkLatestTime");
            LOGGER.warn(resDetail);
            Map<String, Object> mapDetail = SQMCastUtils.castObject(JsonUtil.fromJson(resDetail, Map.class));
            List<Map<String, Object>> listDetail = SQMCastUtils.castObject(mapDetail.get("result"));
            // With no collection records in the last day, the start time is rounded down to a
            // five-minute boundary: 1,000,000 minus 1,000,000 % 300,000 gives 900,000.
            if (listDetail == null || listDetail.isEmpty())
            {
                return startTime - startTime % (5 * 60 * 1000);
            }

            // Each record's "__time" is cast to Double, rounded to the nearest long and compared
            // with the largest value so far.
            long latestTime = 0;
            for (Map<String, Object> oneVpn : listDetail)
            {
                double tmpTime = (Double) (oneVpn.get("__time"));
                latestTime = Math.max(Math.round(tmpTime), latestTime);
            }

            // The latest collection time is used only when it is earlier than the requested start;
            // start 1,200,000 with latest 900,000 yields 900,000, and this result is not rounded
            // to five minutes.
            return Math.min(startTime, latestTime);
        }
        catch (ServiceException | UndeclaredThrowableException ue)
        {
            // When the remote query fails, the requested start time is returned unchanged and
            // unrounded.
            return Long.parseLong(request.getStartTime());
        }
    }

    /**
     * 查询近一天内的vpn采集情况
     */
    private PerfDataWebQryParam constructPerfDataWebQryParam(Long startTime)
    {
        // The lookup window runs from one day before the start time up to the current clock time.
        long queryBeginTime = startTime - ONE_DAY_MILLIS;
        PerfDataWebQryParam paramDetail = new PerfDataWebQryParam();
        paramDetail.setType("queryVpnlinkLatestTime");
        paramDetail.setStartTime(queryBeginTime);
        paramDetail.setEndTime(System.currentTimeMillis());
        return paramDetail;
    }

    /**
     * 获取会话id
     */
    public String getSesseionId(HttpContext context)
    {
        // getCookies may return null when the request has no cookies; the count then stays 0, the
        // loop is skipped and the exception below is thrown.
        Cookie[] cookies = context.getHttpServletRequest().getCookies();
        int cookieCount = 0;
        if (cookies != null)
        {
            cookieCount = cookies.length;
        }
        for (int i = 0; i < cookieCount; i++)
        {
            Cookie c = cookies[i];
            // The first cookie named bspsession is used, and any later cookie with the same name
            // is ignored.
            if ("bspsession".equals(c.getName()))
            {
                return c.getValue();
            }
        }
        // With no bspsession cookie, dashBoardStart fails here before any task is created.
        throw new SqmException("cannot get session");
    }

    /**
     * 通过页面定时查询结果，根据任务id获取对应的结果
     */
    @Override
    public String getInterfaceStatus(HttpContext context, String taskUuid)
    {
        // Results are read from the same singleton pool that dashBoardStart filled, so the UUID it
        // returned is the key here.
        PendingAllTask pool = PendingAllTask.getInstance();
        TaskResult<?> taskDetail = pool.getTask(taskUuid);
        return JsonUtil.toJson(taskDetail);
    }
}
