/*
 * Stand-in for the inventory query builder (com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryService):
 * collects owner, resource type, columns, conditions (named filter bodies and the relation that combines their
 * names, e.g. "filter1 and filter2"), page size and pages to skip, then hands the prepared request
 * (POST /rest/perfinvolapanlyservice/v2/invdata/query with body {"owner", "resType", "select": [..],
 * "where": {"relation", "filters": [..]}, "limit", "skip"}) to the sender the caller gives.
 */
package com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.InvModelSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PerfInvQueryService {
    /** The path the prepared request is meant for. */
    public static final String URL = "/rest/perfinvolapanlyservice/v2/invdata/query";

    private InvModelSource owner;

    private String resType;

    private List<String> select = new ArrayList<>();

    private String relation;

    private List<PerfInvFilterBody> filters = new ArrayList<>();

    private int limit;

    private int skip;

    public PerfInvQueryService owner(InvModelSource source) {
        this.owner = source;
        return this;
    }

    public PerfInvQueryService from(String type) {
        this.resType = type;
        return this;
    }

    /**
     * The columns wanted, comma separated.
     *
     * @param columns the columns
     * @return this
     */
    public PerfInvQueryService select(String columns) {
        this.select = columns == null || columns.trim().isEmpty() ? new ArrayList<>()
            : Arrays.stream(columns.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
        return this;
    }

    /**
     * The conditions.
     *
     * @param filterRelation how the named conditions combine ("a", "a and b", "a or (b and c)")
     * @param filterBodies the named conditions
     * @return this
     * @throws ServiceException when the relation is empty or a condition has no name
     */
    public PerfInvQueryService where(String filterRelation, List<PerfInvFilterBody> filterBodies)
        throws ServiceException {
        if (filterRelation == null || filterRelation.trim().isEmpty()) {
            throw new ServiceException("where relation is empty");
        }
        for (PerfInvFilterBody body : filterBodies) {
            if (body == null || body.getFilterName() == null) {
                throw new ServiceException("where condition without name");
            }
        }
        this.relation = filterRelation;
        this.filters = new ArrayList<>(filterBodies);
        return this;
    }

    public PerfInvQueryService take(int pageSize) {
        this.limit = pageSize;
        return this;
    }

    public PerfInvQueryService skip(int pages) {
        this.skip = pages;
        return this;
    }

    /**
     * The request body as it is sent.
     *
     * @return the body
     */
    public Map<String, Object> getRequest() {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("owner", owner == null ? null : owner.name());
        request.put("resType", resType);
        request.put("select", new ArrayList<>(select));
        if (relation != null) {
            Map<String, Object> where = new LinkedHashMap<>();
            where.put("relation", relation);
            where.put("filters", new ArrayList<>(filters));
            request.put("where", where);
        }
        request.put("limit", limit);
        request.put("skip", skip);
        return request;
    }

    /**
     * Hands the prepared request to a sender.
     *
     * @param sender posts the request and reads the page
     * @return the page the sender read
     * @throws ServiceException when no resource type was given or the sender gives nothing
     */
    public PerfInvQueryResponse queryInventory(Function<PerfInvQueryReqBody, PerfInvQueryResponse> sender)
        throws ServiceException {
        if (resType == null || resType.isEmpty()) {
            throw new ServiceException("inventory query without resource type");
        }
        PerfInvQueryResponse response = sender.apply(new PerfInvQueryReqBody(URL, getRequest()));
        if (response == null) {
            throw new ServiceException("inventory query of " + resType + " gave no answer");
        }
        return response;
    }
}
