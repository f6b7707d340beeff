/*
 * Keeps in-memory sets of event monitors and event monitor tests, loaded from the database at
 * startup and extended through add. ini starts a one-shot Timer that retries the load every 10
 * seconds under LOCK and then starts a once-a-minute task. The task re-registers each test with
 * RTPIDManager. A test whose end time has passed is removed from RTPIDManager and the set, marked
 * stopped and deleted on the device. A monitor whose end time has passed is dropped. Each live
 * monitor gets its uncleared alarm count recounted and saved through EventMonitorMapper. LOCK is
 * shared by the load and both add methods.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.EventMonitor;
import com.huawei.sqm.network.test.EventmonitorTest;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.syberel.cbb.alarm.AlarmResponse;
import com.syberel.cbb.alarm.AlarmUtils;
import com.syberel.srv.network.integrate.RTPIDManager;
import com.syberel.srv.network.testmgr.dao.EventMonitorMapper;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.syberel.srv.network.testmgr.factory.TestMgrFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 事件监控管理：定时老化事件监控测试并刷新事件组告警数
 *
 */
public class EventmonitorMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventmonitorMgr.class);
    /**
     * These four alarm ids are the ones queried as uncleared when counting alarms.
     */
    private static final int CRITICAL_ALARM_ID = 660101;
    private static final int MAJOR_ALARM_ID = 660102;
    private static final int MINOR_ALARM_ID = 660103;
    private static final int WARNING_ALARM_ID = 660104;
    private static final Object LOCK = new Object();

    /**
     * A single-thread pool that runs only the periodic aging and alarm refresh task.
     */
    private final ScheduledExecutorService timer = SQMExecutors
        .newScheduledThreadPool(1, "PollingOnDemandEventmonitorStausMgr timer");

    /**
     * Copy-on-write sets let the periodic task remove entries while add inserts new ones from
     * other threads.
     */
    private final Set<EventmonitorTest> eventmonitorTestSet = new CopyOnWriteArraySet<>();
    private final Set<EventMonitor> eventMonitorSet = new CopyOnWriteArraySet<>();
    @Autowired
    private GenericDao dao;

    @Autowired
    private MyBatisDao myBatisDao;

    @Autowired
    @Lazy
    private TestMgrFactory testMgrFactory;

    @PostConstruct
    public void ini() {
        LOGGER.warn("---------------- init eventmonitorTests and eventMonitors ---------------");
        // 使用定时器异步初始化，失败时每10秒重试

        Timer initTimer = new Timer();
        // The load runs on the Timer's own thread after 1 ms, so bean initialization does not wait
        // for the database.
        initTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    boolean flag = true;
                    // The loop repeats until queryEventMonitorInfo returns without an exception,
                    // sleeping 10 seconds after each failure. An interrupted sleep is only logged
                    // and the loop goes on.
                    while (flag) {
                        try {
                            queryEventMonitorInfo();
                        } catch (Exception e) {
                            LOGGER.error("queryEventMonitorInfo error! the error msg is {}", e);
                            try {
                                TimeUnit.SECONDS.sleep(10L);
                            } catch (InterruptedException e1) {
                                LOGGER.error("queryEventMonitorInfothe error msg is {}", e1);
                            }
                            continue;
                        }
                        flag = false;
                    }
                }
                // The periodic task starts only after a successful load and outside LOCK.
                // Cancelling then ends the one-shot Timer's thread.
                startTimer();
                initTimer.cancel();
            }
        }, 1L);

    }

    private void startTimer() {
        LOGGER.warn("startTimer");

        /*
         * 非阻塞方式，一分钟执行一次更新
         */
        timer.scheduleAtFixedRate(() -> {
        	// The task iterates over a copy so that expired entries can be removed from the live
        	// set. An unchecked exception for one entry, such as an end time that fails to parse,
        	// is logged, and the other entries and later runs go on.
        	Set<EventmonitorTest> tmpEventmonitorTestSet  = new HashSet<>(eventmonitorTestSet);
        	
        	for (EventmonitorTest t : tmpEventmonitorTestSet) {
        		try {
        		// This runs on every pass for every cached test, expired or not, before the end
        		// time check.
        		RTPIDManager.INSTANCE.put(t.getTestType(), t.getTestId());
        		
                // 如果当前时间大于老化时间 移除当前已过期的事件监控＋移除测试对象
        		if (System.currentTimeMillis() > Long.parseLong(t.getEndTime())) {
                    // End times are epoch milliseconds held as strings. For example, endTime
                    // "1000" with any later current time is expired, and that test's id is then
                    // removed, deleted on the device and dropped from the live set.
                    RTPIDManager.INSTANCE.remove(t.getTestType(), t.getTestId());
                    
                    eventmonitorTestSet.remove(t);
                    batchDeleteTestOnDevice(t.getTestType(), Arrays.asList(t.getTestId()));
                }
        		} catch (RuntimeException e) {
        			LOGGER.error("age eventmonitorTest error!", e);
        		}
            }
        	
        	Set<EventMonitor> tmpEventMonitorSet = new HashSet<>(eventMonitorSet);
        	// An expired monitor is dropped without a final alarm update; a live one is recounted
        	// each minute.
        	for(EventMonitor em : tmpEventMonitorSet){
        		try {
        		/*刷一下时间 调一下告警接口
        		 * 如果当前时间大于老化时间，就不处理这条记录了
        		 */
        		if (System.currentTimeMillis() > Long.valueOf(em.getEndtime())) {
                    eventMonitorSet.remove(em);
                }else{
                	updateAlarm(em);
                }
        		} catch (RuntimeException e) {
        			LOGGER.error("refresh eventmonitor alarm error!", e);
        		}
        	}
        }, 1, 1, TimeUnit.MINUTES);
    }
    /**
     * Finds the tests whose eventId equals the monitor's viewID. A null or empty result returns
     * early and leaves the stored count as it is.
     */
    private void updateAlarm(EventMonitor em){
    	// 查询出该条事件组下的打桩测试
    	List<EventmonitorTest> tests =  dao.findByCriteria(EventmonitorTest.class, Restrictions.equal("eventId", Long.valueOf(em.getViewID())));
    	if(tests == null) return;
    	if(tests.isEmpty()) return;
        // 同时发生的该条事件组下肯定是相同类型的测试
        EnumTestType testType = tests.get(0).getTestType();
        int alarmSize = 0;
        try{
        	List<Integer> alarmId = Arrays.asList(CRITICAL_ALARM_ID, MAJOR_ALARM_ID,
        			MINOR_ALARM_ID, WARNING_ALARM_ID);
        	// The uncleared alarms are fetched once per monitor and then scanned for each test.
        	// The break after the first match means each test adds at most 1. For example, 3 tests
        	// where two have alarms, one of them with two alarms, give a count of 2.
        	List<AlarmResponse> alarms = AlarmUtils.getUnclearedAlarms(alarmId);
        	/*在alarms中找testid，和testType，*/
        	for (EventmonitorTest test : tests) {
				for(AlarmResponse alarm : alarms){
					String alram2TestId = getTestId(alarm.getObjectInstance());
					
					if(alram2TestId.equals(String.valueOf(test.getTestId()))){
						// An alarm counts only if its moName equals the name of the first test's
						// type, as well as matching the test id.
						if(alarm.getMoName().equals(testType.getName())){
							alarmSize ++;
	                		break;
						}
					}
				}
			}
        	
        	// 更新该条事件组的告警数
        	EventMonitorMapper mapper = myBatisDao.getMapper(EventMonitorMapper.class);
        	mapper.updateAlarmResCount(alarmSize, em.getViewID());
        }catch(ServiceException e){
        	// On a ServiceException the count is not written.
        	LOGGER.error("get alarm error!", e);
        }
    }
    
    /**
     * 批量删除
     *
     * @param testType   testType
     * @param testIdList 待删除对象id集合
     */
    private void batchDeleteTestOnDevice(EnumTestType testType, List<Long> testIdList) {
        // 获取测试管理类
        TestMgr testMgr = testMgrFactory.get(testType);
        // Nothing is done when no test is found for deletion.
        List<? extends Test> testList = testMgr.getTest(testIdList, EnumDeployType.DELETE);
        if (CollectionUtils.isEmpty(testList)) {
            return;
        }

        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        // The status is set to STOPPED, with the current time, before the delete is deployed to
        // the device.
        mapper.updateTestStatusAndTime(testMgr.getTestClass().getSimpleName(), EnumTestStatus.STOPPED.ordinal(),
                testIdList, System.currentTimeMillis());
        // 删除下发
        testMgr.deploy(testList, EnumDeployType.DELETE);

        LOGGER.info("batchDeleteTest {} success! from Device.Json of testIdList is {} .", testType,
                Arrays.toString(testIdList.toArray()));
    }


    /**
     * 缓存事件告警监控
     *
     * @param em em
     */
    public void add(EventmonitorTest em) {
        synchronized (LOCK) {
            eventmonitorTestSet.add(em);
        }
    }

    /**
     * add
     *
     * @param em em
     */
    public void add(EventMonitor em) {
        synchronized (LOCK) {
            eventMonitorSet.add(em);
        }
    }

    private String getTestId(String objctInstance) {
        // 告警对象实例按逗号分为6段，取第5段中“=”后的测试id
        String alarm2TestId = "";
        // Only a six-part instance is parsed. For example, "a,b,c,d,x=42,f" yields "42"; any other
        // shape yields "", which never equals a test id string.
        String[] tmps = objctInstance.split(",");
        if (tmps.length == 6) {
            String[] tmp = tmps[4].split("=");
            if (tmp.length == 2) {
                alarm2TestId = tmp[1];
            }
        }
        return alarm2TestId;
    }

    private void queryEventMonitorInfo() {
        // Every stored monitor and test is loaded; the null checks only choose which message is
        // logged before the sets are filled.
        List<EventMonitor> eventMonitors = dao.findAll(EventMonitor.class);
        if (null != eventMonitors) {
            LOGGER.warn("The number of eventmonitor is {}", eventMonitors.size());
        } else {
            LOGGER.error("cant find eventmonitor");
        }
        List<EventmonitorTest> eventmonitorTests = dao.findAll(EventmonitorTest.class);
        if (null != eventmonitorTests) {
            LOGGER.warn("The number of eventmonitorTest is {}", eventmonitorTests.size());
        } else {
            LOGGER.error("cant find eventmonitorTest");
        }
        eventMonitorSet.addAll(eventMonitors);
        eventmonitorTestSet.addAll(eventmonitorTests);

    }
}
