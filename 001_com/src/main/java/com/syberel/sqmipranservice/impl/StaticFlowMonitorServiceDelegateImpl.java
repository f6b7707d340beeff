/*
 * Creates static flow records and answers queries about flows, monitors and monitored interfaces.
 * Creation first checks the addresses and masks for the chosen IP family and, when they pass,
 * gives the flow a random UUID and stores it through StaticFlowBasicInfoDao. A creation that fails
 * the check comes back as a FAIL response rather than an exception. The three queries share one
 * pattern: fetch a count, fetch the item list only when the count is nonzero, and build a SUCCESS
 * response from both. A DataAccessException in any query becomes a FAIL response carrying the
 * exception message, and monitor queries are limited by the city name of the current user.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.syberel.ifit.config.dao.StaticFlowBasicInfoDao;
import com.syberel.ifit.config.dao.StaticFlowMonitorDao;
import com.syberel.ifit.config.dao.StaticFlowMonitorIfcDao;
import com.syberel.ifit.util.CommonUtil;
import com.syberel.sqmipranservice.delegate.StaticFlowMonitorServiceDelegate;
import com.syberel.sqmipranservice.model.QueryStaticFlowBasicInfoReq;
import com.syberel.sqmipranservice.model.QueryStaticFlowBasicInfoResp;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorIfcsReq;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorIfcsResp;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorReq;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorResp;
import com.syberel.sqmipranservice.model.StaticFlowBasicInfo;
import com.syberel.sqmipranservice.model.StaticFlowBasicInfoResp;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;

@Component
public class StaticFlowMonitorServiceDelegateImpl implements StaticFlowMonitorServiceDelegate {
    /**
     * Largest accepted prefix lengths: 32 bits for IPv4 and 128 for IPv6.
     */
    private static final int MAX_IPV4_MASK = 32;
    private static final int MAX_IPV6_MASK = 128;
    private static final Logger LOGGER = LoggerFactory.getLogger(StaticFlowMonitorServiceDelegateImpl.class);

    @Autowired
    private StaticFlowBasicInfoDao staticFlowBasicInfoDao;

    @Autowired
    private StaticFlowMonitorDao staticFlowMonitorDao;

    @Autowired
    private StaticFlowMonitorIfcDao staticFlowMonitorIfcDao;

    @Override
    public StaticFlowBasicInfoResp createStaticFlowBasicInfo(HttpContext context,
        StaticFlowBasicInfo staticFlowBasicInfo) throws ServiceException
    {
        StaticFlowBasicInfoResp staticFlowBasicInfoResp = new StaticFlowBasicInfoResp();
        // Invalid input is reported in the response with status FAIL and a fixed message; nothing
        // is written and no id is assigned.
        if (!isIpRight(staticFlowBasicInfo))
        {
            LOGGER.error("Create static flow basic info, ip params error. srcIp: {}, dstIp: {}, srcIpMask: {}, "
                    + "dstIpMask: {}", staticFlowBasicInfo.getSrcIp(), staticFlowBasicInfo.getDstIp(),
                staticFlowBasicInfo.getSrcIpMask(), staticFlowBasicInfo.getDstIpMask());
            staticFlowBasicInfoResp.setStatus(StaticFlowBasicInfoResp.StatusEnum.FAIL);
            staticFlowBasicInfoResp.setErrMsg("IP Params Error.");
            return staticFlowBasicInfoResp;
        }
        // The id is set on the caller's object before insertion, so after the call that object
        // carries the new flow id.
        staticFlowBasicInfo.setFlowId(UUID.randomUUID().toString());
        // The DAO takes a list, so the single record is wrapped in a one-element list.
        staticFlowBasicInfoDao.insertStaticFlowBasicInfos(Arrays.asList(staticFlowBasicInfo));
        // The response carries only the status; the generated flow id is not put into it.
        staticFlowBasicInfoResp.setStatus(StaticFlowBasicInfoResp.StatusEnum.SUCCESS);
        return staticFlowBasicInfoResp;
    }

    @Override
    public QueryStaticFlowBasicInfoResp queryStaticFlowBasicInfo(HttpContext context,
        QueryStaticFlowBasicInfoReq queryStaticFlowBasicInfoReq) throws ServiceException
    {
        QueryStaticFlowBasicInfoResp queryStaticFlowBasicInfoResp = new QueryStaticFlowBasicInfoResp();
        try
        {
            // The count runs first so that the list query is skipped when nothing matches;
            // totalNum in the response comes from this count, not from the size of the list.
            int staticFlowCount = staticFlowBasicInfoDao.queryStaticFlowBasicInfoCount(queryStaticFlowBasicInfoReq);
            if (staticFlowCount == 0)
            {
                queryStaticFlowBasicInfoResp = toQueryStaticBasicsResp(staticFlowCount, Collections.emptyList());
            }
            else
            {
                List<StaticFlowBasicInfo> staticFlowBasicInfoList
                    = staticFlowBasicInfoDao.queryStaticFlowBasicInfos(queryStaticFlowBasicInfoReq);
                queryStaticFlowBasicInfoResp = toQueryStaticBasicsResp(staticFlowCount, staticFlowBasicInfoList);
            }
        }
        catch (DataAccessException e)
        {
            // A database error is not rethrown; the fresh response created before the try gets
            // status FAIL and the exception text, with no total or items set.
            LOGGER.error("query static flow basicInfo failed, {}", e.getMessage());
            queryStaticFlowBasicInfoResp.setStatus(QueryStaticFlowBasicInfoResp.StatusEnum.FAIL);
            queryStaticFlowBasicInfoResp.setErrMsg(e.getMessage());
        }
        return queryStaticFlowBasicInfoResp;
    }

    @Override
    public QueryStaticFlowMonitorResp queryStaticFlowMonitors(HttpContext context,
        QueryStaticFlowMonitorReq queryStaticFlowMonitorReq) throws ServiceException
    {
        // The city name is read outside the try, so an error there is not turned into a FAIL
        // response; both the count query and the list query are filtered by it.
        String userCityName = CommonUtil.getUserCityName(context.getHttpServletRequest());
        QueryStaticFlowMonitorResp queryStaticFlowMonitorResp = new QueryStaticFlowMonitorResp();
        try
        {
            int count = staticFlowMonitorDao.queryStaticFlowMonitorCount(queryStaticFlowMonitorReq, userCityName);
            if (count == 0)
            {
                queryStaticFlowMonitorResp = toQueryStaticMonitorsResp(count, Collections.emptyList());
            }
            else
            {
                List<StaticFlowMonitorInfo> staticFlowMonitorInfos
                    = staticFlowMonitorDao.queryStaticFlowMonitorInfos(queryStaticFlowMonitorReq, userCityName);
                queryStaticFlowMonitorResp = toQueryStaticMonitorsResp(count, staticFlowMonitorInfos);
            }
        }
        catch (DataAccessException e)
        {
            LOGGER.error("query static flow basicInfo failed, {}", e.getMessage());
            queryStaticFlowMonitorResp.setStatus(QueryStaticFlowMonitorResp.StatusEnum.FAIL);
            queryStaticFlowMonitorResp.setErrMsg(e.getMessage());
        }
        return queryStaticFlowMonitorResp;
    }

    @Override
    public QueryStaticFlowMonitorIfcsResp queryStaticFlowMonitorIfcs(HttpContext context,
        QueryStaticFlowMonitorIfcsReq queryStaticFlowMonitorIfcsReq) throws ServiceException
    {
        QueryStaticFlowMonitorIfcsResp queryStaticFlowMonitorIfcsResp = new QueryStaticFlowMonitorIfcsResp();
        try
        {
            // Same count-then-list pattern as the other queries, driven only by the request, with
            // no city filter.
            int count = staticFlowMonitorIfcDao.queryStaticFlowMonitorIfcCount(queryStaticFlowMonitorIfcsReq);
            if (count == 0)
            {
                queryStaticFlowMonitorIfcsResp = toQueryStaticMonitorIfcsResp(count, Collections.emptyList());
            }
            else
            {
                List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcInfos
                    = staticFlowMonitorIfcDao.queryStaticFlowMonitorIfcInfos(queryStaticFlowMonitorIfcsReq);
                queryStaticFlowMonitorIfcsResp = toQueryStaticMonitorIfcsResp(count, staticFlowMonitorIfcInfos);
            }
        }
        catch (DataAccessException e)
        {
            LOGGER.error("query static flow basicInfo failed, {}", e.getMessage());
            queryStaticFlowMonitorIfcsResp.setStatus(QueryStaticFlowMonitorIfcsResp.StatusEnum.FAIL);
            queryStaticFlowMonitorIfcsResp.setErrMsg(e.getMessage());
        }
        return queryStaticFlowMonitorIfcsResp;
    }

    /**
     * Builds a SUCCESS response; the count is taken as given and is not checked against the list
     * size.
     */
    private QueryStaticFlowBasicInfoResp toQueryStaticBasicsResp(int count,
        List<StaticFlowBasicInfo> staticFlowBasicInfos)
    {
        QueryStaticFlowBasicInfoResp queryStaticFlowBasicInfoResp = new QueryStaticFlowBasicInfoResp();
        queryStaticFlowBasicInfoResp.setStatus(QueryStaticFlowBasicInfoResp.StatusEnum.SUCCESS);
        queryStaticFlowBasicInfoResp.setTotalNum(count);
        queryStaticFlowBasicInfoResp.setItems(staticFlowBasicInfos);
        return queryStaticFlowBasicInfoResp;
    }

    /**
     * Same as the basic-info builder, but for monitor records.
     */
    private QueryStaticFlowMonitorResp toQueryStaticMonitorsResp(int count,
        List<StaticFlowMonitorInfo> staticFlowMonitorInfos)
    {
        QueryStaticFlowMonitorResp queryStaticFlowMonitorResp = new QueryStaticFlowMonitorResp();
        queryStaticFlowMonitorResp.setStatus(QueryStaticFlowMonitorResp.StatusEnum.SUCCESS);
        queryStaticFlowMonitorResp.setTotalNum(count);
        queryStaticFlowMonitorResp.setItems(staticFlowMonitorInfos);
        return queryStaticFlowMonitorResp;
    }

    /**
     * Same as the basic-info builder, but for monitored interface records.
     */
    private QueryStaticFlowMonitorIfcsResp toQueryStaticMonitorIfcsResp(int count,
        List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcInfos)
    {
        QueryStaticFlowMonitorIfcsResp queryStaticFlowMonitorResp = new QueryStaticFlowMonitorIfcsResp();
        queryStaticFlowMonitorResp.setStatus(QueryStaticFlowMonitorIfcsResp.StatusEnum.SUCCESS);
        queryStaticFlowMonitorResp.setTotalNum(count);
        queryStaticFlowMonitorResp.setItems(staticFlowMonitorIfcInfos);
        return queryStaticFlowMonitorResp;
    }

    /**
     * Any family other than the exact string "IPV4", including null or lowercase "ipv4", is
     * validated as IPv6.
     */
    private boolean isIpRight(StaticFlowBasicInfo staticFlowBasicInfo)
    {
        if ("IPV4".equals(staticFlowBasicInfo.getIpAddrFamily()))
        {
            return isIpv4Right(staticFlowBasicInfo);
        }
        else
        {
            return isIpv6Right(staticFlowBasicInfo);
        }
    }

    private boolean isIpv4Right(StaticFlowBasicInfo staticFlowBasicInfo)
    {
        // Both addresses must pass the platform's IPv4 check before the masks are examined.
        if (!BaseCommonMgmtUtil.validateIpv4(staticFlowBasicInfo.getSrcIp())
            || !BaseCommonMgmtUtil.validateIpv4(staticFlowBasicInfo.getDstIp()))
        {
            return false;
        }
        // Masks are bounded only from above, so 0 passes; srcIpMask 24 with dstIpMask 33 fails
        // because 33 > 32.
        return staticFlowBasicInfo.getSrcIpMask() <= MAX_IPV4_MASK
            && staticFlowBasicInfo.getDstIpMask() <= MAX_IPV4_MASK;
    }

    private boolean isIpv6Right(StaticFlowBasicInfo staticFlowBasicInfo)
    {
        // Both addresses must pass the platform's IPv6 check before the masks are examined.
        if (!BaseCommonMgmtUtil.validateIpv6(staticFlowBasicInfo.getSrcIp()) || !BaseCommonMgmtUtil.validateIpv6(
            staticFlowBasicInfo.getDstIp()))
        {
            return false;
        }
        // The same upper-bound rule applies with 128: masks 64 and 128 pass, and 129 fails.
        return staticFlowBasicInfo.getSrcIpMask() <= MAX_IPV6_MASK
            && staticFlowBasicInfo.getDstIpMask() <= MAX_IPV6_MASK;
    }

}
