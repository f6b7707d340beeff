/*
 * Static helpers around composed VPNs: fetching one VPN by id with retries, locating output files,
 * and turning each VPN's access points into flat maps keyed for resource data. Both genInfMsg
 * methods resolve each access point to a resource id through inventory queries and skip access
 * points that cannot be resolved. A VPN with no access points adds no maps; only its id and name
 * go into a static cache. ServiceNodeConvert reads that cache when a node has no VPN name, so
 * these generators must run first. clearCache empties the one static map for every caller.
 */
package com.huawei.sqm.srv.ipran.collector.util;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.huawei.baize.base.io.FileListUtils;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.common.tokenhelper.util.URIPathUtil;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anly.inv.cbb.rssinv.RSSInvQueryUtil;
import com.huawei.sqm.srv.ipran.collector.LeasedLineConsts;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.model.ComposedVpnDetailDTO;
import com.syberel.sqmipranservice.model.EthernetSpecDTO;
import com.syberel.sqmipranservice.model.TpDTO;
import com.syberel.sqmipranservice.model.TpTypeSpecDTO;
import com.syberel.sqmipranservice.model.VPNBasicInfoDTO;
import com.syberel.sqmipranservice.model.VpnNodeDTO;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * provide vpn请求缓存及工具方法
 */
public final class ComposedVpnUtil {


    private static final Logger LOGGER = LoggerFactory.getLogger(ComposedVpnUtil.class);
    /**
     * The total number of attempts queryComposedVpn makes, not the number of extra retries.
     */
    private static final int RETRY_COUNT = 3;
    /**
     * Maps composed VPN id to name; filled by cacheVpnName, read by getVpnNameFromCache and
     * emptied by clearCache, with no size bound or expiry.
     */
    private static final Map<String, String> COMPOSED_VPN_ID_NAME = new HashMap<>();


    private ComposedVpnUtil() {
    }

    /**
     * 根据vpnid请求provide
     *
     * @param composedVpnId vpn id
     * @return vpn实体
     * @throws ServiceException 异常
     */
    public static ComposedVpnDetailDTO queryComposedVpn(String composedVpnId) throws ServiceException {
        // An empty or null id fails fast with ServiceException before any request is sent.
        if (StringUtils.isEmpty(composedVpnId)) {
            LOGGER.error("[ERROR]: invalid composedVpnId");
            throw new ServiceException("invalid composedVpnId");
        }
        int retryCount = 0;
        // Loops until a request succeeds or fails for the third time: the first and second
        // failures are logged and retried straight away, and the third is rethrown, so at most
        // three GETs are sent.
        while (true) {
            try {
                // Builds the request URL from the path template and the id, and deserializes the
                // reply into ComposedVpnDetailDTO.
                return RestSender.get(
                    URIPathUtil.getUrl("/rest/underlayvpnapiservice/v1/vpn/composedvpnbriefs/{}", composedVpnId), null,
                    ComposedVpnDetailDTO.class);
            } catch (ServiceException e) {
                retryCount++;
                LOGGER.warn("[WARN]: queryComposedVpn failed. retry {}, composedVpnId {}", retryCount, composedVpnId);
                if (retryCount >= RETRY_COUNT) {
                    throw e;
                }
            }
        }
    }

