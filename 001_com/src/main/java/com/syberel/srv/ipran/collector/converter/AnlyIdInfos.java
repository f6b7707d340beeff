/*
 * Indexes id records by exchange id so that converters can find the record for a group of values.
 * When two records share an exchange id, the later one replaces the earlier. Lookups recompute the
 * exchange id from raw values with ExIdGenerator, so callers must pass exactly the values that
 * were used to request the ids.
 */
package com.syberel.srv.ipran.collector.converter;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AnlyIdInfos {
    private final Map<String, AnlyIdInfo> exIds2IdInfos = Maps.newHashMap();

    AnlyIdInfos() {
    }

    public AnlyIdInfos(List<Map<String, String>> idMaps) {
        add(idMaps);
    }

    final void add(List<Map<String, String>> idMaps) {
        for (Map<String, String> idMap : idMaps) {
            AnlyIdInfo anlyIdInfo = new AnlyIdInfo(idMap);
            exIds2IdInfos.put(anlyIdInfo.getExId(), anlyIdInfo);
        }
    }

    /**
     * Keeps the input order and any repeats of the missing ids.
     */
    List<String> getNotExistExId(List<String> exIds) {
        return exIds.stream()
                .filter(exId -> !exIds2IdInfos.containsKey(exId))
                .collect(Collectors.toList());
    }

    /**
     * Returns null when no record exists for the value's exchange id.
     */
    AnlyIdInfo getIdResult(Object id) {
        return exIds2IdInfos.get(ExIdGenerator.generate(id));
    }

    AnlyIdInfo getIdResult(List<?> ids) {
        return exIds2IdInfos.get(ExIdGenerator.generate(ids));
    }

    /**
     * Returns the internal map itself, so changes made by a caller alter this index.
     */
    Map<String, AnlyIdInfo> getExIds2IdInfos() {
        return exIds2IdInfos;
    }
}
