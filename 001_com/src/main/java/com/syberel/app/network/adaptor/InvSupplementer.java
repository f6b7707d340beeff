/*
 * Fills TWAMP source and destination objects in place with details read from inventory, and checks
 * that IDs given by the caller point to consistent records. Each public supply method splits its
 * list into batches of 3000 and runs the batches on a parallel stream. For each batch it gathers
 * the IDs into one filter and fetches the matching records, either through qryInvs
 * (CommonInvUtils) or through qryFromSqmDb (an SQM REST page query). It then finds each element's
 * record by ID and copies fields onto the element. An inconsistency raises SqmException, which
 * stops the stream and propagates to the caller.
 */
package com.syberel.app.network.adaptor;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestL3Ne;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestNodeb;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestProbe;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestRTN;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestRawIP;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampNEParams;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampSrcNE;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampSrcProbe;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Has no instance state; its instance methods change only the elements of the lists passed in, and
 * they rely on the two static query helpers.
 */
public class InvSupplementer {

    private static final String ID = "id";

    private static final String UUID = "uuid";

    private static final String NAME = "name";

    private static final String SHOWNAME = "showName";

    private static final String DEV_ID = "devID";

    private static final String DEV_NAME = "devName";

    private static final String IP_ADDR = "ipAddr";

    private static final String VRF = "vrf";

    private static final String IPV4 = "ipAddress";

    private static final String IPV6 = "ipv6Address";

    private static final String SERVICE_NAME = "serviceName";

    private static final String RES_IPINTERFACE = "IPInterface";

    private static final String RES_NE = "NE";

    /**
     * Attributes requested for IP interface records; every key that the source and destination
     * interface methods read from a record must be listed here, or the returned record will not
     * carry it.
     */
    private static final String ATTRS_IPINTERFACE
            = "showName,uuid,ipAddress,vrf,devID,productType,osVersion,productVersion,ifIndex,devIP,devName,serviceName,ipv6Address";

    /**
     * realProductVersion is the only NE attribute read back, and only by supplySrcNeInterface.
     */
    private static final String ATTRS_NE = "showName,uuid,productVersion,realProductVersion";

    private static final String RES_IGPLINK = "IGPLink";

    /**
     * validIgpLink compares the a-end and z-end interface IDs against the source and destination
     * interfaces.
     */
    private static final String ATTRS_IGPLINK = "uuid,aEndInterfaceID,zEndInterfaceID";

    private static final String RES_L3VPN = "L3VPNService";

    private static final String ATTRS_L3VPN = "uuid,showName";

    /**
     * The three SQM REST endpoints below are read through qryFromSqmDb, each with a filter that
     * holds a JSON array of integer IDs.
     */
    private static final String URL_GET_NODEB = "/rest/svc/sqm_ipran/v1/nodebmgr/nodebs";

    private static final String URL_GET_NQASERVER = "/rest/svc/sqm_probemgr/v1/probeattachmgr/NqaServers";

    private static final String URL_GET_PROBEIFS = "/rest/svc/sqm_probemgr/v1/probemgr/onlineProbeAndifs";

    /**
     * Returns the records of one inventory type keyed by each record's uuid string; a null or
     * empty result is an error, so callers never get an empty map, and if two records share a uuid
     * the later one wins.
     */
    public static Map<String, Map<String, Object>> qryInvs(
            String type, Map<String, Object> filter, String attrs) {
        List<Map<String, Object>> invs = CommonInvUtils.getGPInv(type, attrs, filter);
        if (CollectionUtils.isEmpty(invs)) {
            throw new SqmException(MessageFormat
                    .format("Information is illegal about {0}, filter is {1} !", type, JsonUtil.toJson(filter)));
        } else {
            List<Map<String, Object>> list = SQMCastUtils.castObject(invs);
            Map<String, Map<String, Object>> map = new HashMap<>(list.size());
            // Every record must carry a uuid, since calling toString on a missing value throws
            // NullPointerException; records with uuids "a1" and "b2" give {"a1": rec1, "b2":
            // rec2}.
            list.stream().forEach(ele -> map.put(ele.get(UUID).toString(), ele));
            return map;
        }
    }

