package com.huawei.sqm.platform.inv;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A query of the inventory service (resource instances of one resource spec):
 * GET {@value #URL} with the parameters filterMap (JSON object: property to value list),
 * propertyList (JSON array) and, for paging, pageIndex/pageSize. The service answers
 * {"data": {key: {property: text}}}; the rows are returned keyed by the group property
 * ({@value #DEFAULT_GROUP_ATTR} unless set).
 */
public class GpInvQuery {
    /**
     * Inventory data URL: solution type, resource spec.
     */
    public static final String URL = "/rest/perfinvolapanlyservice/v1/invdata/solutiontype/%s/resspec/%s";

    /**
     * Filter property of the data sources.
     */
    public static final String DSRC_ID = "dsrcID";

    private static final String DEFAULT_GROUP_ATTR = "uuid";

    private static final Logger LOGGER = LoggerFactory.getLogger(GpInvQuery.class);

    private static final TypeReference<Map<String, Object>> ANSWER = new TypeReference<Map<String, Object>>() {
    };

    private final String resType;

    private final String solution;

    private final boolean strict;

    private final Map<String, List<Object>> filters = new LinkedHashMap<>();

    private String[] propertyList;

    private String groupAttrName = DEFAULT_GROUP_ATTR;

    private int restTimeout;

    private Integer pageIndex;

    private Integer pageSize;

    /**
     * A query of a resource type.
     *
     * @param resType resource type
     * @param solutionType solution type
     * @param strict whether {@link #queryQuietly()} also fails on rows without the group property
     */
    public GpInvQuery(EnumResType resType, EnumSolutionType solutionType, boolean strict) {
        this(resType.getName(), solutionType.getValue(), strict);
    }

    /**
     * A query of a resource spec.
     *
     * @param resType resource spec name
     * @param solution solution type ("-1" for all)
     * @param strict whether rows without the group property fail the query
     */
    public GpInvQuery(String resType, String solution, boolean strict) {
        this.resType = resType;
        this.solution = solution;
        this.strict = strict;
    }

    public void setPropertyList(String[] propertyList) {
        this.propertyList = propertyList == null ? null : propertyList.clone();
    }

    /**
     * Limits the query to data sources (replaces the earlier ones).
     *
     * @param dsrcIDList data source ids
     */
    public void setDsrcIDList(String[] dsrcIDList) {
        filters.remove(DSRC_ID);
        if (dsrcIDList != null && dsrcIDList.length > 0) {
            filters.put(DSRC_ID, new ArrayList<>(Arrays.asList((Object[]) dsrcIDList)));
        }
    }

    public void setGroupAttrName(String groupAttrName) {
        this.groupAttrName = groupAttrName;
    }

    public void setRestTimeout(int restTimeout) {
        this.restTimeout = restTimeout;
    }

    /**
     * Asks for one page (from 0) of the rows.
     *
     * @param index page index
     * @param size page size
     */
    public void setPage(int index, int size) {
        this.pageIndex = index;
        this.pageSize = size;
    }

    /**
     * Adds a value a property may have (values of one property are alternatives).
     *
     * @param name property
     * @param value value
     */
    public void addFilter(String name, Object value) {
        filters.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /**
     * Adds values a property may have.
     *
     * @param name property
     * @param values values
     */
    public void addFilters(String name, Collection<?> values) {
        if (values != null) {
            filters.computeIfAbsent(name, k -> new ArrayList<>()).addAll(values);
        }
    }

    /**
     * Runs the query.
     *
     * @return rows by their group property
     * @throws ServiceException when the inventory cannot be asked or answers no data
     */
    public Map<String, Map<String, String>> query() throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        params.put("filterMap", JsonUtil.toJson(filters));
        if (propertyList != null) {
            List<String> props = new ArrayList<>(Arrays.asList(propertyList));
            if (!props.contains(groupAttrName)) {
                props.add(groupAttrName);
            }
            params.put("propertyList", JsonUtil.toJson(props));
        }
        if (pageIndex != null) {
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
        }
        String url = String.format(Locale.ROOT, URL, solution, resType);
        String answer = restTimeout > 0 ? RestSender.get(url, params, Integer.MAX_VALUE, String.class, restTimeout)
            : RestSender.get(url, params);
        Map<String, Object> body = JsonUtil.fromJson(answer, ANSWER);
        if (body == null || !(body.get("data") instanceof Map)) {
            return Collections.emptyMap();
        }
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (Object rowObj : ((Map<?, ?>) body.get("data")).values()) {
            if (!(rowObj instanceof Map)) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) rowObj).entrySet()) {
                row.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            String key = row.get(groupAttrName);
            if (key == null && strict) {
                throw new ServiceException("Row of " + resType + " without " + groupAttrName);
            }
            if (key == null) {
                LOGGER.warn("Row of {} without {} skipped", resType, groupAttrName);
                continue;
            }
            result.put(key, row);
        }
        return result;
    }

    /**
     * Runs the query; a failure is logged and answers no rows.
     *
     * @return rows by their group property
     */
    public Map<String, Map<String, String>> queryQuietly() {
        try {
            return query();
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Inventory query of {} failed: {}", resType, e.getMessage());
            return new LinkedHashMap<>();
        }
    }
}
