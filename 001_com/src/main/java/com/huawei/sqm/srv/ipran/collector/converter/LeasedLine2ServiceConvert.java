/*
 * Converts composed-VPN detail records into flat service rows and registers the L3 and L2 VPNs
 * among them in the analysis inventory under stable long ids. convert builds one key/value map per
 * non-null record, deriving the type name through convertVpnType. It also caches the names of L3
 * VPNs in ComposedVpnUtil. It then passes the finished rows to addAnlyVpn. addAnlyVpn resolves a
 * long id per VPN name through getIdsFromExids, which creates ids for names the ID generator does
 * not yet know, and sends the rows to invUtils as "L3VPNService" and "EVPNService" records.
 */
package com.huawei.sqm.srv.ipran.collector.converter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.invidgenerator.sdk.IDGenerator;
import com.huawei.cloudsop.sqmipranservice.common.InvUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anly.inv.cbb.IDGenProxy;
import com.huawei.sqm.srv.ipran.collector.LeasedLineConsts;
import com.huawei.sqm.srv.ipran.collector.util.ComposedVpnUtil;
import com.syberel.sqmipranservice.model.ComposedVpnDetailDTO;
import com.syberel.sqmipranservice.model.VPNBasicInfoDTO;
import com.syberel.srv.ipran.collector.converter.AbstractSqmModel2DmConverter;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class LeasedLine2ServiceConvert extends AbstractSqmModel2DmConverter<ComposedVpnDetailDTO> {
    private static final Logger LOGGER = LoggerFactory.getLogger(LeasedLine2ServiceConvert.class);

    private static final String TYPE_NAME = "typeName";

    private static final String DESCRIPTION = "description";

    private static final String NETWORK_TYPE = "networkType";

    private static final String BANDWIDTH = "bandwidth";

    private static final String PROTECTION_TYPE = "protectionType";

    private static final String FC_STATE = "fcState";

    private static final String L2EVPN = "L2EVPN";

    private static final String L2VPN = "L2VPN";


    private static final String L3VPN = "L3VPN";

    private static final String L3EVPN = "L3EVPN";

    /**
     * Injected by Spring; addAnlyVpn uses it to write both analysis record lists, so convert needs
     * a container-built instance.
     */
    @Autowired
    private InvUtils invUtils;


    /**
     * The column list names exactly the eight keys that convert puts into each row, so both must
     * change together.
     */
    LeasedLine2ServiceConvert() {
        super(ImmutableList.of("resId", "name", TYPE_NAME, DESCRIPTION, NETWORK_TYPE, BANDWIDTH, PROTECTION_TYPE, FC_STATE));
    }

    @Override
    public List<Map<String, Object>> convert(List<ComposedVpnDetailDTO> sqmModels) {
        // Null or empty input returns an immutable empty list and never reaches addAnlyVpn, so no
        // inventory call is made.
        if (CollectionUtils.isEmpty(sqmModels)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(sqmModels.size());
        for (ComposedVpnDetailDTO vpnDetailDto : sqmModels) {
            if (vpnDetailDto == null) {
                continue;
            }
            // Each row is a fresh map; the bandwidth, protection and FC-state columns are always
            // present but set to null.
            Map<String, Object> composedVpnKvs = Maps.newHashMap();
            composedVpnKvs.put("resId", vpnDetailDto.getId());
            composedVpnKvs.put("name", vpnDetailDto.getName());
            String vpnType = convertVpnType(vpnDetailDto);
            // Only rows whose derived type is L3VPN have their name cached; this includes sources
            // typed L3EVPN, because convertVpnType maps them to L3VPN too.
            if (vpnType.equals(LeasedLineConsts.VpnType.L3VPN.name())) {
                ComposedVpnUtil.cacheVpnName(vpnDetailDto.getId(), vpnDetailDto.getName());
            }
            composedVpnKvs.put(TYPE_NAME, vpnType);

            composedVpnKvs.put(DESCRIPTION, vpnDetailDto.getDescription());
            // Optional.of is used because vpnDetailDto is already known to be non-null; a missing
            // basic-info block or topology yields null.
            composedVpnKvs.put(NETWORK_TYPE, Optional.of(vpnDetailDto).map(ComposedVpnDetailDTO::getVpnBasicInfo)
                    .map(VPNBasicInfoDTO::getTopology).orElse(null));
            composedVpnKvs.put(BANDWIDTH, null);
            composedVpnKvs.put(PROTECTION_TYPE, null);
            composedVpnKvs.put(FC_STATE, null);
            results.add(composedVpnKvs);
        }
        LOGGER.warn("[addAnlyVpn]start add anly L3vpnservice and evpnservice");
        // Runs after every row is built, so the inventory write sees the full batch.
        addAnlyVpn(results);
        return results;
    }

    private void addAnlyVpn(List<Map<String, Object>> results) {
        // Spring's StringUtils.isEmpty treats null and "" as empty, so rows without a name are
        // neither looked up nor registered.
        Set<String> vpnNamesSet = results.stream().filter(map -> !StringUtils.isEmpty(map.get("name"))).
                map(map -> String.valueOf(map.get("name"))).collect(Collectors.toSet());
        List<String> vpnNames = new ArrayList<>(vpnNamesSet);
        // Rows are keyed by name and the merge function keeps the first row seen. With two rows
        // both named "vpnA", only the first row's resId is registered.
        Map<String, Map<String, Object>> vpnName2Map = results.stream().filter(map -> !StringUtils.isEmpty(map.get("name"))).collect(Collectors.toMap(map -> String.valueOf(map.get("name")),
                map -> map, (key1, key2) -> key1));
        List<Map<String, Object>> vpnInfo = new ArrayList<>(vpnName2Map.values());
        LOGGER.warn("[addAnlyVpn]vpn size {}", vpnInfo.size());

        LOGGER.warn("[addAnlyVpn] add l3vpn");
        // One lookup covers all names, so a VPN's long id is keyed by its name used as the
        // external id.
        Map<String, Map<String, String>> ids = getIdsFromExids(vpnNames);
        List<Map<String, Object>> anlyAddData = new ArrayList<>();
        // Only the types that convertVpnType returns for L3 sources are picked here.
        vpnInfo.stream().filter(map -> L3VPN.equals(map.get(TYPE_NAME)) || L3EVPN.equals(map.get(TYPE_NAME))).forEach(map -> {
            Map<String, String> idMap = ids.get(map.get("name"));
            // A name with no id entry, for example when id creation failed, is logged and left out
            // rather than sent with a null id.
            if (idMap == null) {
                LOGGER.warn("[addAnlyVpn] no longid for l3vpn {}", map.get("name"));
                return;
            }
            String longId = idMap.get("longid");
            Map<String, Object> addDataMap = new HashMap<>();
            addDataMap.put("commonuuid", map.get("resId"));
            addDataMap.put("showName", map.get("name"));
            // The long id fills both res_ins_id and uuid, while commonuuid keeps the source
            // resource id.
            addDataMap.put("res_ins_id", longId);
            addDataMap.put("uuid", longId);
            anlyAddData.add(addDataMap);
        });
        // The list is passed even when empty, so addAnly is called once per type on every convert.
        invUtils.addAnly("L3VPNService", anlyAddData);

        LOGGER.warn("[addAnlyVpn] add l2vpn");
        List<Map<String, Object>> anlyAddDataOfEvpnService = new ArrayList<>();
        // The L2 types, including the L2EVPN value made for EVPN detail types, go to the EVPN
        // service list.
        vpnInfo.stream().filter(map -> L2VPN.equals(map.get(TYPE_NAME)) || L2EVPN.equals(map.get(TYPE_NAME))).forEach(map -> {
            Map<String, String> idMap = ids.get(map.get("name"));
            if (idMap == null) {
                LOGGER.warn("[addAnlyVpn] no longid for l2vpn {}", map.get("name"));
                return;
            }
            String longId = idMap.get("longid");
            Map<String, Object> addDataMap = new HashMap<>();
            addDataMap.put("commonuuid", map.get("resId"));
            addDataMap.put("showName", map.get("name"));
            addDataMap.put("res_ins_id", longId);
            addDataMap.put("uuid", longId);
            anlyAddDataOfEvpnService.add(addDataMap);
        });
        invUtils.addAnly("EVPNService", anlyAddDataOfEvpnService);
        LOGGER.warn("[addAnlyVpn] add l3vpn&evpn success!");
    }


    /**
     * Maps each external id to the ID generator's entry for it and creates entries for ids it
     * lacks. If the first query fails, the list stays empty, so every id is treated as new. If
     * creation fails, those ids are simply absent from the result.
     */
    private Map<String, Map<String, String>> getIdsFromExids(List<String> exids) {
        LOGGER.info("[exid]:{}", JsonUtil.toJson(exids));
        List<Map<String, String>> exid2Commonuuids = Lists.newArrayList();
        try {
            exid2Commonuuids = IDGenProxy.getIDMapByExids(exids);
        } catch (ServiceException e) {
            LOGGER.error("get longid error");
        }
        LOGGER.info("[exid2Commonuuids]:{}", JsonUtil.toJson(exid2Commonuuids));
        // Entries are keyed by their "exid" value; Collectors.toMap without a merge function
        // throws IllegalStateException if two entries share one exid.
        Map<String, Map<String, String>> exid2KeyValues = exid2Commonuuids.stream().collect(
                Collectors.toMap(map -> map.get("exid"), map -> map
                ));
        List<String> exidsNotPresentInIDGen = exids.stream().filter(exid -> !exid2KeyValues.containsKey(exid)).collect(Collectors.toList());
        final List<Map<String, String>> exidAndCommonUuids = Lists.newArrayListWithCapacity(exidsNotPresentInIDGen.size());
        // Each unknown exid is paired with a freshly generated common uuid before the batch
        // creation request.
        exidsNotPresentInIDGen.forEach(id -> {
            String commonUuid = IDGenerator.getInstance().createID();
            Map<String, String> exidMap = new HashMap<>();
            exidMap.put("uuid", commonUuid);
            exidMap.put("exid", id);
            exidAndCommonUuids.add(exidMap);
        });
        LOGGER.info("[exidsNotPresentInIDGen]:{}", JsonUtil.toJson(exidsNotPresentInIDGen));
        // Skipping the creation call when all ids exist avoids a needless remote request.
        if (!exidsNotPresentInIDGen.isEmpty()) {
            List<Map<String, String>> genIds = Lists.newArrayList();
            try {
                genIds = IDGenProxy.createLongidsByExids(exidAndCommonUuids);
            } catch (ServiceException | IOException e) {
                LOGGER.error("get longid error");
            }
            // Created entries are added to the same map, so callers see existing and new ids in
            // one lookup keyed by exid.
            genIds.forEach(map -> exid2KeyValues.put(map.get("exid"), map));
        }
        return exid2KeyValues;
    }

    /**
     * Derives the row type from the service type and detail type in the basic-info block, with ""
     * when either is missing.
     */
    private String convertVpnType(ComposedVpnDetailDTO vpnDetailDto) {
        String sourceType = Optional.of(vpnDetailDto).map(ComposedVpnDetailDTO::getVpnBasicInfo)
                .map(VPNBasicInfoDTO::getServiceType).orElse("");

        String sourceDetailType = Optional.of(vpnDetailDto).map(ComposedVpnDetailDTO::getVpnBasicInfo)
                .map(VPNBasicInfoDTO::getServiceDetailType).orElse("");

        LOGGER.warn("convertVpnType, vpnType = {}, vpnDetailType = {}", sourceType, sourceDetailType);

        // Both L3 source types collapse to the single L3VPN enum name.
        if (L3EVPN.equals(sourceType) || L3VPN.equals(sourceType)) {
            return LeasedLineConsts.VpnType.L3VPN.name();
        }

        // An L2VPN whose detail type is exactly "EVPN" becomes L2EVPN; any other detail type keeps
        // L2VPN.
        if (L2VPN.equals(sourceType)) {
            if ("EVPN".equals(sourceDetailType)) {
                return L2EVPN;
            }

            return L2VPN;
        }

        // Any other service type, or "" when none is set, passes through unchanged.
        return sourceType;
    }
}
