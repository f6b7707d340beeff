/*
 * Resolves FDNs for objects that a converter handles and looks up network-element inventory by EMS
 * UUID. queryFdn gathers the FDN that the subclass supplies for each object. queryNeInvs runs two
 * inventory queries: the first maps EMS UUID to FDN, and the second maps FDN to inventory key
 * values. It then joins the two into a map keyed by EMS UUID. A ServiceException, or an empty
 * result at either stage, ends in an IllegalArgumentException.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.cbb.common.util.StringTools;
import com.syberel.srv.network.testmgr.util.InvQryUtil;
import com.syberel.srv.network.testmgr.util.InvQueryDataUtil;
import com.syberel.srv.network.testmgr.util.InventorySetting;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.data.inventory.InvQueryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFdnConverter<T extends U2AMO> extends AbstractEmsObjConverter<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractFdnConverter.class);

    /**
     * Subclasses return the FDN of one handled object; a null or empty result makes queryFdn skip
     * that object.
     */
    protected abstract String getFdn(T convertObj);

    private String getFdn(Entry<String, Map<String, List<String>>> fdnInvEntry, String emsUUid) {
        // Removes every [ and ] from the text of the DSRCRESID value, so a one-value list printed
        // as [abc] gives abc, while [a, b] would give "a, b".
        String fdn = StringTools.defaultString(fdnInvEntry.getValue().get(InventorySetting.COMMON.DSRCRESID.getValue())).replace(
            "[",
            StringUtils.EMPTY).replace("]", StringUtils.EMPTY);
        // An inventory row without an FDN aborts the whole query instead of being skipped.
        if (StringUtils.isEmpty(fdn)) {
            LOGGER.error("fdn is empty, emsUUid: {}", emsUUid);
            throw new IllegalArgumentException(String.format(Locale.ROOT, "fdn is empty, emsUUid: %s", emsUUid));
        }
        return fdn;
    }

    protected Map<String, String> queryFdn(Map<Integer, List<U2AMO>> emsID2convertObjs) {
        // Key and value are the same FDN, so duplicates across EMS IDs collapse into one entry;
        // the EMS ID keys of the input map play no part in the result.
        Map<String, String> emsFdn2Fdn = new HashMap<String, String>();
        for (Entry<Integer, List<U2AMO>> emsID2convertObjEntry : emsID2convertObjs.entrySet()) {
            List<U2AMO> convertObjs = emsID2convertObjEntry.getValue();
            for (U2AMO convertObj : convertObjs) {
                // Unchecked cast: every object in the input lists must be of the subclass type T,
                // or a ClassCastException is raised here.
                @SuppressWarnings("unchecked") T superObj = (T) convertObj;
                String fdn = getFdn(superObj);
                if (!StringUtils.isEmpty(fdn)) {
                    emsFdn2Fdn.put(fdn, fdn);
                }
            }
        }
        return emsFdn2Fdn;
    }

    protected Map<String, Map<String, String>> queryNeInvs(Set<String> neEmsUuids, Map<Long, String> dsrcID2EmsIDs) {
        Map<String, String> neEmsUuid2Fdn = new HashMap<>();
        try {
            InvQueryData invQueryData = InvQryUtil.qryInvByEmsUUid("1010",
                Arrays.asList(InventorySetting.COMMON.UUID.getValue(),
                    InventorySetting.COMMON.DSRCRESID.getValue(),
                    "1902"),
                new ArrayList<>(neEmsUuids));
            Map<String, Map<String, List<String>>> inv = InvQueryDataUtil.getExistInvs(invQueryData);
            LOGGER.warn("inv: {}", JsonUtil.toJson(inv));
            for (Entry<String, Map<String, List<String>>> entry : inv.entrySet()) {
                // Each returned row must carry one of the requested EMS UUIDs; otherwise
                // getEmsUuid throws and no partial result is returned.
                String emsUUid = getEmsUuid(neEmsUuids, entry);
                String fdn = getFdn(entry, emsUUid);
                neEmsUuid2Fdn.put(emsUUid, fdn);
            }
        } catch (ServiceException e) {
            LOGGER.error("ServiceException occur, errorMsg: {}", e.getMessage());
            throw new IllegalArgumentException("ServiceException occur, errorMsg");
        }
        if (MapUtils.isEmpty(neEmsUuid2Fdn)) {
            LOGGER.error("queryFdns empty. emsUuids={}", neEmsUuids);
            throw new IllegalArgumentException(String.format(Locale.ROOT, "queryFdns empty. emsUuids=%s", neEmsUuids));
        }

        // The second query maps each FDN to its NE inventory key values through the inherited
        // queryInvByFdn, which also receives dsrcID2EmsIDs.
        Map<String, Map<String, String>> fdn2InvKeyValues = queryInvByFdn(neEmsUuid2Fdn.values(), EnumResType.NE,
            dsrcID2EmsIDs,
            "dsrcResID",
            "dsrcID",
            "uuid");
        if (MapUtils.isEmpty(fdn2InvKeyValues)) {
            LOGGER.error("queryFdns empty. emsUuids={}", neEmsUuids);
            throw new IllegalArgumentException(String.format(Locale.ROOT, "queryFdns empty. emsUuids=%s", neEmsUuids));
        }

        // The join drops UUIDs whose FDN has no key values, so the result may hold fewer entries
        // than the first query found.
        return getStringMapMap(neEmsUuid2Fdn, fdn2InvKeyValues);
    }

    private String getEmsUuid(Set<String> neEmsUuids, Entry<String, Map<String, List<String>>> entry) {
        String emsUUid = StringTools.defaultString(entry.getValue().get("1902")).replace(
            "[",
            StringUtils.EMPTY).replace("]", StringUtils.EMPTY);
        // The UUID must be one of those requested, so a row carrying any other EMS UUID is
        // rejected.
        if (StringUtils.isEmpty(emsUUid) || !neEmsUuids.contains(emsUUid)) {
            LOGGER.error("emsUUid is empty or invalid.");
            throw new IllegalArgumentException("emsUUid is empty or invalid.");
        }
        return emsUUid;
    }

    private Map<String, Map<String, String>> getStringMapMap(Map<String, String> neEmsUuid2Fdn,
        Map<String, Map<String, String>> fdn2InvKeyValues) {
        Map<String, Map<String, String>> neEmsUuid2InvKeyValues = new HashMap<>();
        for (Entry<String, String> neEmsUuid2FdnEntry : neEmsUuid2Fdn.entrySet()) {
            String neEmsUuid = neEmsUuid2FdnEntry.getKey();
            String neFdn = neEmsUuid2FdnEntry.getValue();
            Map<String, String> neInvKeyValues = fdn2InvKeyValues.get(neFdn);
            // Missing key values for one FDN are only logged, and that UUID is left out instead of
            // failing the whole call.
            if (MapUtils.isEmpty(neInvKeyValues)) {
                LOGGER.error("neInvKeyValues empty. neFdn={}", neFdn);
                continue;
            }
            neEmsUuid2InvKeyValues.put(neEmsUuid, neInvKeyValues);
        }
        return neEmsUuid2InvKeyValues;
    }

    protected Set<String> getIdFromIds(Map<String, List<String>> idMaps) {
        // Flattens all ID lists into one set, so an ID listed under several keys appears only
        // once.
        Set<String> ids = new HashSet<>();
        for (Entry<String, List<String>> entry : idMaps.entrySet()) {
            ids.addAll(entry.getValue());
        }
        return ids;
    }

}