    /**
     * 根据文件夹去取文件 直接采用的递归取文件，路径根据url在tmp取实际得到目录查询递归获取
     *
     * @param outFileUrls 需要取文件的路径
     * @param source      文件来源类型
     * @return 指定的文件类型
     */
    public static File[] getFilesByType(List<String> outFileUrls, LeasedLineConsts.Source source) {
        // URLs are tried in order, each resolved under the app temp directory; the first one that
        // exists and lists without error decides the result, and later URLs are not examined.
        for (String url : outFileUrls) {
            String fileUrl = DefaultEnvUtil.getAppTmpDir() + File.separatorChar + url;
            try {
                File file = FileUtils.getFile(fileUrl);
                if (file == null || !file.exists()) {
                    LOGGER.error("file dir not exists: {}", fileUrl);
                    continue;
                }
                // Lists files recursively under the directory, using a pattern made of the source
                // value followed by *.json.
                List<Path> sourceFiles = FileListUtils.listFilesRecursive(Paths.get(fileUrl), source.getValue() + "*.json");
                // Copies the paths into an array in listing order; an existing directory with no
                // matches gives an empty array and still ends the loop.
                File[] files = new File[sourceFiles.size()];
                for (int i = 0; i < sourceFiles.size(); i++) {
                    files[i] = sourceFiles.get(i).toFile();
                }
                return files;
            } catch (IOException ex) {
                // A listing failure is logged and the next URL is tried.
                LOGGER.error("listFilesRecursive errors: {}.", fileUrl);
            }
        }
        // Reached only when no URL led to a listable directory, including when the URL list is
        // empty.
        return new File[0];
    }

    /**
     * generate interface msg
     *
     * @param composedVpns composed vpn
     * @return list of data
     */
    public static List<Map<String, Object>> genInfMsg(List<ComposedVpnDetailDTO> composedVpns) {
        List<Map<String, Object>> tpdtos = Lists.newArrayList();

        composedVpns.forEach(composedVpn -> {
            // A VPN with no access points adds no maps; only its id and name go to the cache that
            // ServiceNodeConvert reads.
            List<TpDTO> list = composedVpn.getAccessPointList();
            if (list.isEmpty()) {
                cacheVpnName(composedVpn.getId(), composedVpn.getName());
            }
            list.forEach(tp -> {
                try {
                    // The resource id is resolved first, so a failed lookup throws before the map
                    // is built, and that access point adds nothing but an error log.
                    String resId = getSubInfResId(tp);

                    // One map per access point, with rssUuid, vpnId, neId, the VPN name under
                    // MobileCarrier_serviceName, and the dot1q vlan or null.
                    Map<String, Object> map = new HashMap<>();
                    map.put("rssUuid", resId);
                    map.put("vpnId", composedVpn.getId());
                    map.put("neId", tp.getNeID());
                    map.put("MobileCarrier_serviceName", composedVpn.getName());
                    map.put("vlanID", getVlanId(tp).orElse(null));

                    tpdtos.add(map);
                } catch (ServiceException e) {
                    LOGGER.error("tp[{}] not adds", tp.getName());
                }
            });

        });
        return tpdtos;
    }

    /**
     * 生成接口数据，自己维护vpnid和vpnName缓存
     *
     * @param composedVpns 专线vpn列表
     * @return 接口数据
     */
    public static List<Map<String, Object>> genInfMsgOfNewModel(List<ComposedVpnDetailDTO> composedVpns) {
        List<Map<String, Object>> tpdtos = Lists.newArrayList();
        composedVpns.forEach(composedVpn -> {
            List<TpDTO> list = composedVpn.getAccessPointList();
            if (list.isEmpty()) {
                cacheVpnName(composedVpn.getId(), composedVpn.getName());
            }
            list.forEach(tp -> {
                try {
                    // Only names containing a dot go on: a name such as "x.100" passes, "x" is
                    // logged and skipped, and the return only ends this access point's step.
                    if (!tp.getName().contains(".")) {
                        LOGGER.warn("tp->{} may be a physical port,  but we need sub port.", tp.getName());
                        return;

                    }
                    List<String> resIds;

                    // When TpUtil.isVirtualAgg holds, the id list comes from TpUtil; otherwise
                    // getSubInfResId gives one id, or throws and skips this access point.
                    if (TpUtil.isVirtualAgg(tp)) {
                        resIds = TpUtil.fillMasterAndSlaveIpInfForVirtAgg(tp);
                    } else {
                        resIds = Collections.singletonList(getSubInfResId(tp));
                    }
                    // 虚拟聚合口需要打平
                    iFillTpdtos(tpdtos, composedVpn.getName(), composedVpn.getId(), resIds, tp);
                } catch (ServiceException e) {
                    LOGGER.error("tp[{}] not adds", tp.getName());
                }
            });

        });
        return tpdtos;
    }


