/*
 * Carries the inputs of one whitelist enable job: the request, the IP filter rules to apply and
 * the service that runs it. The constructor fills only those three. The three DAOs, the config
 * proxy and the operation log parameters stay null until their setters are called, so whoever
 * builds the task must set them before any code reads them. Getters return the stored references
 * as they are.
 */
package com.syberel.ifit.config.task;

import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.EsqmWhiteListDao;
import com.syberel.ifit.config.dao.EsqmWhiteListDeviceInfoDao;
import com.syberel.ifit.config.dao.EsqmWhiteListIPPrefixDao;
import com.syberel.ifit.config.pool.EsqmWhiteListEnableService;
import com.syberel.ifit.config.pool.Task;
import com.syberel.ifit.proxy.ConfigProxyImpl;
import com.syberel.sqmipranservice.model.EsqmIpFilterOper;
import com.syberel.sqmipranservice.model.WhiteListReq;

import java.util.List;

/**
 * 开启ESQM白名单任务
 *
 */
public class EsqmWhiteListEnableTask extends Task {

    /**
     * 请求参数
     */
    private WhiteListReq req;

    /**
     * ESQM白名单过滤规则
     */
    private List<EsqmIpFilterOper> filters;

    /**
     * ESQM白名单DAO
     */
    private EsqmWhiteListDao whiteListDao;

    /**
     * ESQM白名单DAO IP前缀DAO
     */
    private EsqmWhiteListIPPrefixDao ipPrefixDao;

    /**
     * ESQM白名单DAO 设备DAO
     */
    private EsqmWhiteListDeviceInfoDao deviceInfoDao;

    /**
     * 配置代理
     */
    private ConfigProxyImpl configProxyImpl;

    /**
     * 操作日志参数
     */
    private OperLogParams operLogParams;

    /**
     * ESQM白名单开启任务
     *
     * @param filters            ESQM白名单过滤规则
     * @param pool               ESQM白名单叶子节点的服务（线程池）
     * @param req                参数
     */
    public EsqmWhiteListEnableTask(List<EsqmIpFilterOper> filters, EsqmWhiteListEnableService pool, WhiteListReq req) {
        // The filter list is kept by reference, so later changes to the caller's list are visible
        // through getFilters.
        this.filters = filters;
        // Registers the pool through the setter inherited from Task. The parameter type ties this
        // task to the enable service alone.
        super.setCommandService(pool);
        this.req = req;
    }

    public WhiteListReq getReq() {
        return req;
    }

    public List<EsqmIpFilterOper> getFilters() {
        return filters;
    }

    /**
     * Returns null unless setWhiteListDao has been called, because no constructor argument fills
     * this field. The same holds for the IP prefix DAO, device DAO, proxy and log parameter
     * getters below.
     */
    public EsqmWhiteListDao getWhiteListDao() {
        return whiteListDao;
    }

    public EsqmWhiteListIPPrefixDao getIpPrefixDao() {
        return ipPrefixDao;
    }

    public EsqmWhiteListDeviceInfoDao getDeviceInfoDao() {
        return deviceInfoDao;
    }

    public ConfigProxyImpl getConfigProxyImpl() {
        return configProxyImpl;
    }

    public OperLogParams getOperLogParams() {
        return operLogParams;
    }

    /**
     * Replaces the request given at construction. Code that reads getReq after this call sees the
     * new value.
     */
    public void setReq(WhiteListReq req) {
        this.req = req;
    }

    public void setFilters(List<EsqmIpFilterOper> filters) {
        this.filters = filters;
    }

    public void setWhiteListDao(EsqmWhiteListDao whiteListDao) {
        this.whiteListDao = whiteListDao;
    }

    public void setIpPrefixDao(EsqmWhiteListIPPrefixDao ipPrefixDao) {
        this.ipPrefixDao = ipPrefixDao;
    }

    public void setDeviceInfoDao(EsqmWhiteListDeviceInfoDao deviceInfoDao) {
        this.deviceInfoDao = deviceInfoDao;
    }

    public void setConfigProxyImpl(ConfigProxyImpl configProxyImpl) {
        this.configProxyImpl = configProxyImpl;
    }

    public void setOperLogParams(OperLogParams operLogParams) {
        this.operLogParams = operLogParams;
    }

}
