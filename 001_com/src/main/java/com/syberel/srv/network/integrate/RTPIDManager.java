/*
 * Singleton registry of test ids per test type, each stamped with the time it was last put. remove
 * drops an id. getTimeOutTests drains the ids whose stamp is older than the given timeout and
 * returns them grouped by type.
 */
package com.syberel.srv.network.integrate;

import com.huawei.sqm.common.EnumTestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 管理默认源端口的测试例
 * 该类非线程安全的
 */
public enum RTPIDManager {
  INSTANCE;
  private final ConcurrentMap<EnumTestType, ConcurrentMap<Long, Long>> rtpIdMap =
      new ConcurrentHashMap<EnumTestType, ConcurrentMap<Long, Long>>();

  /**
   * put
   */
  public void put(EnumTestType testType, long testId) {
    ConcurrentMap<Long, Long> map = rtpIdMap.get(testType);
    if (map == null) {
      map = new ConcurrentHashMap<Long, Long>();
      // If two callers create the inner map at once, putIfAbsent keeps one map and both use it, so
      // no registration is lost.
      ConcurrentMap<Long, Long> preValue = rtpIdMap.putIfAbsent(testType, map);
      if (preValue != null) {
        map = preValue;
      }
    }
    map.put(testId, System.currentTimeMillis());
  }

  /**
   * remove
   */
  public void remove(EnumTestType testType, long testId) {
    ConcurrentMap<Long, Long> map = rtpIdMap.get(testType);
    if (map == null) {
      return;
    }
    map.remove(Long.valueOf(testId));
  }

  /**
   * 获取并移除超时的测试例
   */
  public Map<EnumTestType, List<Long>> getTimeOutTests(long timeOut) {
    Map<EnumTestType, List<Long>> map = new HashMap<EnumTestType, List<Long>>();
    for (Map.Entry<EnumTestType, ConcurrentMap<Long, Long>> outterEntry : rtpIdMap.entrySet()) {
      ArrayList<Long> idList = new ArrayList<Long>();
      // Every known type gets an entry in the result, even when it has no timed-out ids, so
      // callers may see empty lists.
      map.put(outterEntry.getKey(), idList);
      Iterator<Map.Entry<Long, Long>> it = outterEntry.getValue().entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<Long, Long> innerEntry = it.next();
        // The timeout is in milliseconds, and the current time is read again for each entry.
        // Removing through the iterator makes each timed-out id returned only once.
        if (System.currentTimeMillis() - innerEntry.getValue() > timeOut) {
          idList.add(innerEntry.getKey());
          it.remove();
        }
      }
    }
    return map;
  }
}
