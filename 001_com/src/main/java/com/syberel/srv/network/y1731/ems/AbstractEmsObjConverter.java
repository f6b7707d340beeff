/*
 * Maps a set of ems UUIDs to their FDN and an integer emsID, and gives subclasses helpers to group
 * and filter converted objects by emsID. queryFdns first looks up each UUID's FDN in inventory,
 * then queries the resource inventory for those FDNs in pages of 20, once per data source from
 * InvQryUtil.getDsrcId, tagging each row with that source's dsrcID. getStringPairMap turns each
 * row's dsrcID into an emsID and records the result in the shared scanner, so setScanner must be
 * called before queryFdns. IP interfaces take a two-step path: NE FDNs are cut from the interface
 * FDNs, their NE UUIDs fetched, and interfaces are then filtered by both. Subclasses supply
 * getEnumResType and supporRspConvert.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.ems.FDNParser;
import com.huawei.sqm.platform.inv.DsrcMappingQuery;
import com.huawei.sqm.platform.inv.EnumResType;
import com.huawei.sqm.platform.inv.EnumSolutionType;
import com.huawei.sqm.platform.inv.GpInvQuery;
import com.syberel.srv.network.testmgr.util.InvQryUtil;
import com.syberel.srv.network.testmgr.util.InvQueryDataUtil;
import com.syberel.srv.network.testmgr.util.InventorySetting;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.data.inventory.InvQueryData;
import com.utraffic.cbb.sdk.listutil.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: Base class for EmsObject converter.
 *
 */
