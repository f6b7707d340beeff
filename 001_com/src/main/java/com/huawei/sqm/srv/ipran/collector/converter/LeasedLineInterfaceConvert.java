/*
 * Builds paged interface (sub-port) rows for two targets, a "dm" model and an "anly" analysis
 * model, from JSON files listed by ComposedVpnSyncHandler. Each convert call re-splits the file
 * list into composed-VPN files and AP files. It returns two rows, "fromVpn" first and then
 * "fromAP", each holding the two target lists as JSON strings. Both readers resume from a
 * per-source file index kept in this singleton component, so successive calls walk through the
 * files page by page until resetIndex rewinds them. Rows from VPN files are joined with EVI
 * records from inventory; rows from AP files get only the service name, the VPN id and the VLAN.
 */
package com.huawei.sqm.srv.ipran.collector.converter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonUtils;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.srv.ipran.collector.ComposedVpnSyncHandler;
import com.huawei.sqm.srv.ipran.collector.LeasedLineConsts;
import com.huawei.sqm.srv.ipran.collector.LeasedLineInterfaceSyncHandler;
import com.huawei.sqm.srv.ipran.collector.util.ComposedVpnUtil;
import com.huawei.sqm.srv.ipran.collector.util.InvUtil;
import com.huawei.sqm.srv.ipran.collector.util.TpUtil;
import com.syberel.sqmipranservice.model.ComposedVpnDetailDTO;
import com.syberel.sqmipranservice.model.TpDTO;
import com.syberel.srv.ipran.collector.converter.AbstractSqmModel2DmConverter;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LeasedLineInterfaceConvert extends AbstractSqmModel2DmConverter<TpDTO> {
    private static final Logger log = LoggerFactory.getLogger(LeasedLineInterfaceConvert.class);
    private static final com.huawei.nce.analyzer.util.Logger LOGGER = com.huawei.nce.analyzer.util.LoggerFactory.getLogger(LeasedLineInterfaceSyncHandler.class);
    private static final String SERVICE_NAME = "serviceName";

    private static final String VLAN_ID = "vlanID";

    /**
     * Row count at which a page stops taking files. The check runs before each file is loaded, so
     * a page can pass this limit by up to one file's rows.
     */
    private static final int MAX_NUM_PER_PAGE = 10000;

    private static final String DM = "dm";

    private static final String ANLY = "anly";

    private static final int INITIAL_CAPACITY = 2;

    /**
     * Index of the next file to read. It advances past each file read, and resetIndex sets it
     * back to 0.
     */
    private int currentApFileIndex;

    /**
     * Same resume index as currentApFileIndex, but for the composed-VPN file array.
     */
    private int currentComposedVpnFileIndex;

    /**
     * Replaced on every convert call; the indexes are not reset then, so they must still fit the
     * new arrays.
     */
    private File[] apFileUrls;

    private File[] composedVpnFileUrls;

    /**
     * The three columns match the "resId", DM and ANLY keys that each page row carries.
     */
    LeasedLineInterfaceConvert() {
        super(ImmutableList.of("resId", DM, ANLY));
    }

    @Override
    public List<Map<String, Object>> convert(List<TpDTO> sqmModels)
            throws IOException, ServiceException {

        // The file list comes from ComposedVpnSyncHandler's static state rather than from
        // sqmModels, so the sync handler must have produced its output before this runs.
        ComposedVpnSyncHandler.SuperFileRestOut superFileRestOut = ComposedVpnSyncHandler.getFileRestOut();

        final List<String> outFileUrls = superFileRestOut.getFileUrls();
        apFileUrls = ComposedVpnUtil.getFilesByType(outFileUrls, LeasedLineConsts.Source.AP);
        composedVpnFileUrls = ComposedVpnUtil.getFilesByType(outFileUrls, LeasedLineConsts.Source.COMPOSED_VPN);
        int size = 0;
        List<Map<String, Object>> result = new ArrayList<>();
        // Both readers start at a count of 0, so each source fills its own page independently in
        // one call.
        result.add(resolveInterfaceFromVpn(size));
        result.add(resolveInterfaceFromAP(size));
        return result;
    }

    private Map<String, Object> resolveInterfaceFromAP(int size) {
        int sizeCopy = size;
        Map<String, Object> result = new HashMap<>(INITIAL_CAPACITY);
        List<Map<String, Object>> dmList = Lists.newArrayList();
        List<Map<String, Object>> anlyList = Lists.newArrayList();
        // Example: with files of 6000 rows each, file 0 brings the count to 6000 and file 1 to
        // 12000. The check at file 2 then stops the loop and stores index 2 for the next call.
        for (int i = currentApFileIndex; i < apFileUrls.length; i++) {

            // Storing i, not i + 1, makes the next call start with the file that was not read.
            if (sizeCopy >= MAX_NUM_PER_PAGE) {
                currentApFileIndex = i;
                break;
            }

            try {
                // A file that fails to load aborts the whole call; its index was never advanced,
                // so a later call retries the same file.
                List<TpDTO> tpdtos = JsonUtils.loadArray(apFileUrls[i].toPath(), TpDTO.class);
                LOGGER.info("tpdtos:{}", JsonUtil.toJson(tpdtos));
                List<Map<String, Object>> publicMaps = Lists.newArrayList();
                List<Map<String, Object>> dmMaps = Lists.newArrayList();
                resolveTpdtos(tpdtos, publicMaps, dmMaps);
                dmList.addAll(dmMaps);

                LOGGER.warn("update DM.Interface success, start to update ANLY.Interface.");
                // For AP data the EVI lookup only feeds this emptiness log; the ANLY rows come
                // from putServiceName and carry no EVI fields.
                Map<String, Map<String, Object>> serviceName2Map = queryEvi(publicMaps);

                if (MapUtils.isEmpty(serviceName2Map)) {
                    LOGGER.error("serviceName2Map is empty. longjing will be failed!");
                }

                List<Map<String, Object>> anlyUpdateData = new ArrayList<>();
                publicMaps.forEach(map -> {
                    Map<String, Object> updateMap = putServiceName(map);
                    anlyUpdateData.add(updateMap);

                });

                anlyList.addAll(anlyUpdateData);
                // Counts every TP loaded from the file, including physical ports that
                // resolveTpdtos drops.
                sizeCopy += tpdtos.size();
            } catch (BaizeResourceException | IOException e) {
                LOGGER.error("load file failed, file: {}", apFileUrls[i].getName(), e);
                throw new IllegalStateException("load file failed: " + apFileUrls[i].getName(), e);
            }
            // Advanced only after a file is fully processed; once every file is read, later calls
            // return empty lists until resetIndex.
            currentApFileIndex = i + 1;
        }

        result.put("resId", "fromAP");
        result.put(DM, JsonUtil.toJson(dmList));
        result.put(ANLY, JsonUtil.toJson(anlyList));
        return result;
    }

    /**
     * Fills dmMaps for every kept TP and publicMaps only for TPs that are not virtual
     * aggregations. A ServiceException for one TP is logged and that TP adds no rows, while the
     * rest continue.
     */
    private void resolveTpdtos(List<TpDTO> tpdtos, List<Map<String, Object>> publicMaps, List<Map<String, Object>> dmMaps) {
        tpdtos.forEach(tp -> {
            try {
                // A name without "." is taken as a physical port and skipped; only sub-ports such
                // as "GE0/1/0.100" go on.
                if (!tp.getName().contains(".")) {
                    LOGGER.warn("tp->{} may be a physical port,  but we need sub port.");
                    return;
                }
                List<String> resIds;
                // A virtual aggregation can expand to several resource ids, one per DM row, but it
                // gets no ANLY row.
                if (TpUtil.isVirtualAgg(tp)) {
                    resIds = TpUtil.fillMasterAndSlaveIpInfForVirtAgg(tp);
                } else {
                    resIds = Collections.singletonList(ComposedVpnUtil.getSubInfResId(tp));
                    for (String resId : resIds) {
                        Map<String, Object> pMap = new HashMap<>();
                        pMap.put("rssUuid", resId);
                        pMap.put("vpnResId", tp.getComposedVpnId());
                        pMap.put("vlanID", ComposedVpnUtil.getVlanId(tp).orElse(null));
                        fillServiceName(tp, pMap);
                        publicMaps.add(pMap);
                    }
                }
                for (String resId : resIds) {
                    Map<String, Object> dmMap = new HashMap<>();
                    dmMap.put("rssUuid", resId);
                    fillServiceName(tp, dmMap);
                    dmMaps.add(dmMap);
                }
            } catch (ServiceException e) {
                LOGGER.error("add tp to updatetps fails", e);
            }
        });
    }

    /**
     * The TP's own VPN name wins. Without it, the name cached by VPN id is used, and when both are
     * missing the key is left out of the map.
     */
    private void fillServiceName(TpDTO tp, Map<String, Object> map) {
        if (tp.getComposedVpnName() != null) {
            map.put("MobileCarrier_serviceName", tp.getComposedVpnName());
        } else {
            String name = ComposedVpnUtil.getVpnNameFromCache(tp.getComposedVpnId());
            if (StringUtils.isNotEmpty(name)) {
                map.put("MobileCarrier_serviceName", name);
            }
        }
    }

    /**
     * Looks up EVI records whose serviceName is in the batch and re-keys them by service name
     * joined directly to nodeRssUuid. For example, "vpnA" and "ne7" give "vpnAne7". When two
     * records share a key, the first is kept.
     */
    private Map<String, Map<String, Object>> queryEvi(List<Map<String, Object>> tpdtosMap) {
        LOGGER.warn("tpdtosMap:{}", JsonUtil.toJson(tpdtosMap));
        // String.valueOf turns a missing service name into the text "null", so such rows still
        // take part in the query.
        List<String> serviceNames = tpdtosMap.stream().map(map -> String.valueOf(map.get("MobileCarrier_serviceName"))).collect(Collectors.toList());
        Map<String, Map<String, Object>> eviDatas = InvUtil.query("Evi", SERVICE_NAME, serviceNames, Arrays.asList("rssUuid", SERVICE_NAME, "name", "nodeRssUuid"));
        LOGGER.warn("eviDatas:{}", JsonUtil.toJson(eviDatas));
        Map<String, Map<String, Object>> serviceNameNeId2map = eviDatas.entrySet().stream().collect(Collectors.toMap(
                entry -> String.format(Locale.ENGLISH, "%s%s", entry.getValue().get(SERVICE_NAME), entry.getValue().get("nodeRssUuid")),
                Map.Entry::getValue,
                (key1, key2) -> key1));
        LOGGER.warn("serviceNameNeId2map:{}", JsonUtil.toJson(serviceNameNeId2map));
        return serviceNameNeId2map;
    }

    private Map<String, Object> resolveInterfaceFromVpn(int size) {
        Map<String, Object> result = new HashMap<>(INITIAL_CAPACITY);
        List<Map<String, Object>> dmList = Lists.newArrayList();
        List<Map<String, Object>> anlyList = Lists.newArrayList();
        int sizeCopy = size;
        // Same paging and resume rules as the AP loop, counted on the generated ANLY interface
        // rows.
        for (int i = currentComposedVpnFileIndex; i < composedVpnFileUrls.length; i++) {

            if (sizeCopy >= MAX_NUM_PER_PAGE) {
                currentComposedVpnFileIndex = i;
                break;
            }

            try {
                List<ComposedVpnDetailDTO> composedVpns = JsonUtils.loadArray(composedVpnFileUrls[i].toPath(), ComposedVpnDetailDTO.class);

                // The two ComposedVpnUtil calls build separate row sets from the same VPNs: one
                // feeds the EVI join for ANLY, the other becomes the DM list.
                List<Map<String, Object>> tpdtos = ComposedVpnUtil.genInfMsg(composedVpns);
                List<Map<String, Object>> tpdtosDM = ComposedVpnUtil.genInfMsgOfNewModel(composedVpns);
                dmList.addAll(tpdtosDM);

                LOGGER.warn("update DM.Interface success, start to update ANLY.Interface.evi.");
                List<Map<String, Object>> anlyUpdateData = new ArrayList<>();
                Map<String, Map<String, Object>> serviceNameNeId2Map = queryEvi(tpdtos);
                LOGGER.error("DM.tpdtos:{}", JsonUtil.toJson(tpdtos));
                tpdtos.forEach(map -> {
                    String serviceName = String.valueOf(map.get("MobileCarrier_serviceName"));
                    String neId = String.valueOf(map.get("neId"));
                    // The key is built exactly as in queryEvi, from serviceName and neId; a row
                    // with no matching EVI gets an empty map, so its EVI fields are null.
                    Map<String, Object> mapOfServiceNameNeId = serviceNameNeId2Map.getOrDefault(String.format(Locale.ENGLISH, "%s%s", serviceName, neId), Maps.newHashMap());
                    Map<String, Object> updateMap = putEvi(map, mapOfServiceNameNeId);
                    anlyUpdateData.add(updateMap);
                });
                anlyList.addAll(anlyUpdateData);
                sizeCopy += tpdtos.size();
            } catch (BaizeResourceException | IOException e) {
                LOGGER.error("load file failed, file: {}", composedVpnFileUrls[i].getName(), e);
                throw new IllegalStateException("load file failed: " + composedVpnFileUrls[i].getName(), e);
            }
            currentComposedVpnFileIndex = i + 1;
        }

        result.put("resId", "fromVpn");
        result.put(DM, JsonUtil.toJson(dmList));
        result.put(ANLY, JsonUtil.toJson(anlyList));
        return result;
    }

    /**
     * Maps an interface row and its matched EVI record to the ANLY update shape, with the VPN id
     * as serviceID.
     */
    private Map<String, Object> putEvi(Map<String, Object> map, Map<String, Object> mapOfServiceNameNeId) {
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("commonuuid", map.get("rssUuid"));
        updateMap.put(SERVICE_NAME, map.get("MobileCarrier_serviceName"));
        updateMap.put("serviceID", map.get("vpnId"));
        updateMap.put("eviName", mapOfServiceNameNeId.get("name"));
        updateMap.put("eviCommonUuid", mapOfServiceNameNeId.get("rssUuid"));
        updateMap.put(VLAN_ID, map.get(VLAN_ID));
        return updateMap;
    }

    /**
     * AP counterpart of putEvi: it takes serviceID from vpnResId and has no EVI name or uuid.
     */
    private Map<String, Object> putServiceName(Map<String, Object> map) {
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("commonuuid", map.get("rssUuid"));
        updateMap.put(SERVICE_NAME, map.get("MobileCarrier_serviceName"));
        updateMap.put("serviceID", map.get("vpnResId"));
        updateMap.put(VLAN_ID, map.get(VLAN_ID));
        return updateMap;
    }

    /**
     * Must be called before a new pass over the files; otherwise convert resumes where the last
     * pass stopped.
     */
    public void resetIndex() {
        currentApFileIndex = 0;
        currentComposedVpnFileIndex = 0;
    }
}
