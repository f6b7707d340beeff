/*
 * Serves TWAMP test queries from the database through a TwampMapper fetched from the injected
 * MyBatisDao on each call. Each public method turns its arguments into query parameters, runs one
 * mapper query and returns either the raw list or a JSON string. Reflector export and the city
 * lookup filter by ordinals of EnumTargetDeviceType, so the stored device type codes must follow
 * that enum's declaration order. Export also pads every row with trailing columns chosen by device
 * type in listTransfer.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.TwampDaoResourceDelegate;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.ifit.util.JsonUtils;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 操作TwampTest业务的处理类
 *
 */
@Component
public class TwampDaoResourceDelegateImpl implements TwampDaoResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampDaoResourceDelegateImpl.class);

    @Autowired
    private MyBatisDao myBatisDao;

    @Override
    public List<String> existBigFlowTest(HttpContext httpContext, String srcDevIdsJson) throws ServiceException {
        // The JSON is read as a collection of source device ids into a Set, so a duplicated id is
        // passed to the query only once.
        Set<String> srcDevIds = JsonUtil.fromJson(srcDevIdsJson, Set.class);
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        return mapper.getDevNameFromBigFlowTest(srcDevIds);
    }

    @Override
    public String exportReflector(HttpContext httpContext, String targetDeviceType, String city)
            throws ServiceException {
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        // The device type must match an EnumTargetDeviceType constant name exactly, otherwise
        // valueOf throws IllegalArgumentException; the query is filtered by that constant's
        // ordinal and by the city.
        List<LinkedHashMap<String, Object>> mapList = mapper.getCrossReflector(
                EnumTargetDeviceType.valueOf(targetDeviceType).ordinal(), city);
        List<Object[]> result = new ArrayList<>(mapList.size());
        for (LinkedHashMap<String, Object> map : mapList) {
            // Each row arrives as a LinkedHashMap, so its values keep column order; copying them
            // into an array keeps that order in the exported rows.
            result.add(map.values().toArray(new Object[map.values().size()]));
        }
        return JsonUtil.toJson(listTransfer(result, targetDeviceType));
    }

    @Override
    public List<String> getReflectorCity(HttpContext contex) throws ServiceException {
        // Gathers the ordinals of every enum constant whose name ends in CROSS, so a new constant
        // with that suffix widens the lookup with no change here.
        List<Integer> targetDeviceTypes = new ArrayList<>(0);
        for (EnumTargetDeviceType type : EnumTargetDeviceType.values()) {
            if (type.name().endsWith("CROSS")) {
                targetDeviceTypes.add(type.ordinal());
            }
        }
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        List<String> result = mapper.getTargetNameFromCross(targetDeviceTypes);
        Set<String> cities = new HashSet<>(0);
        for (String entry : result) {
            // Each target name needs at least one underscore; the segment after the first one is
            // taken as the city, e.g. A_B_C gives B. The set drops repeats, so the returned list
            // has no fixed order.
            String[] city = entry.split("_");
            cities.add(city[1]);
        }
        List<String> cityList = new ArrayList<>(0);
        cityList.addAll(cities);
        return cityList;
    }

    @Override
    public String selectTwampTestById(HttpContext contex, int id) throws ServiceException {
        LOGGER.info("start selectTwampTestById id: {}", id);
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        return JsonUtils.toJson(mapper.selectTwampTestById(id));
    }

    /**
     * Appends a fixed tail to every row according to the device type. For example, a three-column
     * row for PTN79_CROSS becomes seven values with the last four null, and ATOMROUTER_CROSS
     * appends 0, 0 and null.
     */
    private List<Object[]> listTransfer(List<Object[]> list, String targetDeviceType) {
        List<Object[]> retList = new ArrayList<>(list.size());
        Map<String, List<Object>> map = new HashMap<>(0);
        map.put("ATOMROUTER_CROSS", Arrays.asList(0, 0, null));
        map.put("PTN79_CROSS", Arrays.asList(new Object[4]));
        map.put("L2PTN_CROSS", Arrays.asList(new Object[4]));
        map.put("L3PTN_TMPLS_CROSS", Arrays.asList(new Object[4]));
        map.put("L3PTN_TMPLS_MPLS_TP_CROSS", Arrays.asList(new Object[5]));
        map.put("NE_CROSS", Arrays.asList(new Object[2]));
        for (Object row : list) {
            Object[] rows = (Object[]) row;
            List<Object> tmpList = new ArrayList<>(rows.length);
            for (Object item : rows) {
                tmpList.add(item);
            }
            tmpList.addAll(map.get(targetDeviceType));
            retList.add(tmpList.toArray());
        }
        return retList;
    }

}
