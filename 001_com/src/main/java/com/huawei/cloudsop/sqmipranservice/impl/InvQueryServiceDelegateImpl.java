/*
 * Answers an inventory count query with a JSON object holding one key, totalNum. A resSpecName
 * containing a hyphen is read as a type and a period, and its tests are counted through
 * TestMapper. Any other name is passed to CommonInvUtils.getGPInv, asking for the uuid and
 * aEndInterfaceID fields with the parsed filter map, and only rows whose aEndInterfaceID is null
 * are counted.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.InvQueryServiceDelegate;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InvQueryServiceDelegateImpl implements InvQueryServiceDelegate {

    private static final int HTTP_CODE = 500;

    private static final Logger LOGGER = LoggerFactory.getLogger(InvQueryServiceDelegateImpl.class);

    @Autowired
    private MyBatisDao myBatisDao;

    @Override
    public String queryIGPLinkInvCount(HttpContext httpContext, String resSpecName, String filterMapper) throws ServiceException {

        LOGGER.warn("queryInventory - resSpecName:{},filterMapper:{}.", resSpecName, filterMapper);

        // A null or empty name is rejected with HTTP code 500 before any lookup.
        if (StringUtils.isEmpty(resSpecName)) {
            throw new ServiceException("Invalid input: resSpecId cannot be null", HTTP_CODE);
        }
        // Capacity 1 because each branch puts only the single totalNum entry.
        Map<String, Object> resultMap = new HashMap<>(1);
        // "type-period": count the tests of that type and period
        if (resSpecName.contains("-")) {
            // Only the first two parts are used: "twamp-5" gives type "twamp" and period "5", and
            // "a-b-c" drops "c". "a-" leaves a single part and is rejected with code 500.
            String[] split = resSpecName.split("-");
            if (split.length < 2) {
                throw new ServiceException("Invalid input: resSpecName must be type-period", HTTP_CODE);
            }
            String resType = split[0];
            String period = split[1];
            // The mapper is fetched from the DAO on each call rather than held in a field.
            TestMapper dbMapper = myBatisDao.getMapper(TestMapper.class);
            int testCountByPeriod = dbMapper.getTestCountByPeriod(resType, period);
            resultMap.put("totalNum", testCountByPeriod);
            return JsonUtil.toJson(resultMap);
        }
        // filterMapper is parsed into a Map with String keys and Object values, as the pattern and
        // the class array describe.
        List<Map<String, Object>> results = CommonInvUtils.getGPInv(
                resSpecName, "uuid,aEndInterfaceID", (Map) JsonUtil.fromJson(filterMapper,
                        "{0}<{1},{2}>", new Class[]{Map.class, String.class, Object.class}));
        // A row that lacks the key also counts, because get returns null; for example, three rows
        // whose aEndInterfaceID is null, absent and set give a count of 2.
        int countSPE = results.stream().filter(result -> result.get("aEndInterfaceID") == null)
                .collect(Collectors.toList()).size();
        resultMap.put("totalNum", countSPE);
        return JsonUtil.toJson(resultMap);
    }
}