    /**
     * 填充数据
     *
     * @param tpdtos          最终存入的map
     * @param composedVpnName 专线vpn名
     * @param composedVpnId   专线vpn id
     * @param resIds          资源id列表
     * @param tp              源端端口
     */
    public static void iFillTpdtos(List<Map<String, Object>> tpdtos, String composedVpnName, String composedVpnId, List<String> resIds, TpDTO tp) {
        // Adds one map per resource id, each sharing the VPN name, VPN id and the vlan of the same
        // access point; an empty id list adds nothing.
        for (String resId : resIds) {
            Map<String, Object> map = new HashMap<>();
            map.put("rssUuid", resId);
            map.put("MobileCarrier_serviceName", composedVpnName);
            map.put("MobileCarrier_serviceId", composedVpnId);
            map.put("MobileCarrier_vlanId", getVlanId(tp).orElse(null));
            // Each map costs one owner lookup in inventory; a failed lookup stores the empty
            // string instead of dropping the map.
            map.put("MobileCarrier_ownerId", getIfOwnerId(resId));
            tpdtos.add(map);
        }

    }

    /**
     * Queries FixedNetworkLTP for the record whose resId equals ifId and returns the first row's
     * ownerId as a string; no row gives the empty string, and a row without ownerId gives "null"
     * through String.valueOf.
     */
    private static String getIfOwnerId(String ifId) {
        Map<String, Map<String, Object>> filterMap = new HashMap<>();
        Map<String, Object> idFilter = new HashMap<>(1);
        idFilter.put("equal", ifId);
        filterMap.put("resId", idFilter);
        List<Map<String, Object>> ltpFrOmpRss = RSSInvQueryUtil.getComplexResourceFromRSS("FixedNetworkLTP",
            Collections.singletonList("ownerId"), filterMap, 1);
        if (CollectionUtils.isEmpty(ltpFrOmpRss)) {
            LOGGER.error("can't find relative subInterface in rss {}", ifId);
            return "";
        }
        return String.valueOf(ltpFrOmpRss.get(0).get("ownerId"));
    }


    /**
     * 源端端口在资源数据里面的id
     *
     * @param tp 源端端口
     * @return 在资源数据里面的id
     * @throws ServiceException 异常
     */
    public static String getSubInfResId(TpDTO tp) throws ServiceException {
        // A null tp throws, so callers' catch blocks skip it the same way as a failed lookup.
        if (tp == null) {
            throw new ServiceException("tp is null!");
        }
        // Both filters must hold, an equal port name and refParentNE equal to the access point's
        // NE id, so the same port name on another NE does not match.
        Map<String, Map<String, Object>> filterMap = new HashMap<>();
        Map<String, Object> nameFilter = new HashMap<>(1);
        nameFilter.put("equal", tp.getName());
        filterMap.put("name", nameFilter);
        Map<String, Object> neFilter = new HashMap<>(1);
        neFilter.put("equal", tp.getNeID());
        filterMap.put("refParentNE", neFilter);
        List<Map<String, Object>> ltpFrOmpRss = RSSInvQueryUtil.getComplexResourceFromRSS("FixedNetworkLTP",
            Collections.singletonList("resId"), filterMap, 1);
        // No match throws a ServiceException with no message; the name and NE id appear only in
        // the log.
        if (CollectionUtils.isEmpty(ltpFrOmpRss)) {
            LOGGER.error("can't find relative subInterface in rss, name: {}, neId: {}", tp.getName(), tp.getNeID());
            throw new ServiceException();
        }
        return String.valueOf(ltpFrOmpRss.get(0).get("resId"));
    }

