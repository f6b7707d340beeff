/*
 * Walks a path of devices and, for each neighbouring pair, picks the link's type and builds a
 * LinkIndicator from the latest indicator values that IndicatorQueryUtils returns for a two-hour
 * window. IGP, HVPN and radio links get a single link uuid from one of the injected LinkFinder
 * beans and are queried once, with a retry at a shorter period. L2 links instead query the
 * from-device's out port and the to-device's in port one after the other. Each side's values are
 * then merged with values from a second resource type before the two sides are joined into one
 * result. The only instance state is the three finders, which are set by name-based injection.
 */
package com.syberel.app.topo.indicator;

import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.app.topo.relatedres.LinkFinder;
import com.syberel.app.topo.vo.EnumLinkType;
import com.syberel.sqmipranwebsite.model.Dev;
import com.syberel.sqmipranwebsite.model.Devs;
import com.syberel.sqmipranwebsite.model.Indicator;
import com.syberel.sqmipranwebsite.model.LinkIndicator;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkIndicatorFetcher
{
    /**
     * Both IGP ids are queried together under IGP_RES_TYPE; each id group below pairs with the
     * resource type named beside it.
     */
    private static final int IGP_INDICATOR_ID_1 = 10009;

    private static final int IGP_INDICATOR_ID_2 = 10010;

    private static final Logger LOGGER = LoggerFactory.getLogger(LinkIndicatorFetcher.class);

    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, the span of every query window ending at the requested
     * time.
     */
    private static final long TWOHOUR = 2 * 60 * 60 * 1000L;

    private static final int IGP_RES_TYPE = 2011;

    private static final int L2_INDICATOR_ID_1 = 10005;

    private static final int L2_INDICATOR_ID_2 = 10006;

    private static final int L2_RES_TYPE = 2020;

    private static final int FLOW_INDICATOR_ID_1 = 10020;

    private static final int FLOW_INDICATOR_ID_2 = 10023;

    private static final int FLOW_INDICATOR_ID_3 = 10033;

    private static final int PORT_RES_TYPE = 5005;

    /**
     * Period for every first query; FALLBACK_PERIOD is used only for the finder-based retry, which
     * the log calls 5-minute data.
     */
    private static final int DEFAULT_PERIOD = 900;

    private static final int FALLBACK_PERIOD = 300;

    private static final int RADIO_INDICATOR_ID_1 = 10080;

    private static final int RADIO_INDICATOR_ID_2 = 10081;

    private static final int RADIO_INDICATOR_ID_3 = 10029;

    private static final int RADIO_INDICATOR_ID_4 = 10101;

    private static final int RADIO_RES_TYPE = 6007;

    private static final int FLEX_PORT_RES_TYPE =5007;

    /**
     * Each finder turns a from/to device pair into link uuids and reports its resource type for
     * logging.
     */
    @Resource(name="radioLinkFinder")
    private LinkFinder radioLinkFinder;

    @Resource(name="igpLinkFinder")
    private LinkFinder igpLinkFinder;

    @Resource(name="l2LinkFinder")
    private LinkFinder l2LinkFinder;

    /**
     * Adjacent devices form candidate links, so three devices give the pairs (0,1) and (1,2). A
     * list with one device yields an empty result without any query.
     */
    public List<LinkIndicator> getLink(long time, Devs devs)
    {
        List<Dev> devList = devs.getDevs();
        if (CollectionUtils.isEmpty(devList))
        {
            // The empty list returned here is immutable, unlike the ArrayList returned otherwise.
            return Collections.<LinkIndicator> emptyList();
        }
        List<LinkIndicator> linkIndicators = new ArrayList<LinkIndicator>(devList.size());

        // The bound is size - 1 so that i + 1 always stays in range.
        for (int i = 0; i < devList.size() - 1; i++)
        {
            Dev fromDev = devList.get(i);
            Dev toDev = devList.get(i + 1);
            String linkType = getLinkType(fromDev, toDev);
            // Pairs with no type on either side are skipped and produce no entry.
            if (StringUtils.isEmpty(linkType))
            {
                continue;
            }
            LinkIndicator linkIndicator = null;
            // The type string must exactly match an EnumLinkType constant name; otherwise valueOf
            // throws IllegalArgumentException and the whole call fails.
            switch (EnumLinkType.valueOf(linkType))
            {
                case HVPNLINK:
                    linkIndicator = getLinkIndicator(new IndicatorQueryParams(fromDev,toDev, IGP_RES_TYPE,time), igpLinkFinder, Arrays.asList(IGP_INDICATOR_ID_1,
                        IGP_INDICATOR_ID_2));
                    // An HVPN link falls back to the L2 finder when the IGP path returns null,
                    // either because no uuid was found or because neither period returned data.
                    if (linkIndicator == null)
                    {
                        linkIndicator = getLinkIndicator(new IndicatorQueryParams(fromDev,toDev,L2_RES_TYPE,time), l2LinkFinder, Arrays.asList(L2_INDICATOR_ID_1,
                            L2_INDICATOR_ID_2));
                    }
                    break;
                case IGPLINK:
                    linkIndicator = getLinkIndicator(new IndicatorQueryParams(fromDev,toDev,IGP_RES_TYPE,time), igpLinkFinder, Arrays.asList(IGP_INDICATOR_ID_1,
                        IGP_INDICATOR_ID_2));
                    break;
                case RADIOLINK:
                    linkIndicator = getLinkIndicator(new IndicatorQueryParams(fromDev,toDev,RADIO_RES_TYPE,time), radioLinkFinder, Arrays.asList(RADIO_INDICATOR_ID_1,
                        RADIO_INDICATOR_ID_2,RADIO_INDICATOR_ID_3,RADIO_INDICATOR_ID_4));
                    break;
                // L2 links bypass the finders and query the two port ids directly.
                case L2LINK:
                    LOGGER.warn("fromDev is {},toDev is {}",JsonUtil.toJson(fromDev), JsonUtil.toJson(toDev));
                    linkIndicator = getLinkIndicator(time, fromDev, toDev);
                    LOGGER.warn("get link indicator is {}",JsonUtil.toJson(linkIndicator));
                    break;
                default:
                    break;
            }
            // Null results are dropped, so positions in the returned list need not match pair
            // indexes.
            if (linkIndicator != null)
            {
                linkIndicators.add(linkIndicator);
            }
        }
        return linkIndicators;
    }

    private String getLinkType(Dev fromDev, Dev toDev)
    {
        // The from-device's out type takes precedence; the to-device's in type is read only when
        // that is null or empty.
        String linkType = fromDev.getOutLinkType();
        if (StringUtils.isEmpty(linkType))
        {
            linkType = toDev.getInLinkType();
        }
        return linkType;
    }

    private LinkIndicator getLinkIndicator(long time, Dev fromDev, Dev toDev)
    {
        // The from side is the previous device's out port and the to side is the next device's in
        // port; each is wrapped in its own one-element list so both sides use the same query code.
        String inPortId = fromDev.getOutPortId();
        String outPortId = toDev.getInPortId();
        List<String> inPortIdList = new ArrayList<>();
        List<String> outPortIdList = new ArrayList<>();
        inPortIdList.add(inPortId);
        outPortIdList.add(outPortId);
        List<List<String>> lists = new ArrayList<>();
        lists.add(inPortIdList);
        lists.add(outPortIdList);
        List<LinkIndicator> linkIndicatorList = new ArrayList<>();
        // Order matters: element 0 must hold the from-port result and element 1 the to-port result
        // for the merge at the end.
        for(List<String> list:lists) {
            LinkIndicator linkIndicator1 = getLinkIndicatorByIds(list, new IndicatorQueryParams(fromDev,toDev,PORT_RES_TYPE,time), Arrays.asList(FLOW_INDICATOR_ID_1,
                    FLOW_INDICATOR_ID_2, FLOW_INDICATOR_ID_3)
            );
            LOGGER.warn("5005 linkIndicator is {}",JsonUtil.toJson(linkIndicator1));
            // For devices whose name contains "PTN69", the same port id is also queried under
            // resource type 1060 with the two L2 ids. For all others, the port id is first mapped
            // to FlexE parent ports and queried under FLEX_PORT_RES_TYPE.
            if (fromDev.getName().contains("PTN69")) {
                LinkIndicator linkIndicatorTmp = getLinkIndicatorByIds(list,
                        new IndicatorQueryParams(fromDev,toDev, 1060,time), Arrays.asList(L2_INDICATOR_ID_1,
                                L2_INDICATOR_ID_2));
                // The extra values are appended to the side that matches this port, or replace the
                // flow result when that is null.
                linkIndicator1 = getResultIndicator(list, fromDev, linkIndicator1, linkIndicatorTmp);
            } else {
                List<String> uuids = transformUuids(list);
                LinkIndicator linkIndicatorTmp = getLinkIndicatorByIds(uuids,
                    new IndicatorQueryParams(fromDev,toDev, FLEX_PORT_RES_TYPE,time), Arrays.asList(L2_INDICATOR_ID_2,10011));
                linkIndicator1 = getResultIndicator(list, fromDev, linkIndicator1, linkIndicatorTmp);
            }
            linkIndicatorList.add(linkIndicator1);
        }
        // Example: with ports A (from) and B (to), query 0 puts A's values into fromIndicators and
        // query 1 puts B's values into toIndicators. The result keeps query 0's object and takes
        // query 1's to-side list.
        LinkIndicator linkIndicator = linkIndicatorList.get(0);
        List<Indicator> toIndicators = linkIndicatorList.get(1).getToIndicators();
        linkIndicator.setToIndicators(toIndicators);
        return linkIndicator;
    }

    private LinkIndicator getLinkIndicator(IndicatorQueryParams indicatorQueryParams, LinkFinder finder, List<Integer> indicatorIds)
    {
        // Only the first uuid the finder returns is queried.
        List<String> ids = finder.getUuids(Arrays.asList(indicatorQueryParams.getFromDev(),indicatorQueryParams.getToDev()));
        if (CollectionUtils.isEmpty(ids))
        {
            LOGGER.error("can not find {} from:{},to:{}", finder.getResType(), JsonUtil.toJson(indicatorQueryParams.getFromDev()),
                JsonUtil.toJson(indicatorQueryParams.getToDev()));
            return null;
        }

        String id = ids.get(0);
        long endTime = indicatorQueryParams.getTime();
        // A time of 0 means the window ends now.
        if (indicatorQueryParams.getTime() == 0){
            endTime = System.currentTimeMillis();
        }
        // For example, an end of 10,000,000 ms gives a start of 2,800,000 ms.
        long startTime = endTime - TWOHOUR;
        IndicatorQueryUtils.QueryParam param = getQueryParam(indicatorQueryParams, indicatorIds, id, endTime, startTime);
        List<IndicatorQueryUtils.Rst> rst = IndicatorQueryUtils.queryByResInsId(param);
        if (CollectionUtils.isEmpty(rst))
        {
            LOGGER.error("hisotry data rst is empty,resType:{},id:{}, query 5min data again", indicatorQueryParams.getResType(), id);
            // The same parameter object is reused, so only the period changes between the two
            // attempts.
            param.setPeriod(FALLBACK_PERIOD);
            rst = IndicatorQueryUtils.queryByResInsId(param);
            if (CollectionUtils.isEmpty(rst))
            {
                LOGGER.error("can not find hisotry data ,resType:{},id:{}", indicatorQueryParams.getResType(), id);
                return null;
            }
        }

        // Only the last entry of the result list is read.
        IndicatorQueryUtils.Rst r = rst.get(rst.size() - 1);
        LinkIndicator linkIndicator = new LinkIndicator();
        linkIndicator.setFromDevId(indicatorQueryParams.getFromDev().getUuid());
        linkIndicator.setToDevId(indicatorQueryParams.getToDev().getUuid());
        List<Indicator> indicators = new ArrayList<>();
        // The list is attached before it is filled, so the additions below show up in the returned
        // object.
        linkIndicator.setIndicators(indicators);

        // Ids absent from the data are skipped, so fewer indicators than requested may come back;
        // values here are not rounded, unlike setIndicators.
        for (int i : indicatorIds)
        {
            Double v = r.getData().get(String.valueOf(i));
            if (v == null)
            {
                continue;
            }
            Indicator indicator = new Indicator();
            indicator.setResType(indicatorQueryParams.getResType());
            indicator.setIndicatorId(i);
            indicator.setValue(v);
            indicators.add(indicator);
        }

        return linkIndicator;
    }

    /**
     * The side is chosen by comparing the queried port with the from-device's out port. If that
     * out port is null, the base result is returned unchanged and indicatorTmp is discarded. A
     * null base is replaced by indicatorTmp as it is.
     */
    private LinkIndicator getResultIndicator(List<String> ids,Dev fromDev,LinkIndicator inditor,LinkIndicator indicatorTmp) {
        LinkIndicator linkIndicator = inditor;
        if(fromDev.getOutPortId()==null){
            return linkIndicator;
        }
        if(ids.get(0).equals(fromDev.getOutPortId())){
            if(linkIndicator==null){
                return indicatorTmp;
            }
            // Only the matching side of indicatorTmp is appended; its other side is ignored.
            if(indicatorTmp!=null && !indicatorTmp.getFromIndicators().isEmpty()) {
                for (Indicator indicator : indicatorTmp.getFromIndicators()) {
                    linkIndicator.getFromIndicators().add(indicator);
                }
            }
        }else{
            if(linkIndicator==null){
                return indicatorTmp;
            }
            if(indicatorTmp!=null&& !indicatorTmp.getToIndicators().isEmpty()) {
                for (Indicator indicator : indicatorTmp.getToIndicators()) {
                    linkIndicator.getToIndicators().add(indicator);
                }
            }
        }
        return linkIndicator;
    }
    /**
     * Unlike the finder path, this makes no retry at the fallback period. An empty query result
     * becomes a placeholder with value-less indicators, so callers get null only when ids is
     * empty.
     */
    private LinkIndicator getLinkIndicatorByIds(List<String> ids,IndicatorQueryParams indicatorQueryParams, List<Integer> indicatorIds)
    {
        if (CollectionUtils.isEmpty(ids))
        {
            LOGGER.error("can not find from:{},to:{}", JsonUtil.toJson(indicatorQueryParams.getFromDev()),
                JsonUtil.toJson(indicatorQueryParams.getToDev()));
            return null;
        }
        String id = ids.get(0);
        long endTime = indicatorQueryParams.getTime();
        if (indicatorQueryParams.getTime() == 0){
            endTime = System.currentTimeMillis();
        }
        long startTime = endTime - TWOHOUR;
        IndicatorQueryUtils.QueryParam param = getQueryParam(indicatorQueryParams, indicatorIds, id, endTime, startTime);
        LOGGER.warn("param is {}",JsonUtil.toJson(param));
        List<IndicatorQueryUtils.Rst> rst = IndicatorQueryUtils.queryByResInsId(param);
        if (CollectionUtils.isEmpty(rst))
        {
            LOGGER.error("can not find hisotry data ,resType:{},id:{}", indicatorQueryParams.getResType(), id);
            return setEmptyIndicators(indicatorQueryParams.getFromDev(), indicatorQueryParams.getToDev(), id,indicatorIds,indicatorQueryParams.getResType());
        }

        IndicatorQueryUtils.Rst r = rst.get(rst.size() - 1);
        if (MapUtils.isEmpty(r.getData()))
        {
            // Empty data is only logged; processing continues with the same entry.
            LOGGER.error("hisotry data is empty,resType:{},id:{}", indicatorQueryParams.getResType(), id);
        }
        LinkIndicator linkIndicator = new LinkIndicator();
        linkIndicator.setFromDevId(indicatorQueryParams.getFromDev().getUuid());
        linkIndicator.setToDevId(indicatorQueryParams.getToDev().getUuid());
        List<Indicator> indicators = new ArrayList<>();
        // For FlexE queries the id may be a parent port, so it is matched against the transformed
        // out-port list rather than compared directly.
        if (indicatorQueryParams.getResType() == FLEX_PORT_RES_TYPE) {
            List<String> ports = transformUuids(Collections.singletonList(indicatorQueryParams.getFromDev().getOutPortId()));
            if (ports.contains(id)) {
                linkIndicator.setFromIndicators(indicators);
            } else {
                linkIndicator.setToIndicators(indicators);
            }
        } else {
            if (id.equals(indicatorQueryParams.getFromDev().getOutPortId()))
            {
                linkIndicator.setFromIndicators(indicators);
            } else
            {
                linkIndicator.setToIndicators(indicators);
            }
        }
        // Filling happens after the list is attached to whichever side was chosen.
        setIndicators(indicatorQueryParams, indicatorIds, r, indicators);
        LOGGER.warn("get linkIndicator is {}",JsonUtil.toJson(linkIndicator));
        return linkIndicator;
    }

    private IndicatorQueryUtils.QueryParam getQueryParam(IndicatorQueryParams indicatorQueryParams,List<Integer> indicatorIds,String id,long endTime,long startTime) {
        IndicatorQueryUtils.QueryParam param = new IndicatorQueryUtils.QueryParam();
        param.setStartTime(startTime);
        param.setEndTime(endTime);
        // Every query starts at the default period; callers change it afterwards when they retry.
        param.setPeriod(DEFAULT_PERIOD);
        param.setResType(indicatorQueryParams.getResType());
        param.setIndicators(indicatorIds);

        // Exactly one uuid is queried per call.
        param.setUuids(Collections.<String> singletonList(id));
        return param;
    }

    private void setIndicators(IndicatorQueryParams indicatorQueryParams, List<Integer> indicatorIds, IndicatorQueryUtils.Rst r, List<Indicator> indicators) {
        // "#.00" rounds to two decimals using DecimalFormat's default half-even mode; for example,
        // 12.3456 is formatted as "12.35" and parsed back to 12.35.
        DecimalFormat df = new DecimalFormat("#.00");
        for (int i : indicatorIds)
        {
            Double v = r.getData().get(String.valueOf(i));
            if (v == null)
            {
                continue;
            }
            Indicator indicator = new Indicator();
            indicator.setResType(indicatorQueryParams.getResType());
            indicator.setIndicatorId(i);
            indicator.setValue(Double.parseDouble(df.format(v)));
            indicators.add(indicator);
        }
    }

    private LinkIndicator setEmptyIndicators(Dev fromDev,Dev toDev,String id,List<Integer> indicatorIds,int resType) {
        // With either port id missing, an empty LinkIndicator is returned, with no device ids and
        // no indicator lists set.
        if(fromDev.getOutPortId()==null||toDev.getInPortId()==null) {
            return new LinkIndicator();
        }
        LinkIndicator linkIndicator = new LinkIndicator();
        linkIndicator.setFromDevId(fromDev.getUuid());
        linkIndicator.setToDevId(toDev.getUuid());
        List<Indicator> indicators = new ArrayList<>();
        // Uses the same side rule as getLinkIndicatorByIds, so a placeholder lands where real data
        // would have gone.
        if (id.equals(fromDev.getOutPortId()) || (resType == FLEX_PORT_RES_TYPE
            && transformUuids(Collections.singletonList(fromDev.getOutPortId())).contains(id)))
        {
            linkIndicator.setFromIndicators(indicators);
        } else
        {
            linkIndicator.setToIndicators(indicators);
        }
        // Each requested id gets an indicator with its resource type and no value set, so callers
        // still see which indicators were asked for.
        for (int i : indicatorIds)
        {
            Indicator indicator = new Indicator();
            indicator.setResType(resType);
            indicator.setIndicatorId(i);
            indicators.add(indicator);
        }
        LOGGER.warn("get linkIndicator is {}",JsonUtil.toJson(linkIndicator));
        return linkIndicator;
    }

    // FlexE interfaces are replaced by their parent ports; other uuids are kept as they are
    private List<String> transformUuids(List<String> uuids)
    {
        // Looks the given uuids up in the FlexEthInterface inventory, asking for each record's
        // uuid and its comma-separated parent port list.
        String attrs = "uuid,parentPortIdList";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("uuid", uuids);
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("FlexEthInterface", attrs, qryParas);
        LOGGER.warn("get uuid is :{} data is :{}",JsonUtil.toJson(uuids),JsonUtil.toJson(data));
        List<String> rltUuid = new ArrayList<>();
        List<String> flexeUuid = new ArrayList<>();
        // Records with a blank parent list are ignored, so those uuids pass through unchanged
        // below.
        for (Map<String, Object> inv : data)
        {
            String parentPortIdList = MapUtils.getString(inv, "parentPortIdList");
            if (StringUtils.isNotBlank(parentPortIdList))
            {
                flexeUuid.add(MapUtils.getString(inv, "uuid"));
                rltUuid.addAll(Arrays.asList(parentPortIdList.split(",")));
            }
        }
        // Example: for inputs [X, P] where X has parents "P1,P2", the result is [P1, P2, P].
        // Parents come first, and duplicates are not removed.
        for (String uuid : uuids){
            if (!flexeUuid.contains(uuid)) {
                rltUuid.add(uuid);
            }
        }
        return rltUuid;
    }
}