public abstract class AbstractEmsObjConverter<T extends U2AMO> implements IEmsObjConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractEmsObjConverter.class);

    /**
     * Serves as the grouping attribute of every inventory query built here and as a requested
     * property in queryFdns.
     */
    private static final String DSRC_RES_ID = "dsrcResID";

    /**
     * FDNs are queried in pages of this size; for example 45 FDNs give pages of 20, 20 and 5.
     */
    private static final int SIZE_PER_PAGE = 20;

    /**
     * EmsModel scanner.
     *
     */
    protected EmsModelConverter<?, ?> scanner;

    /**
     * Must run before queryFdns, since getStringPairMap calls scanner unconditionally.
     */
    void setScanner(EmsModelConverter<?, ?> scanner) {
        this.scanner = scanner;
    }

    /**
     * Query FDN info by ems uuids.
     *
     * @param emsUuids ems uuids
     * @param resType res type
     * @return Map of key-ems uuid and value-Pair object which contain fdn and emsId
     */
    protected Map<String, Pair<String, Integer>> queryFdns(Set<String> emsUuids, EnumResType resType) {
        // get emsUuid2Fdn map
        Map<String, String> emsUuid2Fdn = getEmsUuid2FdnMap(emsUuids);
        // get fdn is null, throw IllegalArgumentException
        if (MapUtils.isEmpty(emsUuid2Fdn)) {
            // An empty map comes both from no UUID matching and from a swallowed ServiceException
            // in getEmsUuid2FdnMap; both end here as IllegalArgumentException.
            LOGGER.error("queryFdns empty. emsUuids={}", emsUuids);
            throw new IllegalArgumentException(String.format(Locale.ROOT, "fdn is empty, emsUuids: %s", emsUuids));
        }
        // get emsId: dsrcId
        Map<Long, String> dsrcID2EmsIDs = InvQryUtil.getDsrcId();
        // Each entry leads to one query per page later; if this map is empty the inventory query
        // returns nothing and the next check throws.
        LOGGER.warn("dsrcID2EmsIDs={}", dsrcID2EmsIDs);

        // getStringPairMap later looks results up by FDN and reads the dsrcID from each row.
        Map<String, Map<String, String>> fdn2ResInvs = queryInvByFdn(emsUuid2Fdn.values(), resType, dsrcID2EmsIDs,
                DSRC_RES_ID, "dsrcID");
        // get getFdn2ResInvs if map empty, throw IllegalArgumentException
        if (MapUtils.isEmpty(fdn2ResInvs)) {
            LOGGER.error("query res inv empty. resType={}, dsrcResID={}", resType, emsUuid2Fdn.values());
            throw new IllegalArgumentException(String.format(Locale.ROOT,
                    "query res inv empty. resType=%s, dsrcResID=%s", resType, emsUuid2Fdn.values()));
        }

        // UUIDs whose emsID cannot be resolved are dropped, so the result may hold fewer entries
        // than emsUuids.
        return getStringPairMap(resType, emsUuid2Fdn, dsrcID2EmsIDs, fdn2ResInvs);
    }

    /**
     * Property values arrive as lists, so each is printed with toString and its brackets are
     * stripped: a list holding abc prints as [abc] and yields abc. A ServiceException from the
     * query is only logged and leaves the map empty; the IllegalArgumentException thrown inside
     * the loop propagates to the caller.
     */
    private Map<String, String> getEmsUuid2FdnMap(Set<String> emsUuids) throws IllegalArgumentException {
        Map<String, String> emsUuid2Fdn = new HashMap<>();
        try {
            // query ne inv by ne uuid
            InvQueryData invQueryData = InvQryUtil.qryInvByEmsUUid("1010",
                    Arrays.asList(InventorySetting.COMMON.UUID.getValue(), InventorySetting.COMMON.DSRCRESID.getValue(), "1902"), new ArrayList<>(emsUuids));
            Map<String, Map<String, List<String>>> inv = InvQueryDataUtil.getExistInvs(invQueryData);
            LOGGER.warn("inv: {}", JsonUtil.toJson(inv));
            Optional.ofNullable(inv.entrySet()).ifPresent(entries -> entries.stream().forEach(entry -> {
                String emsUUid = entry.getValue().get("1902").toString().replace("[", "").replace("]", "");
                // An unrequested or empty UUID aborts the whole lookup rather than skipping that
                // entry.
                if (StringUtils.isEmpty(emsUUid) || !emsUuids.contains(emsUUid)) {
                    LOGGER.error("emsUUid is empty or invalid.");
                    throw new IllegalArgumentException("emsUUid is empty or invalid.");
                }
                String fdn = entry.getValue().get(InventorySetting.COMMON.DSRCRESID.getValue()).toString().replace("[", "").replace("]", "");
                // get fdn is null, throw IllegalArgumentException
                if (StringUtils.isEmpty(fdn)) {
                    LOGGER.error("fdn is empty, emsUUid: {}", emsUUid);
                    throw new IllegalArgumentException(String.format(Locale.ROOT, "fdn is empty, emsUUid: %s", emsUUid));
                }
                // If two entries carry the same UUID, the later one overwrites the earlier.
                emsUuid2Fdn.put(emsUUid, fdn);
            }));
        } catch (ServiceException e) {
            LOGGER.error("ServiceException occur, errorMsg: {}", e.getMessage());
        }

        return emsUuid2Fdn;
    }

    private Map<String, Pair<String, Integer>> getStringPairMap(EnumResType resType, Map<String, String> emsUuid2Fdn,
        Map<Long, String> dsrcID2EmsIDs, Map<String, Map<String, String>> fdn2ResInvs) {
        Map<String, Pair<String, Integer>> uuid2FdnEmsIDs = new HashMap<>();
        // get ems uuid : Pair<fdn, emsId> map
        Optional.ofNullable(emsUuid2Fdn.entrySet()).ifPresent(entries -> entries.stream().forEach(entry -> {
            String emsUuid = entry.getKey();
            String fdn = entry.getValue();
            // The emsID is taken from the dsrcID of this FDN's inventory. If it cannot be
            // resolved, no entry is added for this uuid.
            Integer emsID = getEmsID(fdn2ResInvs.get(fdn), dsrcID2EmsIDs);
            if (null != emsID) {
                uuid2FdnEmsIDs.put(emsUuid, new Pair<>(fdn, emsID));
            }
        }));

        // The scanner is updated under resType even when no emsID could be resolved and the map is
        // empty.
        scanner.addUuid2FdnEmsIDs(resType, uuid2FdnEmsIDs);

        return uuid2FdnEmsIDs;
    }

    /**
     * The IP_INTERFACE check comes before the empty check; an empty collection there still yields
     * an empty map, because partitioning it gives no pages.
     */
    protected Map<String, Map<String, String>> queryInvByFdn(Collection<String> fdns, EnumResType resType, Map<Long, String> dsrcID2EmsIDs,
        String... propertyNames) {
        if (EnumResType.IP_INTERFACE.equals(resType)) {
            return queryInvByFdn4IPInterface(fdns, resType, dsrcID2EmsIDs, propertyNames);
        }
        if (CollectionUtils.isEmpty(fdns)) {
            return Collections.emptyMap();
        }
        Map<String, Map<String, String>> fdn2ResInvs = new HashMap<>();
        // Results from all pages and all data sources are merged into one map; for an FDN found in
        // several sources, the source iterated last wins because of putAll.
        List<List<String>> fdnForEachPage = ListUtil.getInstance().splitList(new ArrayList<>(fdns), SIZE_PER_PAGE);
        for (List<String> each : fdnForEachPage) {
            GpInvQuery gpInvQuery = new GpInvQuery(resType, EnumSolutionType.ALL, false);
            gpInvQuery.setPropertyList(propertyNames);
            gpInvQuery.setGroupAttrName(DSRC_RES_ID);
            gpInvQuery.addFilters("dsrcResID", each);

            Optional.ofNullable(dsrcID2EmsIDs.entrySet()).ifPresent(entries -> entries.stream().forEach(entry -> {
                // The same query object is reused for each data source, with only the source list
                // changed between calls.
                gpInvQuery.setDsrcIDList(new String[] {entry.getValue()});
                Map<String, Map<String, String>> tmpResults = InvQryUtil.addDsrcID((Map) gpInvQuery.queryQuietly());
                if (!MapUtils.isEmpty(tmpResults)) {
                    // The rows came from this data source, so they carry its dsrcID.
                    tmpResults.values().forEach(inv -> inv.put("dsrcID", String.valueOf(entry.getKey())));
                    fdn2ResInvs.putAll(tmpResults);
                }
            }));
        }
        return fdn2ResInvs;
    }

    /**
     * Solution of IpInterface: query NE by fdn, then query IPInterface by NE uuid and fdn.
     */
    protected Map<String, Map<String, String>> queryInvByFdn4IPInterface(Collection<String> fdns, EnumResType resType,
        Map<Long, String> dsrcID2EmsIDs, String... propertyNames) {
        Map<String, Map<String, String>> fdn2ResInvsAfterFilter = new HashMap<>();
        ListUtils.partition(fdns.stream().collect(Collectors.toList()), SIZE_PER_PAGE).forEach(subFdns -> {
            // Interface FDNs that do not match the NE pattern add nothing here but are still used
            // in the dsrcResID filter below.
            Set<String> neFdns = getNeFdnByIPInterfaceFdn(subFdns);
            LOGGER.warn("neFdns:{}", neFdns.toString());
            // Resource type NE takes the paged path of queryInvByFdn and asks only for uuid, whose
            // values become the devID filter.
            Map<String, Map<String, String>> neFdn2ResInvs = queryInvByFdn(neFdns, EnumResType.NE, dsrcID2EmsIDs, "uuid");

            List<String> neUUIDs = neFdn2ResInvs.values().stream().map(inv -> inv.get("uuid")).collect(Collectors.toList());
            LOGGER.warn("neUUIDs:{}", neUUIDs.toString());
            GpInvQuery gpInvQuery = new GpInvQuery(resType, EnumSolutionType.ALL, false);
            gpInvQuery.setPropertyList(propertyNames);
            gpInvQuery.setGroupAttrName(DSRC_RES_ID);
            gpInvQuery.addFilters("devID", neUUIDs);
            gpInvQuery.addFilters("dsrcResID", subFdns);

            Map<String, Map<String, String>> fdn2ResInvs = new HashMap<>();
            Optional.ofNullable(dsrcID2EmsIDs.entrySet()).ifPresent(entries -> entries.stream().forEach(entry -> {
                gpInvQuery.setDsrcIDList(new String[] {entry.getValue()});
                Map<String, Map<String, String>> tmpResults = InvQryUtil.addDsrcID((Map) gpInvQuery.queryQuietly());
                if (!org.apache.commons.collections.MapUtils.isEmpty(tmpResults)) {
                    tmpResults.values().forEach(inv -> inv.put("dsrcID", String.valueOf(entry.getKey())));
                    fdn2ResInvs.putAll(tmpResults);
                }
            }));
            // Only rows keyed by an FDN of this page are kept, so rows returned under any other
            // key are dropped.
            Optional.ofNullable(fdn2ResInvs.entrySet()).ifPresent(entries -> entries.stream().forEach(entry -> {
                String fdn = entry.getKey();
                if (subFdns.contains(fdn)) {
                    fdn2ResInvsAfterFilter.put(fdn, entry.getValue());
                }
            }));
        });
        return fdn2ResInvsAfterFilter;
    }

    private Set<String> getNeFdnByIPInterfaceFdn(
        Collection<String> fdns) {
        Set<String> neFdns = new HashSet<>();
        // Takes the shortest prefix that ends in ,NE= plus digits and is followed by a comma; for
        // A=1,NE=123,IF=2 the group is A=1,NE=123. An FDN that ends right after the NE number has
        // no following comma and does not match.
        Pattern pattern = Pattern.compile("^(.*?,NE=\\d+),.*$");
        fdns.stream().forEach(fdn -> {
            Matcher matcher = pattern.matcher(fdn);
            if (matcher.find()) {
                neFdns.add(matcher.group(1));
            }
        });

        return neFdns;
    }

    /**
     * Returns null when the row or the source map is empty, or when dsrcID or the mapped emsID is
     * not digits only; StringUtils.isNumeric is false for null, empty or signed text such as -1.
     * For example dsrcID 7 is looked up as 7L and a mapped value of 12 becomes 12. A digit string
     * beyond int range makes Integer.valueOf throw NumberFormatException.
     */
    private Integer getEmsID(Map<String, String> resInv, Map<Long, String> dsrcID2EmsIDs) {
        if (MapUtils.isEmpty(resInv) || MapUtils.isEmpty(dsrcID2EmsIDs)) {
            return null;
        } else {
            String dsrcID = resInv.get("dsrcID");
            if (!StringUtils.isNumeric(dsrcID)) {
                return null;
            }
            String emsID = DsrcMappingQuery.getEmsID(Long.valueOf(dsrcID), dsrcID2EmsIDs);
            // The value must be numeric text for Integer.valueOf.
            return StringUtils.isNumeric(emsID) ? Integer.valueOf(emsID) : null;
        }
    }

    /**
     * add emsObj.
     */
    protected void addEmsObj(Integer emsID, U2AMO superObj, U2AMO emsObj,
        Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObjs) {
        // The inner map is created on the first use of an emsID; a repeated superObj replaces its
        // earlier emsObj.
        Map<U2AMO, U2AMO> tmpConvertObjs = emsID2ConvertObjs.computeIfAbsent(emsID, k -> new HashMap<>());
        tmpConvertObjs.put(superObj, emsObj);
    }

    protected abstract EnumResType getEnumResType();

    /**
     * filterRspObjs.
     *
     * @param emsID2convertObjs emsID2otrpObjs
     * @return objects of real obj can convert to rspObj
     */
    protected Map<Integer, List<U2AMO>> filterRspObjs(Map<Integer, List<U2AMO>> emsID2convertObjs) {
        // Null elements are skipped, and an emsID with no supported element gets no key at all.
        // The cast to T is unchecked, so an element of another U2AMO subtype fails only when the
        // subclass's supporRspConvert receives it.
        Map<Integer, List<U2AMO>> filterPwObjs = new HashMap<>();
        Optional.ofNullable(emsID2convertObjs.entrySet()).ifPresent(entries -> entries.stream().forEach(
            entry -> entry.getValue().stream().forEach(ele -> {
                if (null == ele) {
                    return;
                }
                T superObj = (T) ele;
                if (supporRspConvert(superObj)) {
                    List<U2AMO> lst = filterPwObjs.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
                    lst.add(superObj);
                }
            })
        ));
        return filterPwObjs;
    }

    protected abstract boolean supporRspConvert(T obj);

    /**
     * A null NE id from FDNParser becomes the key null through String.valueOf. FDNs with the same
     * NE id collapse into one key, and the value iterated last wins.
     */
    protected Map<String, String> toEmsNeId2Uuids(Map<String, String> fdn2Uuids) {
        Map<String, String> emsNeId2Uuids = new HashMap<>();
        Optional.ofNullable(fdn2Uuids.entrySet()).ifPresent(entries -> entries.stream().forEach(entry -> {
            String fdn = entry.getKey();
            Integer emsNeId = FDNParser.getEmsNeId(fdn);
            emsNeId2Uuids.put(String.valueOf(emsNeId), entry.getValue());
        }));
        return emsNeId2Uuids;
    }

}