    /**
     * Reads one page of up to 3000 records from an SQM REST endpoint and returns them keyed by the
     * string form of the field named by key; later pages are not requested, so one call covers at
     * most 3000 records, the same size the callers use for their batches.
     */
    public static Map<String, Map<String, Object>> qryFromSqmDb(
            Map<String, String> filter, String url, String key) {
        Page page = new Page();
        page.setCurPageIndex(1);
        page.setRecNumPerPage(3000);
        page.setQryParaMap(filter);
        // The page holds the filter as its query parameters and is sent under the single parameter
        // "page".
        Map<String, Object> param = new HashMap<>(0);
        param.put("page", page);
        try {
            Page rsp = RestSender.get(url, param, Page.class);
            // An empty page is an error, as in qryInvs, and the message names the URL and the
            // filter JSON.
            if (rsp.getCurPageViewList().isEmpty()) {
                throw new SqmException(MessageFormat
                        .format("Information is illegal about {0}, filter is {1} !", url,
                                JsonUtil.toJson(filter)));
            } else {
                List<Map<String, Object>> list = SQMCastUtils.castObject(rsp.getCurPageViewList());
                Map<String, Map<String, Object>> map = new HashMap<>();
                list.stream().forEach(ele -> map.put(ele.get(key).toString(), ele));
                return map;
            }
        } catch (ServiceException e) {
            throw new SqmException(MessageFormat
                    .format("ServiceException about {0}, ErrorMsg is {1} !", url, e.getMessage()));
        }
    }