    /**
     * 获取vlanid
     *
     * @param tp 源端口
     * @return vlanId
     */
    public static Optional<String> getVlanId(TpDTO tp) {
        // No tp or no basic info means no vlan.
        if (tp == null || tp.getTpBasicInfo() == null) {
            return Optional.empty();
        }
        List<TpTypeSpecDTO> typeSpecList = tp.getTpBasicInfo().getTypeSpecList();
        // The first type spec with an Ethernet spec, access type DOT1Q in any case, and a vlan
        // value decides the result; if its dot1q is null, the Optional is empty and later specs
        // are not checked.
        for (TpTypeSpecDTO tpTypeSpecDTO : typeSpecList) {
            EthernetSpecDTO ethernetSpec = tpTypeSpecDTO.getEthernetSpec();
            if (ethernetSpec == null
                || !ethernetSpec.getAccessType().equalsIgnoreCase("DOT1Q")
                || ethernetSpec.getAccessVlanValue() == null) {
                continue;
            }
            return Optional.ofNullable(ethernetSpec.getAccessVlanValue().getDot1q());
        }
        return Optional.empty();
    }

    /**
     * Returns null for an id that was never cached, or was not cached again after the last
     * clearCache.
     */
    public static String getVpnNameFromCache(String id) {
        return COMPOSED_VPN_ID_NAME.get(id);
    }

    /**
     * A later call for the same id overwrites the name; a null name is stored as given.
     */
    public static void cacheVpnName(String id, String composedVpnName) {
        COMPOSED_VPN_ID_NAME.put(id, composedVpnName);
    }

    public static void clearCache() {
        COMPOSED_VPN_ID_NAME.clear();
    }

    /**
     * 转化有provide的不同vpn类型
     *
     * @param vpnNode 新模型
     * @return 规范化业务类型
     */
    public static String convertVpnNodeType(VpnNodeDTO vpnNode) {
        // The switch is case-sensitive: "VRF" becomes "Vrf", but "Vrf" or any unlisted type gives
        // null.
        String vpnNodeType = null;
        switch (vpnNode.getVpnNodeType()) {
            case "BridgeDomain":
                vpnNodeType = "Bd";
                break;
            case "EVPLVPNNode":
                vpnNodeType = "Evpl";
                break;
            case "EVI":
                vpnNodeType = "Evi";
                break;
            case "VRF":
                vpnNodeType = "Vrf";
                break;
            default:
                break;
        }
        return vpnNodeType;
    }

    /**
     * bean转化
     *
     * @param listMap 集合Map
     * @param clazz   类型
     * @param <T>     泛型
     * @return 列表
     */
    public static <T> List<T> listMap2ListBean(Collection<?> listMap, Class<T> clazz) {
        // Logs the whole input as JSON at warn level before converting.
        LOGGER.warn("listMap:\t{}", JsonUtil.toJson(listMap));
        // Copies the elements into a fastjson array, which converts each one to clazz and keeps
        // their order.
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(listMap);
        return jsonArray.toJavaList(clazz);
    }

    /**
     * 判断是否为非evpn的l2vpn
     *
     * @param composedVpn 专线vpn
     * @return bool
     */
    public static boolean isL2VPN(ComposedVpnDetailDTO composedVpn) {
        // Reads the service type null-safely, so missing basic info or a missing type counts as
        // not L2VPN; Optional.of still needs a non-null composedVpn.
        boolean isL2 = Optional.of(composedVpn).map(ComposedVpnDetailDTO::getVpnBasicInfo).map(VPNBasicInfoDTO::getServiceType).orElse("").equalsIgnoreCase("L2VPN");
        // Among L2VPN services only a detail type of EVPN, in any case, is excluded: L2VPN with a
        // null detail type gives true, L2VPN with "evpn" gives false.
        return (isL2 && !Optional.of(composedVpn).map(ComposedVpnDetailDTO::getVpnBasicInfo).map(VPNBasicInfoDTO::getServiceDetailType).orElse("").equalsIgnoreCase("EVPN")
        );
    }
}
