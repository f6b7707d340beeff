/*
 * Holds string keys for KPI monitoring actions as public static final fields of a final class, and
 * its private constructor stops anyone from creating an instance. There are two families,
 * network-element health monitoring and prediction monitoring. Each family pairs four actions (Do,
 * Undo, Start, Stop) with a Successed key and a Failed key, which gives 12 keys per family. Every
 * value is a compile-time constant, so code compiled against these keys must be rebuilt if a value
 * changes.
 */
package com.syberel.ifit.config.constants;

/**
 * kpi检测模块日志操作常量类.
 */
public final class KpiOperLogConstant {
    
    /**
     * KPI检测模块
     */
    public static final String KPI_MONITOR_SOURCE = "com.syberel.app.idn5g.kpiMonitor";
    /**
     * The health values spell kpiNeHealthMonitor, although the constant names say
     * KPI_HEALTH_MONITOR; the source key above is the shorter kpiMonitor.
     */
    public static final String KPI_HEALTH_MONITOR_DO = "com.syberel.app.idn5g.kpiNeHealthMonitorDo";
    public static final String KPI_HEALTH_MONITOR_UNDO = "com.syberel.app.idn5g.kpiNeHealthMonitorUndo";
    public static final String KPI_HEALTH_MONITOR_START = "com.syberel.app.idn5g.kpiNeHealthMonitorStart";
    public static final String KPI_HEALTH_MONITOR_STOP = "com.syberel.app.idn5g.kpiNeHealthMonitorStop";
    /**
     * Each of the four actions has one Successed key here and one Failed key below, in the same
     * order: Do, Undo, Start, Stop.
     */
    public static final String KPI_HEALTH_MONITOR_DO_SUCCESSED = "com.syberel.app.idn5g.kpiNeHealthMonitorDoSuccessed";
    public static final String KPI_HEALTH_MONITOR_UNDO_SUCCESSED = "com.syberel.app.idn5g.kpiNeHealthMonitorUndoSuccessed";
    public static final String KPI_HEALTH_MONITOR_START_SUCCESSED = "com.syberel.app.idn5g.kpiNeHealthMonitorStartSuccessed";
    public static final String KPI_HEALTH_MONITOR_STOP_SUCCESSED = "com.syberel.app.idn5g.kpiNeHealthMonitorStopSuccessed";
    public static final String KPI_HEALTH_MONITOR_DO_FAILED = "com.syberel.app.idn5g.kpiNeHealthMonitorDoFailed";
    public static final String KPI_HEALTH_MONITOR_UNDO_FAILED = "com.syberel.app.idn5g.kpiNeHealthMonitorUndoFailed";
    public static final String KPI_HEALTH_MONITOR_START_FAILED = "com.syberel.app.idn5g.kpiNeHealthMonitorStartFailed";
    public static final String KPI_HEALTH_MONITOR_STOP_FAILED = "com.syberel.app.idn5g.kpiNeHealthMonitorStopFailed";

    /**
     * 预测检测
     */
    public static final String KPI_PREDICT_MONITOR_DO = "com.syberel.app.idn5g.kpiPredictMonitorDo";
    /**
     * The prediction keys repeat the health layout exactly, with kpiPredictMonitor in place of
     * kpiNeHealthMonitor, so a key is picked by family, then action, then result.
     */
    public static final String KPI_PREDICT_MONITOR_UNDO = "com.syberel.app.idn5g.kpiPredictMonitorUndo";
    public static final String KPI_PREDICT_MONITOR_START = "com.syberel.app.idn5g.kpiPredictMonitorStart";
    public static final String KPI_PREDICT_MONITOR_STOP = "com.syberel.app.idn5g.kpiPredictMonitorStop";
    public static final String KPI_PREDICT_MONITOR_DO_SUCCESSED = "com.syberel.app.idn5g.kpiPredictMonitorDoSuccessed";
    public static final String KPI_PREDICT_MONITOR_UNDO_SUCCESSED = "com.syberel.app.idn5g.kpiPredictMonitorUndoSuccessed";
    public static final String KPI_PREDICT_MONITOR_START_SUCCESSED
            = "com.syberel.app.idn5g.kpiPredictMonitorStartSuccessed";
    public static final String KPI_PREDICT_MONITOR_STOP_SUCCESSED
            = "com.syberel.app.idn5g.kpiPredictMonitorStopSuccessed";
    /**
     * The failure keys follow the same Do, Undo, Start, Stop order as the success keys above.
     */
    public static final String KPI_PREDICT_MONITOR_DO_FAILED = "com.syberel.app.idn5g.kpiPredictMonitorDoFailed";
    public static final String KPI_PREDICT_MONITOR_UNDO_FAILED = "com.syberel.app.idn5g.kpiPredictMonitorUndoFailed";
    public static final String KPI_PREDICT_MONITOR_START_FAILED = "com.syberel.app.idn5g.kpiPredictMonitorStartFailed";
    public static final String KPI_PREDICT_MONITOR_STOP_FAILED = "com.syberel.app.idn5g.kpiPredictMonitorStopFailed";


    /**
     * 隐藏构造函数
     */
    private KpiOperLogConstant() {
    }
}
