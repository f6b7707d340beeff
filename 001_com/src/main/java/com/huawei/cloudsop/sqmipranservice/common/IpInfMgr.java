/*
 * Attaches interface traffic-rate values to end-to-end rows. setInterfaceData collects the A-end
 * and Z-end interface ids of all rows and queries their history through InvUtils.queryDruid at
 * period 300, falling back to 900 when that returns nothing. It indexes the replies by interface
 * id and time. fillMaxTraffic then matches each row's time, rounded down to a fifteen-minute
 * boundary for 900 data, and writes the A-end value as SD_TRAFFIC_RATE and the Z-end value as
 * DS_TRAFFIC_RATE.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpInfMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(IpInfMgr.class);

    private static final int FIFTEEN_MINUTE = 900000;

    void setInterfaceData(List<Map<String, Object>> e2eRawData, String aEndInterfaceIdPropertyName,
        String zEndInterfaceIdPropertyName, PerfDataWebQryParam paramOld) {
        // Ids from both ends share one set, so an interface that appears in several rows is
        // queried once; a missing id becomes the string "null".
        Set<String> interfaceIds = e2eRawData.stream()
            .flatMap(map -> Arrays
                .asList(String.valueOf(map.get(aEndInterfaceIdPropertyName)),
                    String.valueOf(map.get(zEndInterfaceIdPropertyName)))
                .stream())
            .collect(Collectors.toSet());
        LOGGER.error("interfaceIds:{}", JsonUtil.toJson(interfaceIds));
        if (CollectionUtils.isEmpty(interfaceIds)) {
            return;
        }

        // 以5分钟粒度为主，无数据时再查询15分钟粒度
        List<Map<String, Object>> interfaceData =
            queryIpInfByPage(paramOld, new ArrayList<>(interfaceIds), 300);
        // Records which period produced the data, 300 or 900, or 0 when both queries are empty;
        // every row receives it.
        int ipIndDataPeriod = 0;
        if (CollectionUtils.isEmpty(interfaceData)) {
            LOGGER.error("query 2080_5 druid is empty,query 2080_15");
            interfaceData = queryIpInfByPage(paramOld, new ArrayList<>(interfaceIds), 900);
            ipIndDataPeriod = !CollectionUtils.isEmpty(interfaceData) ? 900 : 0;
        } else {
            ipIndDataPeriod = 300;
        }
        // Maps each interface id (key "1004") to a map from the __timeLong string to the value
        // under "10120". Rows for one interface are merged, so readings at two times give two
        // entries.
        Map<String, Map<String, Object>> resInsId2Time2Speed = interfaceData.stream()
            .collect(Collectors.toMap(map -> String.valueOf(map.get("1004")), map -> {
                Map<String, Object> result = new HashMap<>(1);
                result.put(String.valueOf(map.get("__timeLong")), map.get("10120"));
                return result;
            }, (value1, value2) -> {
                value1.putAll(value2);
                return value1;
            }));
        int finalIpIndDataPeriod = ipIndDataPeriod;
        e2eRawData.forEach(map -> fillMaxTraffic(aEndInterfaceIdPropertyName,
            zEndInterfaceIdPropertyName, resInsId2Time2Speed, finalIpIndDataPeriod, map));
    }

    void fillMaxTraffic(String aEndInterfaceIdPropertyName, String zEndInterfaceIdPropertyName,
        Map<String, Map<String, Object>> resInsId2Time2Speed, int finalIpIndDataPeriod,
        Map<String, Object> map) {
        // The period is written before the null-time check, so rows without __timeLong still get
        // it.
        map.put("SD_MAX_TRAFFIC_RATE_PERIOD", finalIpIndDataPeriod);

        Object timeLong = map.get("__timeLong");
        if (Objects.isNull(timeLong)) {
            LOGGER.error("timeLong is null");
            return;
        }
        // With 900 data, 1000000 becomes floorDiv(1000000, 900000) * 900000 = 900000, the start of
        // its fifteen-minute slot; 300 data is matched on the exact time.
        long timestamp = Long.parseLong(Objects.toString(timeLong, "0"));
        boolean isFifteenMinute = finalIpIndDataPeriod == 900;
        timestamp =
            isFifteenMinute ? (Math.floorDiv(timestamp, FIFTEEN_MINUTE) * FIFTEEN_MINUTE)
                : timestamp;

        String srcDevIfUuid = String.valueOf(map.get(aEndInterfaceIdPropertyName));
        String sinkDevIfUuid = String.valueOf(map.get(zEndInterfaceIdPropertyName));

        // An interface with no data, or no reading at this time, leaves its rate key unset instead
        // of null.
        Map<String, Object> aEndIfTimeId2Speed = resInsId2Time2Speed.get(srcDevIfUuid);
        Map<String, Object> zEndIfTimeId2Speed = resInsId2Time2Speed.get(sinkDevIfUuid);

        Object aEndIfSicenceValue = Optional.ofNullable(aEndIfTimeId2Speed).orElse(new HashMap<>())
            .get(String.valueOf(timestamp));
        Object zEndIfSicenceValue = Optional.ofNullable(zEndIfTimeId2Speed).orElse(new HashMap<>())
            .get(String.valueOf(timestamp));
        if (!Objects.isNull(aEndIfSicenceValue)) {
            LOGGER.error("SD_MAX_TRAFFIC_RATE {}", aEndIfSicenceValue);
            map.put("SD_TRAFFIC_RATE", aEndIfSicenceValue);
        }
        if (!Objects.isNull(zEndIfSicenceValue)) {
            LOGGER.error("DS_MAX_TRAFFIC_RATE {}", zEndIfSicenceValue);
            map.put("DS_TRAFFIC_RATE", zEndIfSicenceValue);
        }
    }

    /**
     * 接口呼吸率
     *
     * @param paramOld 查询参数
     * @param interfaceIds 接口ids
     * @param period 数据粒度
     * @return 呼吸率
     */
    List<Map<String, Object>> queryIpInfByPage(PerfDataWebQryParam paramOld,
        List<String> interfaceIds, int period) {
        List<Map<String, Object>> druidRcdd = new ArrayList<>(interfaceIds.size());
        // Ids are sent three at a time, each batch as a quoted list such as 'a','b','c' in
        // resInsId, and the results of all batches are concatenated.
        List<List<String>> ipInfIds = Lists.partition(interfaceIds, 3);
        ipInfIds.forEach(tmpIpInfIds -> {
            String infIdStrs = "'" + String.join("','", tmpIpInfIds) + "'";
            Map<String, Object> paraMap = ImmutableMap.of("startTime", paramOld.getStartTime(),
                "endTime", paramOld.getEndTime(), "period", period, "resInsId", infIdStrs);
            druidRcdd.addAll(new InvUtils().queryDruid(paraMap, "query2080HistoryData"));
        });
        return druidRcdd;
    }
}
