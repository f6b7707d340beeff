/*
 * Sends start, stop and PM-delete commands to one of several collector addresses. The target is
 * picked by hashing a device id over the address list, so one device always maps to one collector
 * while the list is unchanged. setNeCollectorAddress must supply a non-empty list before
 * startCollect, stopCollect or isCollectByThatCollector is called.
 */
package com.syberel.srv.network.integrate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <提供启动停止NE Collector的接口>
 */
public class NECollectorMgr {
  private final static Logger LOGGER = LoggerFactory.getLogger(NECollectorMgr.class);

  private List<String> neCollectorAddress;

  /**
   * 启动NE Collector收集任务
   */
  public void startCollect(Test test) {
    send2Collector(test, "start");
  }


  private void send2Collector(Test test, String cmd) {
    // The source device id chooses the collector, so start and stop for the same test reach the
    // same address. The test is sent as JSON under the parameter "json".
    String address = neCollectorAddress.get(hash(test.getSrcDeviceId()));
    String uri = address + "/" + cmd;
    Map<String, Object> param = new HashMap<>();
    param.put("json", JsonUtil.toJson(test));
    try {
      RestSender.postParamWithBody(uri, param);
    } catch (ServiceException e) {
      LOGGER.error("post to {} error", uri, e);
    }
  }

  /**
   * 停止NE Collector收集任务
   */
  public void stopCollect(Test test) {
    send2Collector(test, "stop");
  }

  /**
   * 判断collectorIndex位置的collector是否收集test的性能数据
   */
  public boolean isCollectByThatCollector(int collectorIndex, Test test) {
    return collectorIndex == hash(test.getSrcDeviceId());
  }

  private int hash(String neId) {
    // The remainder lies in (-size, size), so abs gives an index in [0, size) even for negative
    // hash codes. For example, with hash -7 and 3 addresses, -7 % 3 = -1, giving index 1. Changing
    // the list size moves most ids to a different collector.
    return Math.abs(neId.hashCode() % neCollectorAddress.size());
  }

  /**
   * 删除NE PM_DATA性能数据
   */
  public void deletePm(NetworkElement ne) {
    if (this.neCollectorAddress == null || ne == null) {
      LOGGER.error("delete pm neCollectorAddress or ne is null");
      return;
    }
    // Routing here uses the NE uuid, so it matches start/stop routing only where a test's source
    // device id equals that uuid.
    String address = neCollectorAddress.get(hash(ne.getUuid()));
    String uri = address + "/deletepm";
    Map<String, Object> param = new HashMap<>();
    param.put("json", JsonUtil.toJson(ne));
    try {
      RestSender.postParamWithBody(uri, param);
    } catch (ServiceException e) {
      LOGGER.error("delete to {} error", uri, e);
    }
  }

  public void setNeCollectorAddress(List<String> neCollectorAddress) {
    this.neCollectorAddress = neCollectorAddress;
  }

}
