/*
 * Periodically switches static flows whose trace measurement is due for clearing back to e2e mode.
 * The cron expression comes from the clearIfitInstance property in static-flow.properties. The
 * placeholder configurer bean lets the ${...} in the schedule resolve. Each run asks the DAO for
 * the due flows at the current time and hands them to
 * PtnStaticFlowModifyMeasureService.deployStaticFlowMode, with TRACE as the current mode and E2E
 * as the target mode.
 */
package com.syberel.ifit.config.pool.staticflow;

import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.config.pool.staticflow.model.MeasureChangeModel;
import com.syberel.ifit.config.pool.staticflow.model.MeasureMode;
import com.syberel.sqmipranservice.model.AutoMonitorInstanceRsp;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@EnableScheduling
@PropertySource("classpath:static-flow.properties")
@Component
public class ClearStaticIfitTimer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClearStaticIfitTimer.class);

    @Autowired
    private PtnStaticFlowModifyMeasureService ptnStaticFlowModifyMeasureService;

    @Autowired
    private StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    /**
     * 解析定时任务配置中的占位符
     *
     * @return 返回配置文件对象
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertyConfig() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    /**
     * 按配置的周期清理已到期的trace流实例，将其测量模式切回e2e
     */
    @Scheduled(cron = "${clearIfitInstance}")
    public void clearIfitInstance() {
        LOGGER.warn("clear static ifit start.");
        // 查询数据库中待清除的ifit实例
        List<MeasureChangeModel> needClearFlows =
            staticFlowMonitorIfcDao.queryNeedClearFlow(System.currentTimeMillis());

        if (CollectionUtils.isNotEmpty(needClearFlows)) {
            // No original request is passed. deployStaticFlowMode stores the request only when the
            // target mode is TRACE, so for E2E it would record null anyway.
            AutoMonitorInstanceRsp autoMonitorInstanceRsp = ptnStaticFlowModifyMeasureService
                .deployStaticFlowMode(needClearFlows, MeasureMode.TRACE.getMode(), MeasureMode.E2E.getMode(), null);
            // The response is only logged. Failed flows are not retried here, though their rows
            // keep a MODIFY_FAILURE status.
            LOGGER.warn("clear flows rsp:{}", JsonUtils.toJson(autoMonitorInstanceRsp));

        }

        LOGGER.warn("clear static ifit end.");
    }

}
