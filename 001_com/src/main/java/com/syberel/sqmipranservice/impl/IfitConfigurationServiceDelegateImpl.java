/*
 * Validates and enriches iFIT configuration, object-query and monitor-strategy requests before
 * passing them to injected services and DAOs. doConfig applies a second-user check and a
 * device-version gate to "ptn" DO requests. objectQuery rejects overlong strings and scopes "Node"
 * queries to the caller's city. The strategy getter and setter read and write named strategy JSON
 * through the DAO and write an operation log. Strategy names are accepted only if they are keys of
 * IfitStrategyToOdae's dataset map, and one minute after startup a one-shot timer copies each of
 * those strategies from the DB to ODAE.
 */
package com.syberel.sqmipranservice.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.common.ParamCheckUtil;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.checksession.CheckSession;
import com.syberel.ifit.config.checksession.OperationResult;
import com.syberel.ifit.config.dao.IfitStrategyConfigDao;
import com.syberel.ifit.config.service.IfitConfigurationService;
import com.syberel.ifit.config.service.ObjectQueryService;
import com.syberel.ifit.config.util.IfitStrategyToOdae;
import com.syberel.ifit.util.CommonUtil;
import com.syberel.ifit.util.EntityAppUtil;
import com.syberel.sqmipranservice.delegate.IfitConfigurationServiceDelegate;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.IfitMonitorStrategy;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;
import com.utraffic.cbb.common.log.LogLevel;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
@Lazy(value = false)
public class IfitConfigurationServiceDelegateImpl implements IfitConfigurationServiceDelegate {
    /**
     * Milliseconds before the startup sync runs, so 60 seconds.
     */
    private static final int DELAY = 60000;
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitConfigurationServiceDelegateImpl.class);
    private static final String QUERY_IFIT_MONITOR_POLICY = "ifit.monitor.strategy.config.query";
    private static final String DEPLOY_IFIT_MONITOR_POLICY = "ifit.monitor.strategy.config.deploy";
    private static final String IFIT_MONITOR_POLICY = "ifit.monitor.strategy";
    private static final String STRATEGY_NAME_ERROR = "strategyName is illegal!";
    private static final String STRATEGY_MONITOR_STRATEGY_ERROR = "strategyName is illegal!";
    private static final String DOMAIN_TYPE = "domainType";
    private static final String STRATEGY_NAME = "strategyName";
    private static final String IFIT_MONITOR_STRATEGY = "ifitMonitorStrategy";
    /**
     * Only requests whose app is in this list go through the device-version gate in
     * testPtnDeviceType.
     */
    private static final List<String> LIMIT_APPS = Arrays.asList("5GIDN", "SRV6");
    private static final String FEATURE_IFIT_GLOABL_ENABLE = "FEATURE_IFIT_GLOABL_ENABLE";
    private static final String FEATURE_NODEB_FLOW_MONITOR = "FEATURE_NODEB_FLOW_MONITOR";
    /**
     * Returned verbatim as errMsg when the device-version gate blocks a request.
     */
    private static final String PTN_BAD_DEVICE_VERSION_KEY = "ptn.bad.device.version";
    /**
     * Upper limit on the length of each property name and each filter inData string; a longer
     * value makes objectQuery fail with 400.
     */
    private static final int PROPERTYNAME_MAX_LENGTH = 100;

    /**
     * Each dependency is injected as a lazy proxy, so the target bean is resolved on first call
     * rather than while this component is built.
     */
    @Autowired
    @Lazy
    private ObjectQueryService objectQueryService;

    @Autowired
    @Lazy
    private IfitConfigurationService ifitConfigurationService;

    @Autowired
    @Lazy
    private IfitStrategyConfigDao ifitStrategyConfigDao;

    @Autowired
    @Lazy
    private EntityAppService entityAppService;

    /**
     * The second-user check runs before the device-version gate, and either one can end the call
     * with a FAIL response before the configuration service is reached.
     */
    public IfitConfigResp doConfig(HttpContext context, IfitConfigReq request) throws ServiceException {
        LOGGER.warn("[IFitConfig] doConfig DomainType() = {},Action() = {},Feature() = {}",
                request.getDomainType(), request.getAction(), request.getFeature());
        String domainType = request.getDomainType();
        //二次校验
        if ("ptn".equals(domainType) && isCheck(request) && IfitConfigReq.ActionEnum.DO.equals(request.getAction())) {
            final OperationResult operationResult = CheckSession
                .checkResult(context, request.getSecondCheckUser(), "iFITConfigManagement",
                        "NodeFlowMonitorConfig", "NodeFlowMonitorConfigObjType");
            LOGGER.warn("operationResult: {}", JsonUtils.toJson(operationResult));
            // Only the status "fail" stops the call, and the check's message becomes errMsg; any
            // other status lets the request go on.
            if ("fail".equals(operationResult.getStatus())) {
                IfitConfigResp ifitConfigResp = new IfitConfigResp();
                ifitConfigResp.setErrMsg(operationResult.getMessage());
                ifitConfigResp.setStatus(IfitConfigResp.StatusEnum.FAIL);
                return ifitConfigResp;
            }

            // Clears the second-check user once it has passed, so it is not carried into the
            // configuration service.
            request.setSecondCheckUser(null);
        }
        //ptn下发iFIT时校验设备版本
        if ("ptn".equals(domainType) && IfitConfigReq.ActionEnum.DO.equals(request.getAction()) &&
            testPtnDeviceType(request)) {
            // Reached for a "ptn" DO request when testPtnDeviceType finds a restricted app, a
            // gated feature and a bad device version.
            IfitConfigResp ifitConfigResp = new IfitConfigResp();
            ifitConfigResp.setStatus(IfitConfigResp.StatusEnum.FAIL);
            ifitConfigResp.setErrMsg(PTN_BAD_DEVICE_VERSION_KEY);
            return ifitConfigResp;
        }
        // All other requests are forwarded as they are, apart from the cleared second-check user.
        return ifitConfigurationService.doConfig(context, request);
    }

    /**
     * A request that fails ParamCheckUtil or has an overlong string raises ServiceException with
     * 400; otherwise the request may be narrowed to the user's city and is then passed to the
     * query service.
     */
    public ObjectQueryResp objectQuery(HttpContext context, ObjectQueryReq request) throws ServiceException {
        LOGGER.warn("[IFitConfig] objectQuery request = {}", JsonUtils.toJson(request));
        if (!ParamCheckUtil.checkInventoryFilter(request.getInventoryFilter())
            || checkRequstStringLength(request)) {
            throw new ServiceException("parameter check failed!", HttpStatus.BAD_REQUEST.value());
        } else {
            //根据当前域添加Node域的查询条件
            String userCityName = CommonUtil.getUserCityName(context.getHttpServletRequest());
            // The city filter is added only for "Node" queries from users with a non-blank city
            // name, and it changes the caller's request object.
            if (StringUtils.isNotBlank(userCityName)
                && StringUtils.equals("Node", request.getQueryObj())) {
                addArea2Filter(request, userCityName);
            }
            return objectQueryService.queryObjects(request);
        }
    }

    /**
     * Returns true as soon as any property name or any inData value of any filter expression is
     * longer than 100 characters; for example, a 101-character property name returns true.
     */
    private boolean checkRequstStringLength(ObjectQueryReq request) {
        if (!request.getPropertyNames().isEmpty()) {
            for (String propertyName : request.getPropertyNames()) {
                if (propertyName.length() > PROPERTYNAME_MAX_LENGTH) {
                    return true;
                }
            }
        }
        if (request.getInventoryFilter() != null) {
            if (!request.getInventoryFilter().getFilterExpressions().isEmpty()) {
                List<FilterExpression> filterExpressions =
                    request.getInventoryFilter().getFilterExpressions();
                for (FilterExpression expression : filterExpressions) {
                    for (String string : expression.getInData()) {
                        if (string.length() > PROPERTYNAME_MAX_LENGTH) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Creates an empty filter when none exists, then appends an IN expression on "area2", so a
     * city "X" adds area2 IN ("X", null).
     */
    private void addArea2Filter(ObjectQueryReq request, String userCityName) {
        if (request.getInventoryFilter() == null) {
            request.setInventoryFilter(new InventoryFilter());
            request.getInventoryFilter().setFilterExpressions(new ArrayList<>());
        }
        FilterExpression expression = new FilterExpression();
        expression.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        expression.setPropertyName("area2");
        // The list holds the city and a null entry and is fixed-size, as Arrays.asList returns.
        expression.setInData(Arrays.asList(userCityName, null));
        request.getInventoryFilter().getFilterExpressions().add(expression);
    }

    /**
     * Forwards straight to the query service with no length or filter checks.
     */
    @Override
    public ObjectQueryResp getNodeByVpnId(
        HttpContext context, String vpnType, String vpnId, ObjectQueryReq request)
        throws ServiceException {
        LOGGER.debug("[IFitConfig] objectQuery request = {}", JsonUtils.toJson(request));
        return objectQueryService.getNodeByVpnId(vpnType, vpnId, request);
    }

    /**
     * The name comes from the strategyName parameter and defaults to "ifitMonitorStrategy". An
     * unknown name or an empty DB result returns an error string instead of throwing and writes a
     * failed MINOR operation log.
     */
    public String getIfitMonitorStrategy(HttpContext context) throws ServiceException {
        String name = context.getHttpServletRequest().getParameter(STRATEGY_NAME);
        if (StringUtils.isEmpty(name)) {
            name = IFIT_MONITOR_STRATEGY;
        }
        if (!IfitStrategyToOdae.getMonitorStrategyDatasetMap().containsKey(name)) {
            LOGGER.error(STRATEGY_NAME_ERROR);
            final OperLogParams operLogParams =
                constructOperLog(
                    context, QUERY_IFIT_MONITOR_POLICY, IFIT_MONITOR_POLICY, QUERY_IFIT_MONITOR_POLICY);
            writeOperLog(false, operLogParams, LogLevel.MINOR);
            return STRATEGY_NAME_ERROR;
        }

        List<String> resultList = ifitStrategyConfigDao.queryIfitMonitorStrategy(name);
        if (CollectionUtils.isEmpty(resultList)) {
            LOGGER.error(STRATEGY_NAME_ERROR);
            final OperLogParams operLogParams =
                constructOperLog(
                    context, QUERY_IFIT_MONITOR_POLICY, IFIT_MONITOR_POLICY, QUERY_IFIT_MONITOR_POLICY);
            writeOperLog(false, operLogParams, LogLevel.MINOR);
            return STRATEGY_MONITOR_STRATEGY_ERROR;
        }
        // When the DB returns several rows, only the first is used.
        return resultList.get(0);
    }

    /**
     * Order: second check for "ip" auto-monitor, log level, name check, field check, DB update,
     * ODAE sync, then the operation log. Every outcome is returned as a plain string, not an
     * exception.
     */
    public String setIfitMonitorStrategy(
        HttpContext context, IfitMonitorStrategy ifitMonitorStrategy) throws ServiceException {
        String name = context.getHttpServletRequest().getParameter(STRATEGY_NAME);
        if (StringUtils.isEmpty(name)) {
            name = IFIT_MONITOR_STRATEGY;
        }
        final String domainType = context.getHttpServletRequest().getParameter(DOMAIN_TYPE);
        LOGGER.warn("current domainType : {}", domainType);
        //ip域开启自动监控时需二次校验
        if (Boolean.parseBoolean(ifitMonitorStrategy.getIfitAutoMonitor()) && "ip".equals(domainType)) {
            final OperationResult operationResult = CheckSession.checkResult(context,
                    ifitMonitorStrategy.getSecondCheckUser(),
                    "iFITConfigManagement",
                    "HopbyHopMonitoringStrategy",
                    "HopbyHopMonitoringObjType");
            // A failed second check returns its message without writing an operation log.
            if (operationResult.getStatus().equals("fail")){
                return operationResult.getMessage();
            }
            ifitMonitorStrategy.setSecondCheckUser(null);
        }
        //ptn域操作日志级别为MINOR
        LogLevel logLevel = LogLevel.RISK;
        if ("ptn".equals(domainType)) {
            logLevel = LogLevel.MINOR;
        }
        if (!IfitStrategyToOdae.getMonitorStrategyDatasetMap().containsKey(name)) {
            LOGGER.error(STRATEGY_NAME_ERROR);
            final OperLogParams operLogParams =
                constructOperLog(
                    context, DEPLOY_IFIT_MONITOR_POLICY, IFIT_MONITOR_POLICY, DEPLOY_IFIT_MONITOR_POLICY);
            writeOperLog(false, operLogParams, logLevel);
            return STRATEGY_NAME_ERROR;
        }
        // All three fields must be non-null to save; otherwise "params Error" is returned with a
        // failed log.
        if (ifitMonitorStrategy.getIfitAutoMonitor() != null
                && ifitMonitorStrategy.getFlowRange() != null
                && ifitMonitorStrategy.getRecoverStrategy() != null) {
            // The strategy is serialized and reparsed with fastjson so that secondCheckUser can be
            // removed before the same string goes to both the DB and ODAE.
            String ifitMonitor = JsonUtils.toJson(ifitMonitorStrategy);
            JSONObject json = JSON.parseObject(ifitMonitor);
            json.remove("secondCheckUser");
            String strategy = json.toString();

            // The DB is written first, then the identical string is pushed to the ODAE dataset
            // mapped to this name.
            ifitStrategyConfigDao.updateIfitMonitorStrategy(strategy, name);
            // 更新odae数据
            IfitStrategyToOdae.syncUpdateIfitStrategy(
                    IfitStrategyToOdae.getMonitorStrategyDatasetMap().get(name), strategy, "json");
            final OperLogParams operLogParams =
                constructOperLog(
                    context, DEPLOY_IFIT_MONITOR_POLICY, IFIT_MONITOR_POLICY, DEPLOY_IFIT_MONITOR_POLICY);
            writeOperLog(true, operLogParams, logLevel);
            // For example, "ifitMonitorStrategy" gives "update ifitMonitorStrategy success".
            return "update ".concat(name).concat(" success");
        } else {
            LOGGER.error("set {} params error", name);
            final OperLogParams operLogParams =
                constructOperLog(
                    context, DEPLOY_IFIT_MONITOR_POLICY, IFIT_MONITOR_POLICY, DEPLOY_IFIT_MONITOR_POLICY);
            writeOperLog(false, operLogParams, logLevel);
            return "params Error";
        }
    }

    /**
     * The daemon timer runs its task once after DELAY. Cancelling it in finally ends the timer
     * thread even if ini throws, and the daemon flag keeps it from holding the JVM open.
     */
    @PostConstruct
    public void updateIfitStrategy() {
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    ini();
                } finally {
                    timer.cancel();
                }
            }
        }, DELAY);
    }

    /**
     * For each dataset-map entry, the first DB row for the key is pushed asynchronously to the
     * entry's dataset; keys with no rows are logged and skipped, and the loop goes on.
     */
    private void ini() {
        IfitStrategyToOdae.getMonitorStrategyDatasetMap().entrySet().stream().forEach(entry -> {
            LOGGER.warn("Get and async {} data to ODAE", entry.getKey());
            List<String> resultList = ifitStrategyConfigDao.queryIfitMonitorStrategy(entry.getKey());
            if (resultList != null && resultList.size() > 0) {
                // 更新odae数据(异步)
                IfitStrategyToOdae.asynUpdateIfitStrategy(entry.getValue(), resultList.get(0), "json");
            } else {
                LOGGER.error("query {} error from DB", entry.getKey());
            }
        });
    }

    private void writeOperLog(boolean isSucc, OperLogParams operLogParams, LogLevel level) {
        OperLogUtils.writeLog(level, operLogParams, isSucc);
    }

    /**
     * Resolves the three message keys with the request locale and adds the login address and user
     * name taken from the HTTP context.
     */
    private OperLogParams constructOperLog(
        HttpContext context, String operOriName, String sourceOriName, String detailOriMsg) {
        final Locale loc = ResourceUtil.getRequestLocale();
        final String operName = ResourceUtil.getMessage(operOriName, loc);
        final String sourceName = ResourceUtil.getMessage(sourceOriName, loc);
        final String detailMsg = ResourceUtil.getMessage(detailOriMsg, loc);
        return new OperLogParams(
            HttpContextUtil.getLoginAddress(context),
            HttpContextUtil.getUserName(context),
            operName,
            sourceName,
            detailMsg);
    }
    /**
     * True only for the node flow monitor and VLL features, the ones that need a second check.
     */
    private boolean isCheck(IfitConfigReq request) {
        return FEATURE_NODEB_FLOW_MONITOR.equals(request.getFeature()) ||
            "FEATURE_VLL".equals(request.getFeature());
    }
    //判断设备类型是否支持iFIT
    private boolean testPtnDeviceType(IfitConfigReq request) {
        // Blocks only when the app is 5GIDN or SRV6, the feature is global enable or node flow
        // monitor, and a bad version exists; for example, SRV6 with FEATURE_VLL returns false.
        if (!LIMIT_APPS.contains(request.getApp())) {
            return false;
        }
        if (FEATURE_IFIT_GLOABL_ENABLE.equals(request.getFeature())
            || FEATURE_NODEB_FLOW_MONITOR.equals(request.getFeature())) {
            return EntityAppUtil.badVersionNumExist(entityAppService);
        }
        return false;
    }
}
