package com.syberel.srv.network.testmgr.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * Every method here identifies the view by a primitive long bound as viewId, so null cannot be
 * passed. getThreshold and updateAlarmResCount also take a second named parameter alongside the
 * view id.
 */
@SuppressWarnings("all")
public interface EventMonitorMapper {

    /**
     * 删除视图
     * @param viewId 视图Id
     */
    void deleteEventmonitor(@Param("viewId") long viewId);

    /**
     * 删除视图及对应测试
     * @param viewId 视图Id
     */
    void deleteEventmonitorTest(@Param("viewId") long viewId);


    /**
     * 开始监控
     * @param viewId 视图Id
     */
    void startView(@Param("viewId") long viewId);

    /**
     * 停止监控
     * @param viewId 视图Id
     */
    void stopView(@Param("viewId") long viewId);

    /**
     * 查询告警阈值
     * @param indicator 指标号
     * @param viewId 视图Id
     * @return 阈值列表
     */
    List<Map<String, Object>> getThreshold(@Param("indicator") String indicator, @Param("viewId") long viewId);

    /**
     * 更新总告警数量
     * @param alarmResCount 告警总数
     * @param viewId 视图Id
     */
    void updateAlarmResCount(@Param("alarmResCount") int alarmResCount, @Param("viewId") long viewId);
}
