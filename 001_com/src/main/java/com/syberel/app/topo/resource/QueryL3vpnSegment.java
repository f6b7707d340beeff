/*
 * Finds the two-segment static routes an L3VPN uses between a source address and a target device
 * address, and groups them by their end nodes. The public queryL3vpnSegment looks up the VPN's
 * dsrcResID and both interfaces' masks in inventory, converts the dsrcResID to a service UUID
 * through an EMS post, turns each address into its IPv4 network address with prefix length, and
 * posts these to a RESTCONF static-route-path query. sortSegment then joins each segment that
 * starts at a source node with each segment that ends at a destination node and begins where the
 * first one's next hop is. A missing FDN, mask, UUID or segment path list ends the flow early with
 * an empty map. Only static constants and the logger are shared between calls.
 */
package com.syberel.app.topo.resource;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.app.network.IpInfo;
import com.huawei.sqm.platform.ems.U2KInfoUtil;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.SqmSSLUtil;
import com.huawei.sqm.util.U2kInvUtils;
import com.syberel.app.topo.vo.ConvertUUIDReq;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.app.topo.vo.QueryStaticRoutePath;
import com.syberel.app.topo.vo.QueryStaticRoutePathByIpInput;
import com.syberel.app.topo.vo.QueryStaticRoutePathByIpOutput;
import com.syberel.app.topo.vo.QueryStaticRoutePathByIpOutputBodyDestnationNodes;
import com.syberel.app.topo.vo.QueryStaticRoutePathByIpOutputBodySegmentPaths;
import com.syberel.app.topo.vo.QueryStaticRoutePathByIpOutputBodySourceNodes;
import com.syberel.app.topo.vo.QueryStaticRoutingPathByIpReq;
import com.syberel.app.topo.vo.QueryStaticRoutingPathByIpRsp;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.ems.adapter.connector.EmsConnectService;
import com.utraffic.cbb.ems.adapter.model.EmsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * description  查询l3vpn segment信息
 */
