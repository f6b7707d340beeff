/*
 * Turns NodeB names into base-station rows. Each name gets the suffix _basestation, and the
 * suffixed names are resolved to existing id records. Each row carries the record's resource id
 * and instance id, the unsuffixed name, and the fixed BASE_STATION device type. Ids are only
 * looked up here, never created, so a name with no registered record fails the not-null assertion.
 * The name-to-suffixed map is also used by the interface converter to find a NodeB's base-station
 * record.
 */
package com.syberel.srv.ipran.collector.converter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.ApplicationAssert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * NodeB转成资产对象（base_station）
 */
@Component
public class Nodeb2BaseStationConverter extends AbstractSqmModel2DmConverter<String> {
    public static final String NAME_POSTFIX = "_basestation";
    static final String DEVICE_TYPE_BASE_STATION = "BASE_STATION";
    private static final String DEVICE_TYPE = "DeviceType";

    public Nodeb2BaseStationConverter() {
        super(ImmutableList.of(RES_ID, RES_INS_ID, NAME, DEVICE_TYPE));
    }

    @Override
    public List<Map<String, Object>> convert(List<String> nodebNames) throws ServiceException {
        // Null or empty input returns an empty list with no lookup.
        if (CollectionUtils.isEmpty(nodebNames)) {
            return Collections.emptyList();
        }

        Map<String, String> nodebName2NameExs = getNodebName2NameExs(nodebNames);
        AnlyIdInfos anlyIdInfos = AnlyIdGenerator.getBySingleId(nodebName2NameExs.values());
        ArrayList<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(nodebNames.size());
        // Iterates the deduplicated linked map instead of the input list, so a name that appears
        // twice yields a single row, in first-seen order.
        for (Map.Entry<String, String> nodebName2ExNameEntry : nodebName2NameExs.entrySet()) {
            String nodebNameEx = nodebName2ExNameEntry.getValue();
            AnlyIdInfo anlyIdInfo = anlyIdInfos.getIdResult(nodebNameEx);
            String nodebName = nodebName2ExNameEntry.getKey();
            results.add(toBaseStationKeyValues(nodebName, anlyIdInfo));
        }
        return results;
    }

    private Map<String, Object> toBaseStationKeyValues(String nodebName, AnlyIdInfo anlyIdInfo) throws AnlyServiceException {
        // Throws when the lookup returned no record for this name's suffixed value.
        ApplicationAssert.notNull(
                anlyIdInfo,
                null,
                "can't find anlyIdInfo. nodebName={}",
                nodebName);

        HashMap<String, Object> baseStationKeyValues = Maps.newHashMap();
        baseStationKeyValues.put(RES_ID, anlyIdInfo.getResId());
        baseStationKeyValues.put(RES_INS_ID, anlyIdInfo.getResInsId());
        baseStationKeyValues.put(NAME, nodebName);
        baseStationKeyValues.put(DEVICE_TYPE, DEVICE_TYPE_BASE_STATION);

        return baseStationKeyValues;
    }

    /**
     * The linked map keeps the input order, and a repeated name overwrites its identical entry.
     * For example, [n1, n1] yields the single entry n1 -> n1_basestation.
     */
    static Map<String, String> getNodebName2NameExs(List<String> nodebNames) {
        HashMap<String, String> results = Maps.newLinkedHashMapWithExpectedSize(nodebNames.size());
        for (String nodebName : nodebNames) {
            results.put(nodebName, nodebName + NAME_POSTFIX);
        }
        return results;
    }
}
