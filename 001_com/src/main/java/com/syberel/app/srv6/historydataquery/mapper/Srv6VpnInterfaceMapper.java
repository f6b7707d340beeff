/*
 * Declares named history-data queries, each taking one parameter map bound as "map" and returning
 * the query result as a JSON string.
 */
package com.syberel.app.srv6.historydataquery.mapper;

import com.huawei.sqm.platform.proxy.dao.binding.Param;

import java.util.Map;

public interface Srv6VpnInterfaceMapper {
    String queryInterfaceInfo(@Param("map") Map<String, Object> param);

    String queryHistoryData(@Param("map") Map<String, Object> param);

    String queryHistoryDataBy5Min(@Param("map") Map<String, Object> param);

    String query1060OpticalPower(@Param("map") Map<String, Object> param);

    String query2101QueuePacketLoss(@Param("map") Map<String, Object> param);

}
