/*
 * Every five minutes, measured from the end of the previous run, and only in the super scene, this
 * fills in MobileCarrier_IPLJID on ip-domain Node records that lack it. queryNodeWithNoIPLJID
 * builds a map from each node's MobileCarrier_FDNID to its record key. update groups those FDNIDs
 * by the owner id found for each record key. queryFromIPandUpdate then posts each owner's FDNIDs
 * in batches to the idmapping endpoint through the forward service. It writes the returned values
 * back to the matching Node records. The FDNID-to-key map is passed through both later steps so
 * that results keyed by FDNID can be turned back into record keys.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.common.InvUtils;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.model.ForwardResponse;
import com.huawei.sqm.southapi.forward.service.RestForwardService;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.southapi.forward.utils.NEOwnerIDUtil;
import com.huawei.sqm.srv.ipran.collector.util.InvUtil;
import com.huawei.sqm.util.JsonUtil;
import com.utraffic.cbb.sdk.listutil.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Update the MobileCarrier_IPLJID of All Super Node
 */
@Lazy(false)
@Component
@EnableScheduling
public class NodeIPJLIDUpdater {
    /**
     * The property name is used twice: upper-cased as the filter column for missing values, and
     * as-is as the key written back in updates.
     */
    private static final String MOBILECARRIER_IPLJID = "MobileCarrier_IPLJID";
    /**
     * Maximum FDNIDs per forwarded request; for example, 7000 ids for one owner become batches of
     * 3000, 3000 and 1000.
     */
    private static final int SIZEPERPAGE = 3000;
    /**
     * Property read from each matching node; its value is the key sent to, and returned by, the
     * idmapping endpoint.
     */
    private static final String IP_UUID = "MobileCarrier_FDNID";
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeIPJLIDUpdater.class);
    private static final int INITIAL_CAPACITY = 10;
    /**
     * Parses the forward response body as a flat map of FDNID to IPLJID value.
     */
    private static final TypeReference<Map<String, String>> MAP_TYPE_REFERENCE =
            new TypeReference<Map<String, String>>() {
            };
    private static final String QUERY_ID_MAPPING = "/rest/v1/performance/inventory/idmapping?resType=1010";
    private static final int SUCCESS = 200;

    @Autowired
    @Lazy
    private InvUtils invUtils;

    /**
     * Schedule the update 5 min
     */
    @Scheduled(fixedDelay = 5 * 60 * 1000)
    public void update() {
        try {
            // In any other scene the run does nothing and waits for the next schedule.
            if (!JudgeSceneUtil.isSuper()) {
                return;
            }

            // Key is the FDNID and value is the node record key; two nodes sharing an FDNID
            // collapse to one entry.
            Map<String, String> ip2SuperUUIDMap = queryNodeWithNoIPLJID();
            LOGGER.warn("size of ipuuids is {} ", ip2SuperUUIDMap.size());

            // Owner ids are looked up by the node record keys, not by FDNID.
            Map<String, String> commonuuidMap =
                    NEOwnerIDUtil.getOwnerIdMapByCommonUUIds(new ArrayList<>(ip2SuperUUIDMap.values()));

            Map<String, List<String>> ownerId2IPUUIDMap = new HashMap<>(INITIAL_CAPACITY);

            for (Map.Entry<String, String> ipuuid2superuuid : ip2SuperUUIDMap.entrySet()) {
                String ownerId = commonuuidMap.get(ipuuid2superuuid.getValue());
                // For example, nodes {F1->u1, F2->u2, F3->u3} with owners {u1:o1, u2:o1, u3:o2}
                // give {o1:[F1,F2], o2:[F3]}.
                ownerId2IPUUIDMap.computeIfAbsent(ownerId,key -> {
                    return new ArrayList<>();
                }).add(ipuuid2superuuid.getKey());
            }

            queryFromIPandUpdate(ip2SuperUUIDMap, ownerId2IPUUIDMap);
        } catch (ServiceException e) {
            // Only ServiceException is caught here; the next scheduled run starts over from a
            // fresh query.
            LOGGER.error("Exception when update MobileCarrier_IPLJID", e);
        }
    }

    /**
     * Query MobileCarrier_IPLJID from IP and Update
     *
     * @param ip2SuperUUIDMap ip id with ip inv uuid map
     * @param ownerId2IPUUIDMap ownerID to ip uuids map
     */
    private void queryFromIPandUpdate(Map<String, String> ip2SuperUUIDMap,
            Map<String, List<String>> ownerId2IPUUIDMap) {
        for (Map.Entry<String, List<String>> ownerID2IPUUIDList : ownerId2IPUUIDMap.entrySet()) {
            String ownerId = ownerID2IPUUIDList.getKey();

            // Each owner's FDNID list is split into sublists of at most SIZEPERPAGE entries, and
            // each sublist is sent as one request.
            List<List<String>> listIPUUIDList = ListUtil.getInstance()
                    .splitList(ownerID2IPUUIDList.getValue(), SIZEPERPAGE);

            for (List<String> ipUUIDList : listIPUUIDList) {
                // The request body is the JSON array of FDNIDs in this batch.
                ForwardRequest requet = new ForwardRequest(JsonUtil.toJson(ipUUIDList));
                ForwardResponse resp = null;
                try {
                    resp = RestForwardService.invoke(RestForwardDefine.RestMethod.POST, ownerId, QUERY_ID_MAPPING,
                            requet);
                } catch (ServiceException e) {
                    LOGGER.error("ServiceException when queryFromIP,ownerID:{},url:{}", ownerId,
                            QUERY_ID_MAPPING);
                    LOGGER.error("Exception:", e);
                    // A failed call skips the rest of this owner's batches, but the outer loop
                    // still moves on to the next owner.
                    break;
                }

                // A non-200 reply is handled the same way: remaining batches for this owner are
                // skipped.
                if (resp.getRet() != SUCCESS) {
                    LOGGER.error("ret code is not 200,retCode:{},ownerID:{},url:{}", resp.getRet(), ownerId,
                            QUERY_ID_MAPPING);
                    break;
                }

                Map<String, String> ipUUIDLJIDMap = JsonUtil.fromJson(resp.getMsg(), MAP_TYPE_REFERENCE);

                LOGGER.warn("NodeIPJLID size from ip {} ", ipUUIDLJIDMap.size());
                List<Map<String, Object>> updateDatas = new ArrayList<>();
                ipUUIDLJIDMap.entrySet().forEach(entry -> {
                    Map<String, Object> map = new HashMap<>();
                    // The FDNID from the reply is mapped back to its node record key, which
                    // identifies the row to update.
                    map.put("rssUuid", ip2SuperUUIDMap.get(entry.getKey()));
                    map.put(MOBILECARRIER_IPLJID, entry.getValue());

                    updateDatas.add(map);
                });

                // One Node update is sent per batch, holding only the entries the reply returned.
                invUtils.updateDm("Node", updateDatas);
            }
        }
    }

    /**
     * query Node which with no MobileCarrier_IPLJID value
     * @return MobileCarrier_FDNID to uuid map
     * @throws ServiceException if query error
     */
    private Map<String, String> queryNodeWithNoIPLJID() throws ServiceException {

        // The filter column is the upper-cased property name, and the operator IS is used to test
        // for a missing value.
        PerfInvFilterBody body1 = new PerfInvFilterBody("filter1",
                MOBILECARRIER_IPLJID.toUpperCase(Locale.ROOT), "IS", "");

        // The empty-string value passed to the constructor is replaced with null, so filter1 tests
        // for IS null.
        body1.setColumnValue(null);

        PerfInvFilterBody body2 = new PerfInvFilterBody("filter2",
                "MobileCarrier_domainType", "=", "ip");

        // Both filters must match, and only the FDNID column is selected; the result is keyed by
        // node record key.
        Map<String,Map<String,Object>> ne = InvUtil.queryInventory("Node", "filter1 and filter2",
                Arrays.asList(body1, body2), Arrays.asList(IP_UUID));

        Map<String, String> ip2SuperUUIDMap = new HashMap<>();
        // The map is inverted here so that later lookups can go from FDNID to record key.
        ne.entrySet().stream().forEach(entry -> ip2SuperUUIDMap.put(entry.getValue().get(IP_UUID).toString(),
                entry.getKey()));
        return ip2SuperUUIDMap;
    }
}
