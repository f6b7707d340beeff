/*
 * Finds the devices along the tunnels that carry an L3VPN service between a source and a target
 * device, and posts each device it finds to the shared message container. calc first resolves both
 * endpoint interfaces and the VPN uuid from the inventory, then asks the VPN fulfilment service
 * for the tunnel list. It maps the tunnel ids of the first path element to TrailUsesLTP target
 * instances and converts each target to a long id. It then fetches that tunnel's path at the
 * requested time and looks up a device for every hop. Lookup failures become empty results, null
 * or skipped tunnels, so calc reports them as false instead of throwing.
 */
package com.syberel.app.topo.path;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.app.topo.vo.QueryUuid;
import com.syberel.app.topo.vo.TunnelHop;
import com.syberel.app.topo.vo.TunnelIdList;
import com.syberel.app.topo.vo.TunnelPath;
import com.syberel.app.topo.vo.TunnelPathInfo;
import com.syberel.app.topo.vo.U2000L3VpnResponse;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * IPRAN跨域L3VPN计算
 *
 */
@Component
public class IPRANL3VpnPathCalculator extends PathCalculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(IPRANL3VpnPathCalculator.class);

    /**
     * Returns true when at least one tunnel yields at least one device. Devices found are pushed
     * to MsgContainer as a side effect, so a partly successful run still emits messages. Only the
     * tunnel ids of pathList element 0 are used; the other path elements are only logged.
     */
    @Override
    protected boolean calc(PathParamVo vo) {
        // 调用vpnrfsservice 服务的查询服务
        U2000L3VpnResponse ids = getU2000L3VpnResponse(vo);
        // Every failure path in getU2000L3VpnResponse returns a fresh response with no pathList,
        // so it lands here. A null from JSON parsing lands here as well.
        if (ids == null || ids.getPathList() == null || ids.getPathList().isEmpty()) {
            LOGGER.error("result from vpnrfsservice is null or size is 0");
            return false;
        }

        // buildLog reads element 0 of pathList, so it has to run after the emptiness check above.
        String logInfo = buildLog(ids);
        // 日志打印
        LOGGER.error("result info from vpnrfsservice is {}", logInfo);
        // Once set, this flag is never reset. However, a ServiceException from any later tunnel
        // goes to the catch below and makes the whole call return false.
        boolean isSuccessfull = false;

        try {
            List<Map<Object, Object>> trailUsesLTPRelations = getTrailUsesLTPRelations(
                    ids.getPathList().get(0).getTunnelIds());

            LOGGER.error("result from trailUsesLTPRelations is {}", JsonUtil.toJson(trailUsesLTPRelations));

            for (Map<Object, Object> relation : trailUsesLTPRelations) {
                // Relation maps come from parsed JSON, so the target id is read as a String cast.
                String tunnelId = (String) relation.get("target_Instance_Id");
                LOGGER.error("L3vpnTnlId is {}", tunnelId);

                // 封装请求包
                HashMap<String, Object> paramPath = new HashMap<>();
                Long queryTime = vo.getTime();
                LOGGER.error("queryTime is {}", queryTime);

                // needStandby=false is sent twice: in this body and again in the query string
                // below.
                paramPath.put("needStandby", false);
                // 调用网元的路径接口。
                Map<String, String> resultTunnelId = queryLongIds(tunnelId);
                // A null map means the long-id lookup failed outright, and this tunnel is skipped
                // so the remaining ones are still tried.
                if (resultTunnelId == null) {
                    LOGGER.error("long id query returned no result for tunnel {}", tunnelId);
                    continue;
                }
                String tunnelIdTmp = resultTunnelId.get(tunnelId);
                // For example, long id L and time 1700 give
                // ".../tunnelpath?tunnelId=L&time=1700&needStandby=false".
                String url = new StringBuilder().append("/rest/anlyidn5gservice/v1/tunnelpath?tunnelId=").append(tunnelIdTmp)
                        .append("&time=").append(queryTime).append("&needStandby=").append(false).toString();

                LOGGER.warn("anlyidn5gservice url is {} ", url);

                TunnelPathInfo tunnelPathInfo = RestSender.post(url, paramPath, TunnelPathInfo.class);

                LOGGER.warn("tunnelPathInfo is {}", JsonUtil.toJson(tunnelPathInfo));
                // A null response becomes an empty list, and isGetDevsSuccess then returns false
                // for this tunnel.
                List<TunnelPath> tunnelPaths = Objects.isNull(tunnelPathInfo) ? new ArrayList<>() : tunnelPathInfo.getTunnelPaths();
                LOGGER.warn("tunnelPaths is {}", JsonUtil.toJson(tunnelPaths));
                // 解析出所有的dev
                if (isGetDevsSuccess(tunnelPaths)) {
                    isSuccessfull = true;
                }
            }
            return isSuccessfull;
        } catch (ServiceException e) {
            LOGGER.error("query tunnelPath failed", e);
            return false;
        }

    }

    /**
     * Builds the tunnel-list request from three inventory lookups: the ingress interface, the
     * egress interface and the VPN uuid. If any id is blank or the post fails, it returns an empty
     * response instead of null.
     */
    private U2000L3VpnResponse getU2000L3VpnResponse(PathParamVo vo) {

        // 查询两个网元的接口
        String srcIfcId = queryIfcId(vo.getSrcDevId(), vo.getSourceAddress());
        // The source side is matched by getSourceAddress and the target side by getTargetDevIp.
        String dstIfcId = queryIfcId(vo.getTargetDevId(), vo.getTargetDevIp());

        if (StringUtil.isBlank(srcIfcId) || StringUtil.isBlank(dstIfcId)) {
            LOGGER.warn("srcIfcId or dstIfcId is blank");
            return new U2000L3VpnResponse();
        }

        // 查询 l3vpn 的uuid
        String l3VPNId = queryVrfUUID(vo.getL3VpnServiceID());

        if (StringUtil.isBlank(l3VPNId) || StringUtil.isBlank(dstIfcId)) {
            LOGGER.warn("l3VPN uuid" + "is blank");
            return new U2000L3VpnResponse();
        }

        // vpnId, ingressLtpId and egressLtpId are the body keys the fulfilment endpoint receives.
        Map<String, Object> param = new HashMap<>();
        param.put("vpnId", l3VPNId);
        param.put("ingressLtpId", srcIfcId);
        param.put("egressLtpId", dstIfcId);
        String result = "";

        try {
            result = RestSender.postParamWithBody("/rest/vpnrfsfulfillmentservice/v1/rfsservice/l3vpn/queryL3vpnTnlList/", param, String.class);
        } catch (ServiceException e) {
            LOGGER.error("post to vpnrfsfulfillmentservice failed.", e);
            return new U2000L3VpnResponse();
        }

        // Parses the raw JSON string here rather than in RestSender, so a parse result of null is
        // possible and is checked by calc.
        return JsonUtil.fromJson(result, U2000L3VpnResponse.class);

    }

    // pathList TunnelTrailInfoList
    private String buildLog(U2000L3VpnResponse result) {
        String pathListSize = String.valueOf(result.getPathList().size());
        TunnelIdList pathFirstEle = result.getPathList().get(0);
        String logInfo = String.format(Locale.ROOT, "PathList size is %s. The first element is %s.", pathListSize,
                pathFirstEle);
        if (result.getTunnelTrailInfoList() == null || result.getTunnelTrailInfoList().isEmpty()) {
            return logInfo;
        }
        logInfo += String.format("TunnelTrailInfoList size is %s. The first element is %s.",
                String.valueOf(result.getTunnelTrailInfoList().size()), result.getTunnelTrailInfoList().get(0));
        return logInfo;
    }

    /**
     * Sends the ids as the "uuids" query parameter and builds a uuid-to-longid map from the reply.
     * It returns null on a non-2xx status, an empty body, a ServiceException or a parse error. If
     * the reply parses to null, it returns an empty map.
     */
    private Map<String, String> queryLongIds(String ids) {
        Map<String, String> resultMap = new HashMap<>();
        String url = "/rest/utrafficinvidgenservice/v3/ids";
        RestfulParametes restParameters = new RestfulParametes();
        restParameters.put("uuids", ids);
        RestfulResponse rsp;
        try {
            LOGGER.warn("Start to send long id request with url:{}", url);
            rsp = RestfulProxy.get(url, restParameters);
            // Integer division groups statuses by class: 204 / 100 = 2 passes, while 404 / 100 = 4
            // fails.
            if (rsp == null || rsp.getStatus() / 100 != 2 || StringUtils.isEmpty(rsp.getResponseContent())) {
                if (rsp != null) {
                    LOGGER.error("Long id query Failed! Response status : {},content is {}", rsp.getStatus(),
                            rsp.getResponseContent());
                }
                // This exception is caught by the method's own catch below, so callers see null,
                // not an exception.
                throw new ServiceException("Long id query failed!");
            }

            LOGGER.warn("Long id query success! Content is {}", rsp.getResponseContent());
            // The body is parsed with the client SDK's Jackson mapper, so a malformed body raises
            // IOException.
            final QueryUuid uuids = com.huawei.bsp.roa.util.clientsdk.JsonUtil.getMapper()
                    .readValue(rsp.getResponseContent(), QueryUuid.class);
            if (uuids != null) {
                for (QueryUuid uuid : uuids.getIds()) {
                    resultMap.put(uuid.getUuid(), uuid.getLongid());
                }
            }

        } catch (ServiceException e) {
            LOGGER.error("send long id request ex.", e);
            return null;

        } catch (IOException e) {
            LOGGER.error("Response parse failed!");
            return null;
        }

        return resultMap;
    }

    /**
     * Queries IPInterface inventory rows matching both the IP address and the device id. It
     * returns the commonuuid of the first row, or null when no row matches; extra matches are
     * ignored.
     */
    private String queryIfcId(String devId, String ipAddress) {
        Map<String, Object> qryParas = new HashMap<>();

        LOGGER.warn("getIPInterface ip is :{} devid is :{}", ipAddress, devId);
        qryParas.put("ipAddress", Collections.singletonList(ipAddress));
        qryParas.put("devID", Collections.singletonList(devId));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface",
                "res_ins_id,uuid,commonuuid", qryParas);
        LOGGER.warn("getIPInterface ip is :{} data is :{}", ipAddress, JsonUtil.toJson(data));

        if (!CollectionUtils.isEmpty(data)) {
            final String result = (String) data.get(0).get("commonuuid");
            LOGGER.warn("get interfaceid from gpinv {}", result);
            return result;
        }

        LOGGER.warn("can not find interface dsrcResID");
        return null;
    }

    /**
     * Looks up a device for every hop from its in and out port ids and posts each one found as
     * JSON with message type 0. A device reached by several hops is posted once per hop. Returns
     * true if any hop resolved.
     */
    private boolean isGetDevsSuccess(List<TunnelPath> tunnelPaths) {
        boolean isSuccessful = false;
        for (TunnelPath tunnelPath : tunnelPaths) {
            for (TunnelHop tunnelHop : tunnelPath.getTunnelhops()) {
                Dev dev = TopoUtils.findDevByIfId(tunnelHop.getInPortId(), tunnelHop.getOutPortId());
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("get dev is {}", JsonUtil.toJson(dev));
                }
                if (dev != null) {
                    isSuccessful = true;
                    MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
                }
            }
        }
        return isSuccessful;
    }

    /**
     * Resolves the L3VPNService inventory row whose uuid equals the given service id and returns
     * its commonuuid. It returns null when no row is found.
     */
    private String queryVrfUUID(String l3VpnServiceID) {
        String attrs = "res_ins_id,commonuuid";
        Map<String, Object> qryParas = new HashMap<>();

        LOGGER.error("for start query :vrf l3VpnServiceID:{}", l3VpnServiceID);
        qryParas.put("uuid", Collections.singletonList(l3VpnServiceID));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("L3VPNService", attrs, qryParas);
        LOGGER.warn("L3VPNService l3VpnServiceID is :{} data is :{}", l3VpnServiceID, JsonUtil.toJson(data));
        if (CollectionUtil.isEmpty(data)) {
            LOGGER.warn("can not find uuid");
            return null;
        }
        return (String) data.get(0).get("commonuuid");
    }

    /**
     * One page of a relation query. When isTruncated is true, marker is the paging cursor for the
     * next request, and objList holds this page's relation maps.
     */
    private static class InvRsp {
        private boolean isTruncated;
        private String marker;
        private List<Map<Object, Object>> objList;

        public InvRsp() {
        }

        public boolean isTruncated() {
            return this.isTruncated;
        }

        public String getMarker() {
            return this.marker;
        }

        public List<Map<Object, Object>> getObjList() {
            return this.objList;
        }

        public void setTruncated(boolean isTruncated) {
            this.isTruncated = isTruncated;
        }

        public void setMarker(String marker) {
            this.marker = marker;
        }

        public void setObjList(List<Map<Object, Object>> objList) {
            this.objList = objList;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof InvRsp)) {
                return false;
            } else {
                InvRsp other = (InvRsp) o;
                // canEqual makes equality fail when the other object is a subclass that overrides
                // it, which keeps equals symmetric.
                if (!other.canEqual(this)) {
                    return false;
                } else if (this.isTruncated() != other.isTruncated()) {
                    return false;
                } else {
                    Object this$marker = this.getMarker();
                    Object other$marker = other.getMarker();
                    if (this$marker == null) {
                        if (other$marker != null) {
                            return false;
                        }
                    } else if (!this$marker.equals(other$marker)) {
                        return false;
                    }

                    Object this$objList = this.getObjList();
                    Object other$objList = other.getObjList();
                    if (this$objList == null) {
                        if (other$objList != null) {
                            return false;
                        }
                    } else if (!this$objList.equals(other$objList)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        protected boolean canEqual(Object other) {
            return other instanceof InvRsp;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            // Booleans hash to 79 or 97 and nulls to 43, with 59 as the multiplier. With false and
            // two nulls: (1*59+97)=156, 156*59+43=9247, 9247*59+43=545616.
            result = result * 59 + (this.isTruncated() ? 79 : 97);
            Object $marker = this.getMarker();
            result = result * 59 + ($marker == null ? 43 : $marker.hashCode());
            Object $objList = this.getObjList();
            result = result * 59 + ($objList == null ? 43 : $objList.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "IPRANL3VpnPathCalculator.InvRsp(isTruncated=" + this.isTruncated() + ", marker=" + this.getMarker() + ", objList=" + this.getObjList() + ")";
        }
    }

    /**
     * Queries the TrailUsesLTP relations whose source is one of the given trail ids and returns
     * only the source and target ids. The ids are sent in batches of 100, and each batch is
     * followed through all its pages. A null or empty input returns an empty list without any
     * request.
     */
    private static List<Map<Object, Object>> getTrailUsesLTPRelations(List<String> tunnelTrailIds)
            throws ServiceException {

        if (CollectionUtils.isEmpty(tunnelTrailIds)) {
            return Collections.emptyList();
        }

        List<Map<Object, Object>> subnetsRelations = new ArrayList<>(tunnelTrailIds.size());
        // For 250 ids the batches are [0,100), [100,200) and [200,250).
        for (int i = 0; i < tunnelTrailIds.size(); i += 100) {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("content-selector", JsonUtil.toJson(new String[]{ "source_Instance_Id", "target_Instance_Id" }));

            Map<String, Object> neIdFilter = new HashMap<>();
            neIdFilter.put("name", "source_Instance_Id");
            neIdFilter.put("operator", "in");
            neIdFilter.put("caseSensitive", true);
            neIdFilter.put("value", tunnelTrailIds.subList(i, Math.min(tunnelTrailIds.size(), i+100)));

            Map<String, Object> filter = new HashMap<>();
            filter.put("logOp", "and");
            filter.put("simple", Collections.singletonList(neIdFilter));

            Map<String, Object> condition = new HashMap<>();
            condition.put("filter", filter);
            restfulParametes.put("condition", JsonUtil.toJson(condition));

            // A new InvRsp has isTruncated false, so the first request of each batch sends no
            // marker.
            InvRsp invRsp = new InvRsp();
            RestfulResponse rsp;
            // 分页查询，结果被截断时带上marker继续取下一页
            do {
                if (invRsp.isTruncated()) {
                    // The marker overwrites the previous page's value on the same parameters,
                    // which are reused for every page of the batch.
                    restfulParametes.put("marker", invRsp.getMarker());
                }
                rsp = new RestAdapter(RestfulFactory.getRestInstance()).get("/rest/resource/v3/instances/relations/"
                                + "TrailUsesLTP", restfulParametes);
                // A non-2xx status ends paging for this batch only. Relations already collected
                // are kept, and the next batch still runs.
                if (rsp.getStatus() / 100 != 2) {
                    LOGGER.error("/rest/resource/v3/instances/relations/TrailUsesLTP ,invRsp is empty: {}",
                            rsp.getStatus());
                    break;
                } else {
                    LOGGER.info("/rest/resource/v3/instances/relations/TrailUsesLTP" + " :invRsp : {}",
                            rsp.getResponseContent());
                    invRsp = JsonUtil.fromJson(rsp.getResponseContent(), InvRsp.class);
                    if (invRsp.getObjList().isEmpty()) {
                        LOGGER.warn("/rest/resource/v3/instances/relations/TrailUsesLTP" + " :invRsp.getObjList() is empty ");
                    }
                    // Pages are appended in the order received, so relations from earlier batches
                    // and pages come first.
                    subnetsRelations.addAll(invRsp.getObjList());
                }
            } while (rsp.getStatus() / 100 == 2 && invRsp.isTruncated());
        }

        return subnetsRelations;
    }

}
