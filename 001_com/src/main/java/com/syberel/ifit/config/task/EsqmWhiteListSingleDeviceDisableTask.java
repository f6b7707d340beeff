/*
 * Carries the inputs for turning off the whitelist on one device: the device record, the filter
 * rules, the device DAO, the operation log parameters and the service that runs the job. The
 * constructor supplies every field except the config proxy, which stays null until
 * setConfigProxyImpl is called. Every field has a setter, so the running job sees whatever value
 * was set last.
 */
package com.syberel.ifit.config.task;

import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.EsqmWhiteListDeviceInfoDao;
import com.syberel.ifit.config.persistence.model.EsqmWhiteListDeviceInfo;
import com.syberel.ifit.config.pool.EsqmWhiteListDisableSingleDeviceService;
import com.syberel.ifit.config.pool.Task;
import com.syberel.ifit.proxy.ConfigProxyImpl;
import com.syberel.sqmipranservice.model.EsqmIpFilterOper;

import java.util.List;

/**
 * 关闭ESQM白名单任务（单节点）
 *
 */
public class EsqmWhiteListSingleDeviceDisableTask extends Task {

    /**
     * 单节点关闭ESQM白名单
     */
    private EsqmWhiteListDeviceInfo deviceInfo;

    /**
     * ESQM白名单过滤规则
     */
    private List<EsqmIpFilterOper> filters;

    /**
     * 配置代理
     */
    private ConfigProxyImpl configProxyImpl;

    /**
     * DAO
     */
    private EsqmWhiteListDeviceInfoDao deviceInfoDao;

    /**
     * 操作日志参数
     */
    private OperLogParams operLogParams;

    /**
     * 单节点关闭ESQM白名单任务
     *
     * @param filters          ESQM白名单过滤规则
     * @param pool             ESQM白名单叶子节点的服务（线程池）
     * @param deviceInfo       单节点
     * @param deviceInfoDao    DAO
     * @param operLogParams    操作日志参数
     */
    public EsqmWhiteListSingleDeviceDisableTask(List<EsqmIpFilterOper> filters,
                                                EsqmWhiteListDisableSingleDeviceService pool,
                                                EsqmWhiteListDeviceInfo deviceInfo,
                                                EsqmWhiteListDeviceInfoDao deviceInfoDao,
                                                OperLogParams operLogParams) {
        // Lists and the device entity are stored by reference, not copied.
        this.filters = filters;
        // Binds the task to the single-device disable service through the setter inherited from
        // Task. The parameter type means no other service can be passed here.
        super.setCommandService(pool);
        this.deviceInfo = deviceInfo;
        this.deviceInfoDao = deviceInfoDao;
        this.operLogParams = operLogParams;
    }

    public EsqmWhiteListDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public List<EsqmIpFilterOper> getFilters() {
        return filters;
    }

    /**
     * Returns null until setConfigProxyImpl has been called, because the constructor has no
     * argument for the proxy.
     */
    public ConfigProxyImpl getConfigProxyImpl() {
        return configProxyImpl;
    }

    public EsqmWhiteListDeviceInfoDao getDeviceInfoDao() {
        return deviceInfoDao;
    }

    public OperLogParams getOperLogParams() {
        return operLogParams;
    }

    public void setDeviceInfo(EsqmWhiteListDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setFilters(List<EsqmIpFilterOper> filters) {
        this.filters = filters;
    }

    public void setConfigProxyImpl(ConfigProxyImpl configProxyImpl) {
        this.configProxyImpl = configProxyImpl;
    }

    public void setDeviceInfoDao(EsqmWhiteListDeviceInfoDao deviceInfoDao) {
        this.deviceInfoDao = deviceInfoDao;
    }

    public void setOperLogParams(OperLogParams operLogParams) {
        this.operLogParams = operLogParams;
    }

}
