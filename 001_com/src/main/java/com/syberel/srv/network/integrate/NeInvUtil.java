/*
 * Adds source and sink device types to test rows in place. It collects the device uuids of the
 * given tests and looks up their productName in inventory in batches. It then writes the looked-up
 * names into each row by its srcDevId and targetDevId.
 */
package com.syberel.srv.network.integrate;

import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.IPNetWorkTest;
import com.huawei.sqm.util.CommonInvUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

/**
 * neInvUtil.
 */
public final class NeInvUtil {
  private NeInvUtil() {
  }

  /**
   * 填充源端和目的端网元类型.
   *
   * @param list    networkTests
   * @param subList subTestList
   */
  public static void fillSrcDstNeType(List<Map<String, Object>> list, List<Test> subList) {
    // 填充测试例对应的网元类型
    Map<String, Object> uuid2ProductName = getNeType(subList);
    list.forEach(test -> {
      // Ids are turned into strings with Objects.toString to match the map keys, so a missing id
      // becomes "null". A device with no inventory entry gets a null type.
      test.put("srcDevType", uuid2ProductName.get(Objects.toString(test.get("srcDevId"))));
      test.put("sinkDevType", uuid2ProductName.get(Objects.toString(test.get("targetDevId"))));
    });
  }

  private static Map<String, Object> getNeType(List<Test> tests) {
    Map<String, Object> uuid2ProductName = new HashMap<>(tests.size());
    // 每批最多查询100个测试例
    for (int i = 0; i < tests.size(); i = i + 100) {
      List<Test> subTest = tests.subList(i, Math.min(tests.size(), i + 100));
      List<String> uuids = new ArrayList<>(subTest.size());
      uuids.addAll(subTest.stream().flatMap(test -> {
        String sinkDevUuid = null;
        if (test instanceof IPNetWorkTest && ((IPNetWorkTest) test).getTargetDeviceId() != null) {
          sinkDevUuid = ((IPNetWorkTest) test).getTargetDeviceId();
        }
        // Every test contributes two entries. The sink is null for non-IPNetWorkTest tests or when
        // there is no target, and that null is still passed into the uuid list.
        return Stream.of(test.getSrcDeviceId(), sinkDevUuid);
      }).collect(Collectors.toList()));
      uuid2ProductName.putAll(getNeTypeByNeId(uuids));
    }
    return uuid2ProductName;
  }

  /**
   * 通过网元的uuid，获取网元类型.
   *
   * @param neIds 网元id
   * @return 网元uuid到网元类型的映射
   */
  private static Map<String, Object> getNeTypeByNeId(List<String> neIds) {
    // 获取invertory的网元上下文
    Map<String, Object> queryParam = new HashMap<>(1);
    // An empty id list is replaced by a one-element list holding the string "null", so the uuid
    // filter is never empty.
    queryParam.put("uuid", CollectionUtils.isEmpty(neIds)
        ? Collections.singletonList("null") : neIds);
    List<Map<String, Object>> neDatas = CommonInvUtils
        .getGPInv("NE", "productName,uuid", queryParam);
    // If inventory returns the same uuid twice, the first productName is kept rather than throwing
    // on a duplicate key.
    return neDatas
        .stream()
        .collect(Collectors.toMap(neData -> Objects.toString(neData.get("uuid")),
            neData -> neData.get("productName"), (productName1, produceName2) -> productName1));
  }
}