    /**
     * Checks each element's L3VPN service name against the showName in inventory; it only
     * validates and writes nothing to the elements.
     */
    public void supplyL3vpnService(List<TwampNEParams> l3vpns) {
        Optional.ofNullable(l3vpns).ifPresent(list -> {
            // Batches of 3000 keep each uuid filter bounded; the parallel batches share nothing
            // except the constants.
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                List<String> keys = sub.stream()
                        .filter(curr -> StringUtils.isNotEmpty(curr.getL3VpnServiceID()))
                        .map(TwampNEParams::getL3VpnServiceID).collect(Collectors.toList());
                // Elements without a service ID are left out of the filter, but the loop below
                // still looks up every element of the batch, so an element with an empty ID finds
                // no record.
                DataEmptyUtil.notEmpty(keys);
                Map<String, Object> filter = new HashMap<>();
                filter.put(UUID, keys);
                Map<String, Map<String, Object>> invs = qryInvs(RES_L3VPN, filter, ATTRS_L3VPN);
                sub.stream().forEach(ele -> {
                    Map<String, Object> inv = invs.get(ele.getL3VpnServiceID());
                    DataEmptyUtil.notEmpty(inv);
                    validL3vpnService(ele, inv, SHOWNAME);
                });
            });
        });
    }

    /**
     * Throws only when params is non-null, has both an ID and a name, and that name differs from
     * inv[key]; a missing ID or name skips the check, and because && short-circuits, the inventory
     * value is read only after the first three tests pass. With name "VPN-A" against inventory
     * "VPN-B" it throws; with an empty name it passes.
     */
    private void validL3vpnService(TwampNEParams params, Map<String, Object> inv, String key) {
        if (params != null && StringUtils.isNotEmpty(params.getL3VpnServiceID())
                && StringUtils.isNotEmpty(params.getL3VpnServiceName()) && !StringUtils
                .equals(params.getL3VpnServiceName(), DataEmptyUtil.notNull(inv, key))) {
            throw new SqmException("Information is illegal about L3vpn !");
        }
    }

    public void supplyIgpLink(List<TwampSrcNE> src, List<TwampDestL3Ne> atns) {
        // Maps each destination link ID to its target interface ID; for a duplicate link ID the
        // later entry wins, so (L1→if1) then (L1→if2) gives L1→if2. The map is filled completely
        // before the parallel batches start, and they only read it.
        Map<String, String> dstLinkIdToIfId = new HashMap<>(atns == null ? 0 : atns.size());
        Optional.ofNullable(atns).ifPresent(list -> {
            Map<String, String> linkToDstIfMap = list.stream()
                    .filter(curr -> StringUtils.isNotEmpty(curr.getLinkServiceID())).collect(Collectors
                    .toMap(TwampDestL3Ne::getLinkServiceID, TwampDestL3Ne::getTargetDeviceIfId, (v1, v2) -> v2));
            dstLinkIdToIfId.putAll(linkToDstIfMap);
        });
        Optional.ofNullable(src).ifPresent(list -> {
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                List<String> keys = sub.stream()
                        .filter(curr -> StringUtils.isNotEmpty(curr.getLinkServiceID()))
                        .map(TwampSrcNE::getLinkServiceID).collect(Collectors.toList());
                validIgpLink(dstLinkIdToIfId, sub, keys);
            });
        });
    }

    /**
     * Returns at once for a batch without link IDs. Otherwise every source element with a link ID
     * must match an IGPLink whose a-end equals its source interface and whose z-end equals the
     * destination interface recorded for that link. Direction matters: a link stored as (if9, if3)
     * fails for source if3 and destination if9.
     */
    private void validIgpLink(Map<String, String> dstLinkIdToIfId, List<TwampSrcNE> sub, List<String> keys) {
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }
        Map<String, Object> filter = new HashMap<>();
        filter.put(UUID, keys);
        Map<String, Map<String, Object>> invs = qryInvs(RES_IGPLINK, filter, ATTRS_IGPLINK);
        sub.stream().filter(ele -> StringUtils.isNotEmpty(ele.getLinkServiceID())).forEach(ele -> {
            Map<String, Object> inv = invs.get(ele.getLinkServiceID());
            DataEmptyUtil.notEmpty(inv);
            // The destination side comes from the map built in supplyIgpLink, so a link ID that
            // appears only among the sources has no destination interface here.
            String dstIfId = dstLinkIdToIfId.get(ele.getLinkServiceID());
            DataEmptyUtil.notEmpty(dstIfId);
            DataEmptyUtil.notEmpty(ele.getSrcDeviceIfId());
            if (inv.get("aEndInterfaceID").toString().equals(ele.getSrcDeviceIfId())
                    && inv.get("zEndInterfaceID").toString().equals(dstIfId)) {
                return;
            }
            throw new SqmException("Information is illegal about IGPLink !");
        });
    }

    /**
     * Fills each source NE element from its IP interface record and from the NE record of its
     * device, then checks the interface's serviceName against params.
     */
    public void supplySrcNeInterface(List<TwampSrcNE> neInterfaces, TwampNEParams params) {
        Optional.ofNullable(neInterfaces).ifPresent(list -> {
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                // The NE query runs before the loop below, so it uses the device IDs the elements
                // already carry, before the loop replaces them.
                Map<String, Map<String, Object>> neInvs = qryNeInvs(sub);
                List<String> keys = sub.stream()
                        .filter(curr -> StringUtils.isNotEmpty(curr.getSrcDeviceIfId()))
                        .map(TwampSrcNE::getSrcDeviceIfId).collect(Collectors.toList());
                DataEmptyUtil.notEmpty(keys);
                Map<String, Object> filter = new HashMap<>();
                filter.put(UUID, keys);
                Map<String, Map<String, Object>> invs = qryInvs(RES_IPINTERFACE, filter, ATTRS_IPINTERFACE);
                sub.forEach(ele -> {
                    Map<String, Object> inv = invs.get(ele.getSrcDeviceIfId());
                    DataEmptyUtil.notEmpty(inv);
                    ele.setSrcDeviceName(DataEmptyUtil.notNull(inv, DEV_NAME));
                    ele.setSrcDeviceId(DataEmptyUtil.notNull(inv, DEV_ID));
                    ele.setSrcDeviceIP(DataEmptyUtil.notNull(inv, "devIP"));
                    // The element's IP type picks the address key: IPV4 reads ipAddress, and any
                    // other type reads ipv6Address.
                    ele.setSourceAddress(
                            matchIp(inv, ele.getIpType().name(), IPV4, IPV6));
                    ele.setSrcDeviceIFName(DataEmptyUtil.notNull(inv, SHOWNAME));
                    // ifIndex is parsed from its string form; a non-numeric value throws
                    // NumberFormatException.
                    ele.setSrcDeviceIfIndex(Integer.parseInt(DataEmptyUtil.notNull(inv, "ifIndex")));
                    // Looks up the NE record by the srcDeviceId set above from the interface's
                    // devID, so that devID must be one of the device IDs queried in qryNeInvs for
                    // the version to be found.
                    ele.setProductVersion(DataEmptyUtil.notNull(neInvs.get(ele.getSrcDeviceId()), "realProductVersion"));
                    ele.setProductType(DataEmptyUtil.notNull(inv, "productType"));
                    ele.setOsVersion(DataEmptyUtil.notNull(inv, "osVersion"));
                    ele.setVrfName(DataEmptyUtil.notNull(inv, VRF));
                    // Here the compared key is serviceName, not showName, so the L3VPN name in
                    // params must equal the service name on the interface record.
                    validL3vpnService(params, inv, SERVICE_NAME);
                });
            });
        });
    }

    /**
     * Gathers the device IDs of a batch and fetches their NE records with version attributes,
     * keyed by uuid.
     */
    private Map<String, Map<String, Object>> qryNeInvs(List<TwampSrcNE> sub) {
        List<String> neUuids = sub.stream()
                .filter(curr -> StringUtils.isNotEmpty(curr.getSrcDeviceId()))
                .map(TwampSrcNE::getSrcDeviceId).collect(Collectors.toList());
        DataEmptyUtil.notEmpty(neUuids);
        Map<String, Object> neFilter = new HashMap<>();
        neFilter.put(UUID, CollectionUtil.isEmpty(neUuids) ? "uuids" : neUuids);
        return qryInvs(RES_NE, neFilter, ATTRS_NE);
    }

    /**
     * Destination counterpart of supplySrcNeInterface, without the NE version lookup: it fills
     * target name, OS version, address, device ID and VPN from the interface record, then checks
     * the service name.
     */
    public void supplyDstNeInterface(List<TwampDestL3Ne> neInterfaces, TwampNEParams params) {
        Optional.ofNullable(neInterfaces).ifPresent(list -> {
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                List<String> keys = sub.stream()
                        .filter(curr -> StringUtils.isNotEmpty(curr.getTargetDeviceIfId()))
                        .map(TwampDestL3Ne::getTargetDeviceIfId).collect(Collectors.toList());
                DataEmptyUtil.notEmpty(keys);
                Map<String, Object> filter = new HashMap<>();
                filter.put(UUID, keys);
                Map<String, Map<String, Object>> invs = qryInvs(RES_IPINTERFACE, filter, ATTRS_IPINTERFACE);
                sub.stream().forEach(ele -> {
                    Map<String, Object> inv = invs.get(ele.getTargetDeviceIfId());
                    DataEmptyUtil.notEmpty(inv);
                    ele.setTargetName(DataEmptyUtil.notNull(inv, DEV_NAME));
                    ele.setOsVersion(DataEmptyUtil.notNull(inv, "osVersion"));
                    ele.setTargetAddress(
                            matchIp(inv, ele.getIpType().name(), IPV4, IPV6));
                    ele.setTargetDeviceId(DataEmptyUtil.notNull(inv, DEV_ID));
                    ele.setTargetVpn(DataEmptyUtil.notNull(inv, VRF));
                    validL3vpnService(params, inv, SERVICE_NAME);
                });
            });
        });
    }

    /**
     * Source probe interfaces come from the SQM probe manager instead of inventory, and their IDs
     * must be numeric.
     */
    public void supplySrcProbeInterface(List<TwampSrcProbe> probeInterfaces) {
        Optional.ofNullable(probeInterfaces).ifPresent(list -> {
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                List<String> keys = sub.stream().filter(curr -> StringUtils.isNotEmpty(curr.getSrcDeviceIfId()))
                        .map(TwampSrcProbe::getSrcDeviceIfId).collect(Collectors.toList());
                DataEmptyUtil.notEmpty(keys);
                // Parsing to Integer makes the filter a JSON number array such as [12,15]; a
                // non-numeric ID throws NumberFormatException and stops the call.
                List<Integer> keyInt = keys.stream().map(Integer::parseInt).collect(Collectors.toList());
                Map<String, String> filterMap = new HashMap<>(1);
                filterMap.put("probeInterfaceId", JsonUtil.toJson(keyInt));
                Map<String, Map<String, Object>> invs = qryFromSqmDb(filterMap, URL_GET_PROBEIFS, "probeInterfaceId");
                sub.stream().forEach(ele -> {
                    // The lookup uses the element's own ID string, while the map keys are the
                    // records' printed probeInterfaceId values, so the two must print the same
                    // way.
                    Map<String, Object> inv = invs.get(ele.getSrcDeviceIfId());
                    DataEmptyUtil.notEmpty(inv);
                    ele.setSrcDeviceName(inv.get(NAME).toString());
                    ele.setSrcDeviceId(inv.get("probeId").toString());
                    ele.setSourceAddress(inv.get(IP_ADDR).toString());
                    ele.setSrcDeviceIFName(inv.get("probeInterfaceName").toString());
                    // The product type is fixed to NEU200 for every probe source instead of being
                    // read from the record.
                    ele.setProductType(TwampSrcProbe.ProductTypeEnum.NEU200);
                    // Only vrf is optional here and defaults to the empty string; any other
                    // missing field makes toString throw NullPointerException.
                    ele.setVrfName(inv.get(VRF) == null ? "" : inv.get(VRF).toString());
                });
            });
        });
    }

    /**
     * Fills destination NQA servers and accepts only a server whose type starts with TWAMP, whose
     * operate status is NORMAL and whose listen status is ACTIVE; any other server throws.
     */
    public void supplyDstNqaServer(List<TwampDestProbe> nqaServers) {
        Optional.ofNullable(nqaServers).ifPresent(list -> {
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                List<String> keys = sub.stream()
                        .filter(curr -> StringUtils.isNotEmpty(curr.getNqaServerId()))
                        .map(TwampDestProbe::getNqaServerId).collect(Collectors.toList());
                DataEmptyUtil.notEmpty(keys);
                List<Integer> keyInt = keys.stream().map(Integer::parseInt).collect(Collectors.toList());
                Map<String, String> filterMap = new HashMap<>(1);
                filterMap.put(ID, JsonUtil.toJson(keyInt));
                Map<String, Map<String, Object>> invs =
                        qryFromSqmDb(filterMap, URL_GET_NQASERVER, ID);
                sub.stream().forEach(ele -> {
                    Map<String, Object> inv = invs.get(ele.getNqaServerId());
                    DataEmptyUtil.notEmpty(inv);
                    if (inv.get("svrType").toString().startsWith("TWAMP")
                            && inv.get("operateStatus").toString().equals("NORMAL")
                            && inv.get("listenStatus").toString().equals("ACTIVE")) {
                        ele.setTargetName(inv.get(NAME).toString());
                        ele.setTargetDeviceId(inv.get("probeId").toString());
                        ele.setTargetAddress(inv.get("svrIP").toString());
                        // svrPort is parsed from its string form, so it must print as a plain
                        // integer.
                        ele.setReflectorPort(Integer.parseInt(inv.get("svrPort").toString()));
                        return;
                    }
                    throw new SqmException("Information is illegal about NqaServer !");
                });
            });
        });
    }

    /**
     * NodeB destinations are read from the SQM NodeB manager by numeric ID and take their address,
     * reflector port and negotiate flag from the record.
     */
    public void supplyDstNodeb(List<TwampDestNodeb> nodebs) {
        Optional.ofNullable(nodebs).ifPresent(list -> {
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                List<String> keys = sub.stream()
                        .filter(curr -> StringUtils.isNotEmpty(curr.getTargetDeviceId()))
                        .map(TwampDestNodeb::getTargetDeviceId).collect(Collectors.toList());
                DataEmptyUtil.notEmpty(keys);
                List<Integer> keyInt = keys.stream().map(Integer::parseInt).collect(Collectors.toList());
                Map<String, String> filterMap = new HashMap<>(1);
                filterMap.put(ID, JsonUtil.toJson(keyInt));
                Map<String, Map<String, Object>> invs =
                        qryFromSqmDb(filterMap, URL_GET_NODEB, ID);
                sub.stream().forEach(ele -> {
                    Map<String, Object> inv = invs.get(ele.getTargetDeviceId());
                    DataEmptyUtil.notEmpty(inv);
                    // The lookup above used the original numeric ID, and this line then replaces
                    // targetDeviceId with the NodeB IP address; a second call on the same list
                    // would parse that IP as an integer and throw NumberFormatException.
                    ele.setTargetDeviceId(inv.get(IP_ADDR).toString());
                    ele.setNegotiate(Boolean.parseBoolean(inv.get("negotiate").toString()));
                    ele.setReflectorPort(Integer.parseInt(inv.get("twampServerPort").toString()));
                    ele.setTargetAddress(inv.get(IP_ADDR).toString());
                    ele.setTargetName(inv.get(NAME).toString());
                });
            });
        });
    }

    /**
     * RTN destinations come from the RTN_ETHPort inventory type; the method fills target name,
     * device ID and interface name.
     */
    public void supplyDstRtnInterface(List<TwampDestRTN> rtnInterfaces) {
        Optional.ofNullable(rtnInterfaces).ifPresent(list -> {
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                List<String> keys = sub.stream()
                        .filter(curr -> StringUtils.isNotEmpty(curr.getTargetDeviceIfId()))
                        .map(TwampDestRTN::getTargetDeviceIfId).collect(Collectors.toList());
                DataEmptyUtil.notEmpty(keys);
                Map<String, Object> filter = new HashMap<>();
                filter.put(UUID, keys);
                Map<String, Map<String, Object>> invs = qryInvs(
                        "RTN_ETHPort", filter, "showName,uuid,devID,devName");
                sub.stream().forEach(ele -> {
                    Map<String, Object> inv = invs.get(ele.getTargetDeviceIfId());
                    DataEmptyUtil.notEmpty(inv);
                    ele.setTargetName(DataEmptyUtil.notNull(inv, DEV_NAME));
                    ele.setTargetDeviceId(DataEmptyUtil.notNull(inv, DEV_ID));
                    ele.setTargetDeviceIfName(DataEmptyUtil.notNull(inv, SHOWNAME));
                });
            });
        });
    }

    /**
     * Unlike the other methods, an empty key list skips the query instead of failing, and elements
     * without a device ID are left unchanged; only the NE showName is filled.
     */
    public void supplyDstRawIp(List<TwampDestRawIP> rawIps) {
        Optional.ofNullable(rawIps).ifPresent(list -> {
            ListUtils.partition(list, 3000).parallelStream().forEach(sub -> {
                List<String> keys = sub.stream()
                        .filter(curr -> StringUtils.isNotEmpty(curr.getTargetDeviceId()))
                        .map(TwampDestRawIP::getTargetDeviceId).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(keys)) {
                    Map<String, Object> filter = new HashMap<>();
                    filter.put(UUID, keys);
                    Map<String, Map<String, Object>> invs = qryInvs(RES_NE, filter, "showName,uuid");
                    sub.stream().filter(ele -> StringUtils.isNotEmpty(ele.getTargetDeviceId())).forEach(ele -> {
                        Map<String, Object> inv = invs.get(ele.getTargetDeviceId());
                        DataEmptyUtil.notEmpty(inv);
                        ele.setTargetName(DataEmptyUtil.notNull(inv, SHOWNAME));
                    });
                }
            });
        });
    }

    /**
     * Picks one of two record keys by the IP type name: only the exact string "IPV4" selects
     * matchKey, while "IPV6" or "ipv4" select notMatchKey.
     */
    private String matchIp(Map<String, Object> inv, String key, String matchKey, String notMatchKey) {
        return "IPV4".equals(key)
                ? DataEmptyUtil.notNull(inv, matchKey)
                : DataEmptyUtil.notNull(inv, notMatchKey);
    }
}
