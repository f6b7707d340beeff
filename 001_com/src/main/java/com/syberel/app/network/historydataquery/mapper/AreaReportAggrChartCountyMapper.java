package com.syberel.app.network.historydataquery.mapper;

/**
 * 地域分布图历史数据查询Mapper
 *
 */
public interface AreaReportAggrChartCountyMapper extends AreaReportMapper {

}