@Service
public class QueryL3vpnSegment {
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryL3vpnSegment.class);
    /**
     * Relative path of the EMS operation that turns a dsrcResID into a service UUID; getService
     * posts to it through EmsConnectService.
     */
    private static final String CONVERT_L3VPN_UUID_URL =
            "/unisight/static-l3vpn/convertuuid";
    /**
     * RESTCONF operation that RestSender posts to with the network addresses, prefix lengths and
     * L3VPN UUID.
     */
    private static final String QUERY_L3VPNSEGMENT_URL =
        "/restconf/operations/huawei-nce-staticroutediffusion:query-static-route-path-by-ip";
    /**
     * Upper bound of an IPv4 prefix length; getNetMask returns null above it.
     */
    private static final int MAX_PREFIX_LENGTH = 32;
    private static final int BITS_PER_OCTET = 8;
    private static final int BINARY_RADIX = 2;
    private static final int IP_OCTET_COUNT = 4;
    private static final int MAX_OCTET_VALUE = 255;
    private static final int LAST_OCTET_INDEX = 3;
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Regex for a literal dot, because String.split takes a regex and a bare dot would match every
     * character.
     */
    private static String regStr = "\\.";
    /**
     *  查询l3vpn的segment
     * @param vo
     * @return
     */
    public Map<String, List<QueryStaticRoutePath>> queryL3vpnSegment(PathParamVo vo) {
        // This map is returned unchanged on every early exit below, so those paths yield an empty,
        // mutable HashMap.
        Map<String, List<QueryStaticRoutePath>> segmentList = new HashMap<>();
        LOGGER.warn("queryL3vpnSegment vo is {}", JsonUtil.toJson(vo));
        // Looks up the VPN's dsrcResID by its uuid, then each endpoint's mask by address plus
        // device id.
        String l3vpnDsrcResid = getL3VPNFDN(vo.getL3vpnResid());
        String sourceMask = getIPMask(vo.getSourceAddress(), vo.getSrcDevId());
        String targetMask = getIPMask(vo.getTargetDevIp(), vo.getTargetDevId());
        // A missing value stops the flow here, before the EMS and RESTCONF calls are made.
        if (l3vpnDsrcResid == null || sourceMask == null || targetMask == null) {
            LOGGER.error("l3vpnDsrcResid  or sourceMask or targetMask is null.");
            return segmentList;
        }

        // An empty string means the EMS conversion had no input, no response or an empty response.
        String l3vpnUUID = queryL3vpnServiceuuid(l3vpnDsrcResid);
        if (l3vpnUUID.isEmpty()) {
            LOGGER.error("L3vpnUUID is empty!");
            return segmentList;
        }

        // getIPMask yields either a counted prefix length or the raw stored value, and either one
        // must be a decimal number to parse here.
        int sourceMaskInt = Integer.parseInt(sourceMask);
        int targetMaskInt = Integer.parseInt(targetMask);

        QueryStaticRoutingPathByIpReq req = new QueryStaticRoutingPathByIpReq();
        String sourceMaskIp = getNetMask(sourceMaskInt);
        String targetMaskIp = getNetMask(targetMaskInt);

        String sourceAddress = getNetworkAddr(vo.getSourceAddress(), sourceMaskIp);
        String targetAddress = getNetworkAddr(vo.getTargetDevIp(), targetMaskIp);

        // The request carries the network address with the prefix length, not the dotted mask, and
        // each address is tagged as IPv4.
        IpInfo srcIpinfo = new IpInfo(sourceAddress, sourceMaskInt, IpInfo.IptypeEnum.IPV4.getValue());
        IpInfo targetIpinfo = new IpInfo(targetAddress, targetMaskInt, IpInfo.IptypeEnum.IPV4.getValue());

        req.setStartIp(srcIpinfo);
        req.setDestnationIp(targetIpinfo);
        req.setL3vpnId(l3vpnUUID);
        LOGGER.warn("query L3vpn segment params is {}", JsonUtil.toJson(req));

        // Overload resolution picks the private REST variant because the argument is the request
        // object.
        QueryStaticRoutingPathByIpRsp rsp = queryL3vpnSegment(req);
        LOGGER.info("QueryStaticRoutingPathByIpRsp is {}", JsonUtil.toJson(rsp));
        // When the post fails or returns no output, the private call gives back a fresh response
        // object rather than null.
        if (rsp.getSegmentPaths().size() == 0) {
            LOGGER.error("query L3vpn segment error, response is empty");
            return segmentList;
        }
        // Replaces the empty map with the grouped segment pairs, keyed by start node and final
        // next hop.
        segmentList = sortSegment(rsp);
        LOGGER.info("segmentList is {}", JsonUtil.toJson(segmentList));
        return segmentList;
    }

    /**
     * description 调用查询segment接口
     * @param req
     * @return
     */
    private QueryStaticRoutingPathByIpRsp queryL3vpnSegment(QueryStaticRoutingPathByIpReq req) {
        // Default objects, so that a failed post still reaches the output check below.
        QueryStaticRoutePathByIpOutput rspBody = new QueryStaticRoutePathByIpOutput();
        QueryStaticRoutePathByIpInput reqBody = new QueryStaticRoutePathByIpInput();
        // The RESTCONF operation takes the request wrapped in an input element.
        reqBody.setInput(req);
        try {
            rspBody = RestSender.postParamWithBody(QUERY_L3VPNSEGMENT_URL, reqBody, QueryStaticRoutePathByIpOutput.class);
            LOGGER.warn("query L3vpn segment response is {}", JsonUtil.toJson(rspBody));
        } catch (ServiceException e) {
            // ServiceException is only logged; the method then falls through and returns an empty
            // response.
            LOGGER.error("query L3VPN segment exception ", e);
        }
        // Unwraps the output element; a missing output yields a fresh empty response instead of
        // null.
        if (rspBody.getOutput()!= null) {
            return rspBody.getOutput();
        }
        return new QueryStaticRoutingPathByIpRsp();
    }

    /**
     * description 格式化IP MASK
     * @param maskStr
     * @return
     */
    private String maskStr2InetMask(String maskStr) {
        int inetmask = 0;
        int count = 0;
        String[] ipSegment = maskStr.split(regStr);
        for (String s : ipSegment) {
            // toBinary yields digits least significant first and nothing for 0, so a 0 octet adds
            // no bits; the reversal does not change the count.
            StringBuffer sb = toBinary(Integer.parseInt(s));
            String str = sb.reverse().toString();
            count = 0;
            // Each pass drops the text up to and including the next '1', so count ends as the
            // number of ones in the octet.
            while (-1 != str.indexOf('1')) {
                str = str.substring(str.indexOf('1') + 1);
                count++;
            }
            inetmask += count;
        }
        return String.valueOf(inetmask);
    }

    /**
     * description 将掩码长度转换为点分十进制掩码
     * @param inetMask
     * @return
     */
    private String getNetMask(int inetMask) {
        // Only the upper bound is checked; lengths above 32 give null.
        if (inetMask > MAX_PREFIX_LENGTH) {
            return null;
        }
        // num1 is the number of full 255 octets and num2 the number of bits set in the next octet.
        int num1 = inetMask / BITS_PER_OCTET;
        int num2 = inetMask % BITS_PER_OCTET;
        int[] array = new int[IP_OCTET_COUNT];
        for (int i = 0; i < num1; i++) {
            array[i] = MAX_OCTET_VALUE;
        }
        for (int i = num1; i < IP_OCTET_COUNT; i++) {
            array[i] = 0;
        }
        // Adds 2^(8-num2) while num2 counts down to 1, which fills the high bits of the partial
        // octet; e.g. 20 gives num1 2 and num2 4, so 16+32+64+128 = 240 and the mask is
        // 255.255.240.0. When num2 is 0, as for 32, array[num1] is never indexed.
        for (int i = 0; i < num2; num2--) {
            array[num1] = (int)(array[num1] + Math.pow(BINARY_RADIX, BITS_PER_OCTET - num2));
        }
        return array[0] + "." + array[1] + "." + array[2] + "." + array[LAST_OCTET_INDEX];
    }

    /**
     * description  获取网络ip
     * @param ipinfo
     * @param netMask
     * @return
     */
    private String getNetworkAddr(String ipinfo, String netMask) {
        // Returns null unless the address has exactly four dotted parts and the mask is not the
        // empty string.
        if (IP_OCTET_COUNT != ipinfo.split(regStr).length || "".equals(netMask)) {
            return null;
        }
        int[] ipArray = new int[IP_OCTET_COUNT];
        int[] netMaskArray = new int[IP_OCTET_COUNT];

        for (int i = 0; i < IP_OCTET_COUNT; i++) {
            try {
                ipArray[i] = Integer.parseInt(ipinfo.split(regStr)[i]);
            } catch (java.lang.NumberFormatException e) {
                // A part that fails to parse is retried after removing newline characters from the
                // whole address.
                String ip = ipinfo.replaceAll("\n", "");
                ipArray[i] = Integer.parseInt(ip.split(regStr)[i]);
            }
            netMaskArray[i] = Integer.parseInt(netMask.split(regStr)[i]);
            // Any octet of the address or mask outside 0..255 makes the method return null.
            if (ipArray[i] > MAX_OCTET_VALUE || ipArray[i] < 0 || netMaskArray[i] > MAX_OCTET_VALUE || netMaskArray[i] < 0) {
                return null;
            }
            // A bitwise AND of each octet with its mask octet gives the network address, e.g. 77 &
            // 0 = 0 and 192 & 255 = 192.
            ipArray[i] = ipArray[i] & netMaskArray[i];
        }

        // Rebuilds the dotted form: the first three octets each followed by a dot, then the last
        // one.
        StringBuffer networkAddrBuffer = new StringBuffer();
        for (int i = 0; i < LAST_OCTET_INDEX; i++) {
            networkAddrBuffer.append(ipArray[i]).append('.');
        }
        networkAddrBuffer.append(ipArray[LAST_OCTET_INDEX]);

        return networkAddrBuffer.toString();
    }

    /**
     * description  对查询接口返回segment进行排序
     * @param rsp
     * @return
     */
    private Map<String, List<QueryStaticRoutePath>> sortSegment(QueryStaticRoutingPathByIpRsp rsp) {
        // If any of the three lists is null or empty, the method returns an immutable empty map.
        List<QueryStaticRoutePathByIpOutputBodySegmentPaths> segmentPaths = rsp.getSegmentPaths();
        if (CollectionUtil.isEmpty(segmentPaths)) {
            LOGGER.error("query L3vpn segment error, segmentPaths is null or size is 0.");
            return Collections.emptyMap();
        }

        List<QueryStaticRoutePathByIpOutputBodyDestnationNodes> destnationNodes = rsp.getDestnationNodes();
        if (CollectionUtil.isEmpty(destnationNodes)) {
            LOGGER.error("query L3vpn segment error, destnationNodes is null or size is 0.");
            return Collections.emptyMap();
        }

        List<QueryStaticRoutePathByIpOutputBodySourceNodes> sourceNodes = rsp.getSourceNodes();
        if (CollectionUtil.isEmpty(sourceNodes)) {
            LOGGER.error("query L3vpn segment error, sourceNodes is null or size is 0.");
            return Collections.emptyMap();
        }

        //查找以源端ip所在节点为起始点的segment
        List<QueryStaticRoutePathByIpOutputBodySegmentPaths> segmentpaths1 = getSrcSegmentPaths(segmentPaths, sourceNodes);

        //查找以目标ip所在节点为终点的segment
        List<QueryStaticRoutePathByIpOutputBodySegmentPaths> segmentpaths2 = getDstSegmentPaths(segmentPaths, destnationNodes);

        // Keyed by "startNode,nexthopNode" of the combined path; each value collects every pair
        // that shares those ends, in the order the pairs are found.
        Map<String, List<QueryStaticRoutePath>> segmentList = new HashMap<String, List<QueryStaticRoutePath>>();
        //排序
        for (QueryStaticRoutePathByIpOutputBodySegmentPaths s1 : segmentpaths1) {
            for (QueryStaticRoutePathByIpOutputBodySegmentPaths s2 : segmentpaths2) {
                // A first segment is paired with a second one only when its next hop is the
                // second's start node; e.g. A->B with B->C forms group A,C.
                if (s1.getNexthopNode().equals(s2.getStartNode())) {
                    // The group's preference is the sum of the two segments' preferences; the
                    // pairs are not reordered by it.
                    int preferSum = s1.getPreference() + s2.getPreference();
                    QueryStaticRoutePath segmentGroup = new QueryStaticRoutePath();
                    segmentGroup.setStartNode(s1.getStartNode());
                    segmentGroup.setNexthopNode(s2.getNexthopNode());
                    segmentGroup.setFirstSegment(s1);
                    segmentGroup.setSecondSegment(s2);
                    segmentGroup.setPreference(preferSum);
                    LOGGER.warn("find a segmentGroup,preferSum{}, segment1:{}, segment2:{}", preferSum, s1.toString(), s2.toString());
                    String key = segmentGroup.getStartNode() + "," + segmentGroup.getNexthopNode();
                    // For a repeated key the group is appended to the existing list; otherwise a
                    // new list is started below.
                    if (segmentList.containsKey(key)) {
                        List<QueryStaticRoutePath> segmentGroups = segmentList.get(key);
                        segmentGroups.add(segmentGroup);
                        continue;
                    }
                    List<QueryStaticRoutePath> segmentGroups = new ArrayList<QueryStaticRoutePath>();
                    segmentGroups.add(segmentGroup);
                    segmentList.put(key, segmentGroups);
                }
            }
        }

        LOGGER.warn("sort segmentList is {}", JsonUtil.toJson(segmentList));
        return segmentList;
    }

    /**
     * description 获取以目标ip所在节点为终点的segment
     * @param segmentPaths
     * @param destnationNodes
     * @return
     */
    private List<QueryStaticRoutePathByIpOutputBodySegmentPaths> getDstSegmentPaths(List<QueryStaticRoutePathByIpOutputBodySegmentPaths> segmentPaths,
                                                                                    List<QueryStaticRoutePathByIpOutputBodyDestnationNodes> destnationNodes) {
        // A segment is added once for each destination entry whose node id equals its next hop, so
        // a repeated node id adds it again.
        List<QueryStaticRoutePathByIpOutputBodySegmentPaths> segmentpaths2 = new ArrayList<QueryStaticRoutePathByIpOutputBodySegmentPaths>();
        for (QueryStaticRoutePathByIpOutputBodyDestnationNodes targetNode : destnationNodes) {
            for (QueryStaticRoutePathByIpOutputBodySegmentPaths rspSegmentPath : segmentPaths) {
                if (rspSegmentPath.getNexthopNode().equals(targetNode.getNodeId())) {
                    segmentpaths2.add(rspSegmentPath);
                    LOGGER.warn("targetNode:{}, segment end with targetNode:{}", targetNode, rspSegmentPath.toString());
                }
            }
        }
        return segmentpaths2;
    }

    /**
     * description  获取以源端ip所在节点为起始点的segment
     * @param segmentPaths
     * @param sourceNodes
     * @return
     */
    private List<QueryStaticRoutePathByIpOutputBodySegmentPaths> getSrcSegmentPaths(List<QueryStaticRoutePathByIpOutputBodySegmentPaths> segmentPaths, List<QueryStaticRoutePathByIpOutputBodySourceNodes> sourceNodes) {

        // Mirrors getDstSegmentPaths, but matches each segment's start node against the source
        // node ids.
        List<QueryStaticRoutePathByIpOutputBodySegmentPaths> segmentpaths1 = new ArrayList<QueryStaticRoutePathByIpOutputBodySegmentPaths>();
        for (QueryStaticRoutePathByIpOutputBodySourceNodes sourceNode : sourceNodes) {
            for (QueryStaticRoutePathByIpOutputBodySegmentPaths rspSegmentPath : segmentPaths) {
                if (rspSegmentPath.getStartNode().equals(sourceNode.getNodeId())) {
                    segmentpaths1.add(rspSegmentPath);
                    LOGGER.warn("sourceNode:{}, segment begin with sourceNode:{}", sourceNode, rspSegmentPath.toString());
                }
            }
        }
        return segmentpaths1;
    }

    /**
     * description  查询l3vpn uuid
     * @param seviceDsrcresid
     * @return
     */
    private String queryL3vpnServiceuuid(String seviceDsrcresid) {
        // Start time for the elapsed-time log, which the finally block writes on every exit path.
        long startTime = System.currentTimeMillis();
        // An empty string is the failure result for null or empty input, no response, or an empty
        // response.
        String serviceUUID = "";
        LOGGER.warn("----------start query L3VPNSerice uuid  by L3VPN FDN-------------");
        try {
            if ((seviceDsrcresid == null) || (seviceDsrcresid.isEmpty())) {
                LOGGER.error("seviceDsrcresid is null");
                return serviceUUID;
            }

            // The EMS endpoint takes a list; only one request is put in it.
            List<ConvertUUIDReq> req = new LinkedList<ConvertUUIDReq>();
            req.add(new ConvertUUIDReq(seviceDsrcresid));
            LOGGER.warn("U2000 L3VPNSerice uuid query reqest: {}, url is {}", JsonUtil.toJson(req), CONVERT_L3VPN_UUID_URL);

            List<Map<String, String>> list = getService(req);
            if ((list == null) || (list.isEmpty())) {
                LOGGER.error("query L3VPNSerice uuid failed! response is null or empty");
                return serviceUUID;
            }

            LOGGER.warn("query L3VPNSerice uuid response: {}", JsonUtil.toJson(list));

            // Only the first response entry is read, through its serviceUUID key; a missing key
            // gives null.
            serviceUUID = list.get(0).get("serviceUUID");
            LOGGER.warn("query L3VPNSerice uuid response: {}", JsonUtil.toJson(list));
        } finally {
            // Integer division truncates to whole seconds, e.g. 1999 ms is logged as 1s.
            String costTime = (System.currentTimeMillis() - startTime) / MILLIS_PER_SECOND + "s";
            LOGGER.warn("end query L3VPNSerice uuid  by L3VPN FDN, cost time {}", costTime);
        }
        return serviceUUID;
    }

    /**
     * description  调用emsConnectService，发送post请求
     * @param req
     * @return
     */
    private List<Map<String, String>> getService(List<ConvertUUIDReq> req) {
        // The EMS call goes ahead only when exactly one EMS id is found; none or several return
        // null.
        List<String> emsIds = U2kInvUtils.getAllU2AServiceItem();
        LOGGER.warn("emsIds is {}", JsonUtil.toJson(emsIds));
        if (CollectionUtils.isEmpty(emsIds)) {
            return null;
        }
        if (emsIds.size() == 1) {
            // The connection is built from the single EMS item's info and port and the SSL socket
            // factory from SqmSSLUtil.
            EmsInfo emsInfo = U2KInfoUtil.getU2KServiceItem();
            EmsConnectService emsConnectService = new EmsConnectService(
                    emsInfo, QueryL3vpnSegment.class, SqmSSLUtil.getSSLConnectionSocketFactory());
            emsConnectService.setPort(emsInfo.getPort());
            LOGGER.warn("emsConnectService is {}", JsonUtil.toJson(emsConnectService));
            // serviceInfos pairs the EMS id with the connection; emsService below is the same
            // connection taken back out of it.
            Object[] serviceInfos = new Object[]{emsInfo.getEmsID(), emsConnectService};
            LOGGER.warn("serviceInfos is {}", JsonUtil.toJson(serviceInfos));
            EmsConnectService emsService = (EmsConnectService) serviceInfos[1];
            LOGGER.warn("emsService is {}", JsonUtil.toJson(emsService));
            String emsIp = emsInfo.getEmsIPList();
            // A comma-separated IP list is tried one address at a time: emsInfo's IP list is set
            // to that address before each post, and the first non-null response is returned.
            if (emsIp.contains(",")) {
                String[] emsIps = emsIp.split(",");
                for (int i = 0; i < emsIps.length; i++) {
                    emsInfo.setEmsIPList(emsIp.split(",")[i]);
                    List<Map<String, String>> list = SQMCastUtils.castObject(emsService.post(CONVERT_L3VPN_UUID_URL, req,
                            List.class));
                    if (null != list) {
                        LOGGER.warn("list is {}", JsonUtil.toJson(list));
                        return list;
                    } else {
                        LOGGER.error("list is null.");
                    }
                }
            } else {
                List<Map<String, String>> list = SQMCastUtils.castObject(emsService.post(CONVERT_L3VPN_UUID_URL, req,
                        List.class));
                if (null != list) {
                    LOGGER.warn("list is {}", JsonUtil.toJson(list));
                    return list;
                } else {
                    LOGGER.error("list is null.");
                }
            }
        }
        // Reached when there is no EMS id, more than one, or every post returned null.
        return null;
    }

    /**
     * Returns the binary digits of t, least significant first; 0 or a negative value gives an
     * empty buffer, e.g. 6 gives "011".
     */
    private StringBuffer toBinary(int t) {
        StringBuffer result = new StringBuffer();
        int num = t;
        while (num > 0) {
            result.append(num % 2);
            num /= 2;
        }
        return result;
    }

    /**
     * Returns the dsrcResID of the first L3VPNService inventory row whose uuid matches, or null
     * when no row matches.
     */
    private String getL3VPNFDN(String resid) {
        String attrs = "dsrcResID";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("uuid", Arrays.asList(resid));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("L3VPNService", attrs, qryParas);
        LOGGER.warn("getL3VPN uuid is :{} data is :{}", resid, JsonUtil.toJson(data));
        if (!data.isEmpty()) {
            return MapUtils.getString(data.get(0), attrs);
        }
        return null;
    }

    /**
     * Reads subnetMask from the first IPInterface row that matches both address and device id; a
     * dotted mask is turned into a prefix length, any other value is returned unchanged, and no
     * row gives null.
     */
    private String getIPMask(String portIp, String devID) {
        String attrs = "subnetMask";
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("ipAddress", Arrays.asList(portIp));
        qryParas.put("devID", Arrays.asList(devID));
        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface", attrs, qryParas);
        LOGGER.warn("getIPInterface ip is :{} data is :{}", portIp, JsonUtil.toJson(data));
        if (!data.isEmpty()) {
            Map<String, Object> devInfo = data.get(0);
            String subMask = (String) devInfo.get("subnetMask");
            if (subMask.contains(".")) {
                return maskStr2InetMask(subMask);
            }
            return (String) devInfo.get("subnetMask");
        }
        return null;
    }
}
