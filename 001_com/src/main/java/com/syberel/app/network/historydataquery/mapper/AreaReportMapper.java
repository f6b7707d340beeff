package com.syberel.app.network.historydataquery.mapper;

import com.huawei.sqm.platform.proxy.dao.binding.Param;

import java.util.Map;

/**
 * 地域分布图历史数据查询Mapper
 *
 */
public interface AreaReportMapper {

  /**
   * 查询Twamp报表
   *
   * @param map 请求参数
   * @return 查询结果
   */
  public String queryTwampData(@Param(value = "map") Map<String, Object> map);

  /**
   * 查询Icmp报表
   *
   * @param map 请求参数
   * @return 查询结果
   */
  public String queryIcmpJitterData(@Param(value = "map") Map<String, Object> map);

  /**
   * 查询报表
   *
   * @param map 请求参数
   * @return 查询结果
   */
  public String queryChartData(@Param(value = "map") Map<String, Object> map);
}
