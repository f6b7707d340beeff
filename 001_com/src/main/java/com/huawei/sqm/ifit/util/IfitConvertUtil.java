/*
 * Turns stored monitor records into the outward Srv6VpnMonitorInfo model, either one at a time or
 * as a list. The list form maps each element through the single form, so both give the same result
 * for each record.
 */
package com.huawei.sqm.ifit.util;

import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.syberel.sqmipranservice.model.Srv6VpnMonitorInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;

/**
 * 对象转换
 */
public final class IfitConvertUtil {

    private IfitConvertUtil() {}

    /**
     * db->对外对象
     *
     * @param srv6VpnMonitorInfoDb db对象
     * @return 对外对象
     */
    public static Srv6VpnMonitorInfo convert(Srv6VpnMonitorInfoDb srv6VpnMonitorInfoDb) {
        Srv6VpnMonitorInfo srv6VpnMonitorInfo = new Srv6VpnMonitorInfo();
        // Spring copies the properties whose names match first. The measure mode is set after the
        // copy, so the stored original mode, null included, decides the outward value.
        BeanUtils.copyProperties(srv6VpnMonitorInfoDb, srv6VpnMonitorInfo);
        srv6VpnMonitorInfo.setMeasureMode(srv6VpnMonitorInfoDb.getOriginMeasureMode());
        return srv6VpnMonitorInfo;
    }

    /**
     * db->对外对象
     *
     * @param srv6VpnMonitorInfoDbs db对象
     * @return 对外对象
     */
    public static List<Srv6VpnMonitorInfo> convert(List<Srv6VpnMonitorInfoDb> srv6VpnMonitorInfoDbs) {
        // An empty list gives an empty list. A null list throws a NullPointerException when
        // stream() is called on it.
        return srv6VpnMonitorInfoDbs.stream().map(IfitConvertUtil::convert).collect(Collectors.toList());
    }

}
