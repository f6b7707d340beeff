package com.huawei.sqm.plugin.event;

/**
 * Reordering these constants changes their ordinal values and natural ordering.
 */
public enum EnumHappenTime // 该预警事件发生的时间特征
{
    FIRSTPERIOD, // 第一个统计周期检测到该预警事件
    REACHDURATION, // 多周期超限预警事件有效持续时间达到告警持续时间的周期
    EXPIRED // 小区退服语音与视频预警已处于中断状态 小区退服前语音与视频预警处于拥塞状态
}
