/*
 * Runs a periodic job that clears test alarms whose test no longer exists. Each run builds, for
 * every test type the factory knows, the list of test ids stored in the database. It then fetches
 * the uncleared alarms with the four test alarm ids and reads a test id out of each alarm's object
 * instance. For every alarm whose test id is absent from its type's id list, it sends a clear
 * notification. Nothing is kept between runs, and the job starts only once ini is called.
 */
package com.syberel.srv.network.integrate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.cbb.alarm.AlarmRequest;
import com.syberel.cbb.alarm.AlarmResponse;
import com.syberel.cbb.alarm.AlarmUtils;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.syberel.srv.network.testmgr.factory.TestMgrFactory;
import com.syberel.srv.network.testmgr.mgr.TestMgr;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 网管定时清理告警
 */
public class AlarmClear {
  private static final Logger LOGGER = LoggerFactory.getLogger(AlarmClear.class);

  private static final int CRITICAL_AL_ARM_ID = 660101;

  private static final int MAJOR_ALARM_ID = 660102;

  private static final int MINOR_ALARM_ID = 660103;

  private static final int WARNING_ALARM_ID = 660104;

  private static final int INIT_DELAY = 5; // 延迟5分钟获取未清告警list

  private static final int DELAY = 5; // 延迟5分钟清告警

  /**
   * Whole-string pattern whose second group is the digits after "TestId=" or "测试例Id=". Because the
   * leading .* is greedy, the last such occurrence wins: "a,TestId=7,TestId=42" yields 42.
   */
  private static final String REGEX_MOI = ".*(TestId|测试例Id)=(\\d+).*";

  private static final String TWAMPTEST = "TWAMPTEST";

  private static final String TWAMP = "TWAMP";

  private static final String ICMPJITTERTEST = "ICMPJITTERTEST";

  private static final String ICMPJITTER = "ICMPJITTER";

  @Autowired
  private MyBatisDao myBatisDao;

  @Autowired
  @Lazy
  private TestMgrFactory testMgrFactory;

  /**
   * 定时清告警任务初始化
   */
  public void ini() {
    // The pool has a single thread and uses fixed-delay scheduling, so runs never overlap. The
    // first run starts INIT_DELAY minutes after this call, and each later run starts DELAY minutes
    // after the previous one ends.
    final ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1, "alarmClear");
    timer.scheduleWithFixedDelay(this::clearFun, INIT_DELAY, DELAY, TimeUnit.MINUTES);
  }

  private void clearFun() {
    // Keys are test-type enum names mapped to the test ids stored for that type. The map is
    // rebuilt on each run so that deleted tests are picked up.
    Map<String, List<Long>> idMap = new HashMap<>();

    try {
      TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
      // 获取所有测试类型下的测试
      // 构造<测试类型:测试id列表>map
      for (Map.Entry<EnumTestType, TestMgr> entry : testMgrFactory.getTestMgrs().entrySet()) {
        // Ids are looked up by the simple class name of the manager's test class, so each manager
        // must report its own test class.
        List<Long> idList = mapper.getAllTestId(entry.getValue().getTestClass().getSimpleName());
        idMap.put(entry.getKey().toString(), idList);
      }

      // 查询网管未清除的告警
      List<AlarmResponse> alarms = AlarmUtils.getUnclearedAlarms(
          Arrays.asList(CRITICAL_AL_ARM_ID, MAJOR_ALARM_ID, MINOR_ALARM_ID, WARNING_ALARM_ID));
      // Runtime exceptions are caught as well, because scheduleWithFixedDelay suppresses later
      // runs after a task throws.
      clearAlarms(idMap, alarms);
    } catch (ServiceException e) {
      LOGGER.error("getUnclearedAlarms error");
    } catch (RuntimeException e) {
      LOGGER.error("clear alarm task error", e);
    }
  }

  /**
   * Alarm mo names TWAMPTEST and ICMPJITTERTEST, compared ignoring case, are mapped to TWAMP and
   * ICMPJITTER so they match the idMap keys. Every other name is used unchanged.
   */
  private String convertKey(String testType) {
    if (TWAMPTEST.equalsIgnoreCase(testType)) {
      return TWAMP;
    }
    if (ICMPJITTERTEST.equalsIgnoreCase(testType)) {
      return ICMPJITTER;
    }
    return testType;
  }

  private void clearAlarms(Map<String, List<Long>> idMap, List<AlarmResponse> alarms) {
    String testType;
    List<Long> idList;
    String moi;
    for (AlarmResponse alarmResponse : alarms) {
      // 获取该种测试类型所有测试id
      testType = alarmResponse.getMoName();
      // idList is null when the alarm's type has no entry. An alarm with a parsable test id is
      // then cleared too, because no id can be found.
      idList = idMap.get(convertKey(testType));
      // 获取该告警对应的测试例moi,包含testid
      moi = alarmResponse.getObjectInstance();

      // 跳过不属于测试例的告警
      if (validateAlarmResponse(alarmResponse, idList, moi)) {
        continue;
      }

      // 获取testid
      String strTestId = moi.replaceAll(REGEX_MOI, "$2");
      Long testId = StringUtils.isNumeric(strTestId) ? Long.valueOf(strTestId) : null;

      // An alarm is cleared only when its id parsed and that id is missing from the current list.
      // Alarms for live tests are kept.
      if (testId != null && (idList == null || !idList.contains(testId))) {
        // 测试例不存在，则清告警
        notifyAlarm(alarmResponse, testType, testId);
      }
    }
  }

  /**
   * Returns true when the alarm must be skipped: its id is outside 660101..660104, or its moi is
   * empty or does not fit REGEX_MOI. Once this returns false, the replaceAll on the caller's next
   * step is sure to extract a digit run.
   */
  private boolean validateAlarmResponse(AlarmResponse alarmResponse, List<Long> idList,
      String moi) {
    boolean isTrue = StringUtils.isEmpty(moi) || !moi.matches(REGEX_MOI);
    return alarmResponse.getAlarmId() < CRITICAL_AL_ARM_ID
        || alarmResponse.getAlarmId() > WARNING_ALARM_ID || isTrue;
  }

  /**
   * Copies the identifying fields of the uncleared alarm into a new request, so the clear pairs
   * with the same alarm. A failed send is only logged, and the next run retries it while the alarm
   * stays uncleared.
   */
  private void notifyAlarm(AlarmResponse alarmResponse, String testType, Long testId) {
    try {
      AlarmRequest alarmRequest = new AlarmRequest();
      alarmRequest.setNotificationType(2);
      alarmRequest.setAlarmId(alarmResponse.getAlarmId());
      alarmRequest.setMoDN(alarmResponse.getMoDN());
      alarmRequest.setMoName(alarmResponse.getMoName());
      alarmRequest.setNeDN(alarmResponse.getNeDN());
      alarmRequest.setGroupId(268382464);
      alarmRequest.setNeType(alarmResponse.getNeType());
      alarmRequest.setNeName(alarmResponse.getNeName());
      alarmRequest.setEventTime(System.currentTimeMillis());
      // 事件类型4表示清除告警
      alarmRequest.setEventType(4);
      alarmRequest.setObjectInstance(alarmResponse.getObjectInstance());
      alarmRequest.setObjectClass(alarmResponse.getObjectClass());
      LOGGER.warn("clearAlarm ,because test is not exsist,testType:{},testid:{}", testType, testId);
      AlarmUtils.notifyAlarm(alarmRequest);
    } catch (ServiceException e) {
      LOGGER.error("clear alarm error");
    }
  }
}
