/*
 * Keeps a licence's consumed amount in step with the number of NodeB devices in inventory. init
 * schedules syncLicenseValue on a one-thread scheduler. Each run first checks through
 * isContainLicense that the resource licence item exists, then reads its recorded value and counts
 * the NodeBs. It consumes the difference and writes the new value to the platform licence REST
 * endpoint through setLicenseItemValueWithoutCheck. Nothing is kept between runs, so every run
 * reads the licence afresh.
 */
package com.syberel.srv.ipran.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.util.LicenseUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.common.util.MapUtils;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvDatas;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 授权值同步
 */
@Component
@Lazy(false)
public class LicenseResouceValueSync {

    private static final String RESOURCE_LICENSE_KEY = "NCEBSTrafficSupprPer100BS";

    private static final String SALE_LICENSE_KEY = "NSSSIPMGER848";

    /**
     * Licence units are counted per hundred NodeBs, so the NodeB count is divided by this.
     */
    private static final double ONE_HUNDRED_EQUIVALENT = 100.0;

    private static final String LICENSE_URL = "/rest/plat/license/v1/sales/";

    private static final String SBOMVALUE = "sbomvalue";

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseResouceValueSync.class);

    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    @PostConstruct
    void init() {
        // The first run is one minute after the bean is built, then every 15 minutes; @Lazy(false)
        // makes the bean, and so this schedule, start with the context.
        scheduledExecutorService.scheduleAtFixedRate(this::syncLicenseValue, 1, 15, TimeUnit.MINUTES);
    }

    /**
     * 同步授权值
     *
     */
    private void syncLicenseValue() {
        // 拓扑没有授权则什么都不做
        if (isContainLicense()) {
            Map<?, ?> resourceLicense = LicenseUtils.queryResourceLicense();
            if (null == resourceLicense) {
                return;
            }
            Map<Object, Object> twampLicense = (Map<Object, Object>) SQMCastUtils
                .castObject(resourceLicense.get(RESOURCE_LICENSE_KEY));
            if (twampLicense == null) {
                return;
            }
            // This is the recorded licence amount in units of a hundred NodeBs; the entry must
            // hold a Double for this unboxing cast.
            double value = (double) twampLicense.get("value");
            List<String> nodebProperties = Arrays.asList("showName", "uuid");
            PerfInvDatas nodebDatas = null;
            try {
                // Only the total count is used; the property list just names what the inventory
                // query returns per record.
                nodebDatas = PerfInvService.queryInventory("Nodeb", 255, null, nodebProperties, null, null);
                double curNodebNum = nodebDatas.getTotalCount();
                // Example: 250 NodeBs give 2.5; with a recorded value of 2.0, 0.5 is consumed, and
                // a drop to 150 NodeBs gives -0.5.
                double curValue = curNodebNum / ONE_HUNDRED_EQUIVALENT;
                LicenseUtils.consume(RESOURCE_LICENSE_KEY, curValue - value);
                // The value is written only after consume returns; a ServiceException from here or
                // from the query is logged, and the next run recomputes from fresh counts.
                setLicenseItemValueWithoutCheck(curValue);
            } catch (ServiceException e) {
                LOGGER.warn("query nodeb num error!");
            }
        }
    }

    /**
     * 拓扑管理是否包含授权
     *
     * @return 拓扑管理是否包含授权
     */
    boolean isContainLicense() {
        Map<?, ?> licenses;
        try {
            licenses = LicenseUtils.queryResourceLicense();
        } catch (SqmException e) {
            // A refused licence query is no licence: the run does nothing and the next run asks again.
            licenses = null;
        }
        if (!MapUtils.isEmpty(licenses) && licenses.containsKey(RESOURCE_LICENSE_KEY)) {
            LOGGER.warn("it is supported scene!");
            return true;
        }
        LOGGER.warn("it is not supported scene!");
        return false;
    }

    /**
     * 设置授权值
     *
     * @param value 当前值
     * @throws ServiceException licenseItemNotFound
     */
    private void setLicenseItemValueWithoutCheck(Double value)
            throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        Map<String, String> valueMap = new HashMap<>();
        // Four decimals with an English locale keep a dot as the decimal separator, so 2.5 becomes
        // 2.5000.
        valueMap.put(SBOMVALUE, String.format(Locale.ENGLISH, "%.4f", value));
        LOGGER.warn("valueMap:{}", JsonUtil.toJson(valueMap));
        restfulParametes.setRawData(JsonUtil.toJson(valueMap));
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        // The path is the sales URL followed by the sale key, a slash and the resource key.
        StringBuilder sb = new StringBuilder(LICENSE_URL);
        sb.append(SALE_LICENSE_KEY);
        sb.append("/");
        sb.append(RESOURCE_LICENSE_KEY);
        RestfulResponse response = RestfulProxy.put(sb.toString(), restfulParametes);
        // A null response is the only outcome treated as failure here; the response body is only
        // logged.
        if (response == null) {
            throw new ServiceException("setLicenseItemValue error");
        }
        LOGGER.warn("response:{}", JsonUtil.toJson(response));
    }

}
