/*
 * Resolves performance data and over-threshold flags for a set of interfaces and returns both
 * keyed by the identifiers the caller sent. Entries containing 1000HW are first swapped for UUIDs
 * through a REST lookup. The Interface inventory is then queried by RSSUUID to get resource
 * instance ids, and ptn performance and threshold results are fetched for those ids. Each result
 * key is finally mapped back through two pair lists. Both lists are instance state rebuilt on
 * every call, which is why the entry method is synchronized and clears them first.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.app.srv6.perf.IfIndicators;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.ifit.util.NewModelInvUtil;
import com.syberel.sqmipranservice.delegate.DrillDownServiceDelegate;
import com.syberel.sqmipranservice.impl.model.RmUidAndUuidBean;
import com.syberel.sqmipranservice.impl.model.RmUidAndUuidInfo;
import com.syberel.sqmipranservice.impl.model.RmUidValues;
import com.syberel.sqmipranservice.model.IfInfoDto;
import com.syberel.sqmipranservice.model.PerfAndOverThrDto;
import com.utraffic.cbb.dataquery.history.resp.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DrillDownServiceDelegateImpl implements DrillDownServiceDelegate {

    private static final String QRY_UUID_BY_RMUID_URL = "/rest/nbiinventoryservice/v1/action/get-uuid-by-rmuid";

    private static final Logger LOGGER = LoggerFactory.getLogger(DrillDownServiceDelegateImpl.class);

    /**
     * {uuid, rmuid}
     */
    private final List<Pair<String, String>> rmuid2Uuid = new ArrayList<>();

    /**
     * {res_ins_id, uuid}
     */
    private final List<Pair<String, String>> resInsId2Uuid = new ArrayList<>();

    /**
     * Synchronized because rmuid2Uuid and resInsId2Uuid are shared fields that are filled during
     * the call and read at its end. Example: fdns [X1000HWy, u2] where the service maps X1000HWy
     * to u1 becomes [u2, u1]. If u1 has RES_INS_ID r1, a result keyed r1 comes back under
     * X1000HWy. A result keyed by u2's instance id comes back under u2.
     */
    @Override
    public synchronized PerfAndOverThrDto qryPerfAndOverThr(HttpContext context, IfInfoDto ifInfoDto) throws ServiceException {
        // Must run before replaceRmuid2Uuid appends to rmuid2Uuid, or pairs left from an earlier
        // request would still match.
        clearCache();
        // This list is changed in place by the next call, so the log and the inventory filter
        // below see the UUID form.
        List<String> fdns = ifInfoDto.getFdns();
        // rmuid转化为rssUuid
        replaceRmuid2Uuid(fdns);
        LOGGER.warn("[drill down] the size of fdns in drill down : {}", fdns.size());
        String filter = NewModelInvUtil.buildPropertyFilter("Interface", "RSSUUID", fdns);
        List<String> properties = Arrays.asList("RES_INS_ID", "RSSUUID");
        List<Map<String, Object>> ifs = NewModelInvUtil.query(properties, "Interface", filter, null, null);
        ifs.forEach(map -> {
            // String.valueOf turns a missing column into the text "null" rather than failing.
            Pair<String, String> pair = new Pair<>(String.valueOf(map.get("RES_INS_ID")), String.valueOf(map.get("RSSUUID")));
            resInsId2Uuid.add(pair);
        });
        LOGGER.warn("[drill down] rmuid2Uuid : {}", rmuid2Uuid);
        LOGGER.warn("[drill down] resInsId2Uuid : {}", resInsId2Uuid);

        // Performance and threshold lookups are keyed by resource instance id, not by UUID, so the
        // ids come from the inventory rows.
        List<String> ifIds = ifs.stream().map(map -> String.valueOf(map.get("RES_INS_ID"))).collect(Collectors.toList());
        long time = ifInfoDto.getTime();
        Map<String, Response> ifPerfData = IfIndicators.getInstance().getPerfData(ifIds, time, "ptn");

        //ifOverThr的key是resInsId
        Map<String, Boolean> ifOverThr = IfIndicators.getInstance()
                .getOverThreshodResult(ifPerfData, "ptn", Collections.emptyMap());

        // 将resInsId替换成fdn
        PerfAndOverThrDto rst = new PerfAndOverThrDto();
        // 替换ifPerfData中的uuid为fdn
        replaceUuid2Fdn(ifPerfData);
        // The threshold map is rebuilt with new keys, while the performance rows were rewritten in
        // place just above.
        rst.setIfOverThresholds(replaceUUid2Fdn(ifOverThr));
        rst.setIfPerDatas(ifPerfData);
        return rst;
    }

    private void clearCache() {
        resInsId2Uuid.clear();
        rmuid2Uuid.clear();
    }

    /**
     * 返回结果中，将port的resId和queue所属端口id替换成fdn，
     * 如果在resInsId2Uuid及rmuid2Uuid里找不到对应值，就保持原值
     *
     * @param ifPerfData 接口流量装置结果
     */
    private void replaceUuid2Fdn(Map<String, Response> ifPerfData) {
        // Only rows under the port and queue keys are touched; other resource types pass through
        // unchanged.
        for (Map.Entry<String, Response> entry : ifPerfData.entrySet()) {
            String resType = entry.getKey();
            Response resp = entry.getValue();
            if (resp.getResultSet().size() == 0) {
                continue;
            }
            resp.getResultSet().forEach(
                    rst -> rst.getRows().forEach(
                            row -> {
                                // A port row's own resId is translated from instance id to UUID to
                                // rmuid, and the result is also stored under inventory key 1004.
                                if ("port".equals(resType)) {
                                    String uuid = findIn(resInsId2Uuid, row.getResId());
                                    String target = findIn(rmuid2Uuid, uuid);
                                    row.setResId(target);
                                    row.addInventory("1004", target);
                                }
                                // A queue row keeps its resId; only the value under inventory key
                                // 1007 is translated the same way.
                                if ("queue".equals(resType)) {
                                    String portId = row.getInventory().get("1007");
                                    String uuid = findIn(resInsId2Uuid, portId);
                                    String target = findIn(rmuid2Uuid, uuid);
                                    row.addInventory("1007", target);
                                }
                            })
            );
        }
    }

    /**
     * 返回结果中，将key替换成fdn，如果在resInsId2Uuid及rmuid2Uuid里找不到对应值，
     * 就保持原key
     *
     * @param ifOverThr 接口流量阈值检查结果
     * @return 新的接口流量阈值检查结果，已经替换了uuid为fdn
     */
    private Map<String, Boolean> replaceUUid2Fdn(Map<String, Boolean> ifOverThr) {
        Map<String, Boolean> map = new HashMap<>();
        for (Map.Entry<String, Boolean> entry: ifOverThr.entrySet()) {
            // Two lookups chain, from instance id to UUID and then from UUID to rmuid. Each falls
            // back to its input, so an unmatched key survives as the UUID or as the original id.
            // Keys that resolve to the same target overwrite each other in the new map.
            String uuid = findIn(resInsId2Uuid, entry.getKey());
            String fdn = findIn(rmuid2Uuid, uuid);
            map.put(fdn, entry.getValue());
        }
        return map;
    }

    /**
     * Linear scan that returns the value of the first pair whose key equals id, or id itself when
     * no pair matches.
     */
    private String findIn(List<Pair<String, String>> pairs, String id) {
        for (Pair<String, String> pair : pairs) {
            if (pair.getKey().equals(id)) {
                return pair.getValue();
            }
        }
        return id;
    }

    private void replaceRmuid2Uuid(List<String> fdns) {
        // Only entries containing the text 1000HW are sent for UUID lookup; the rest are left as
        // they are.
        List<String> rmUid = fdns.stream().filter(fdn -> fdn.contains("1000HW")).collect(Collectors.toList());
        RmUidValues rmUids = new RmUidValues();
        rmUids.setRmUidValList(rmUid);
        RmUidAndUuidInfo rst = null;
        try {
            rst = RestSender.postParamWithBody(QRY_UUID_BY_RMUID_URL, rmUids, RmUidAndUuidInfo.class);
        } catch (ServiceException e) {
            LOGGER.error("occur exception while qry uuid for rmuid, API is {}:", QRY_UUID_BY_RMUID_URL, e);
            rst = new RmUidAndUuidInfo();
        }
        List<RmUidAndUuidBean> rmUidAndUuidMap = rst.getRmUidAndUuidMap();
        rmUidAndUuidMap.forEach(bean -> {
            // Stored as {uuid, rmuid} so findIn can later map a UUID back to its rmuid.
            Pair<String, String> pair = new Pair<>(bean.getUuid(), bean.getRmUid());
            rmuid2Uuid.add(pair);
        });
        Set<String> rmUidInRst = rmUidAndUuidMap.stream().map(RmUidAndUuidBean::getRmUid).collect(Collectors.toSet());
        Set<String> uuidInRst = rmUidAndUuidMap.stream().map(RmUidAndUuidBean::getUuid).collect(Collectors.toSet());
        // Mutates the caller's list. Every rmuid the service answered for is removed and the
        // returned UUIDs are appended from a set, so order is not kept and duplicate UUIDs
        // collapse.
        fdns.removeAll(rmUidInRst);
        fdns.addAll(uuidInRst);
    }
}
