/*
 * Post-processes inventory data. getExistInvs folds the added-attribute and relation sections of
 * an InvQueryData into one fresh map by resource key, through invsMerge. queryCommonuuidByRmuid
 * posts an rmuid to the NBI inventory service and returns the mapped uuid, or the rmuid itself
 * when no mapping comes back.
 */
package com.syberel.srv.network.testmgr.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.syberel.srv.network.testmgr.vo.NbiInventoryResp;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.data.inventory.InvQueryData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 清单查询结果处理类
 *
 */
public final class InvQueryDataUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(InvQueryDataUtil.class);

    /**
     * rmuid转换接口
     */
    private static final String NBI_INV_URL = "/rest/nbiinventoryservice/v1/action/get-uuid-by-rmuid";

    /**
     * the constructor of this class
     */
    private InvQueryDataUtil() {
    }

    /**
     * 合并清单查询的返回信息，包括新增属性和关系型属性
     *
     * @param invData 清单查询结果
     * @return 处理后的清单信息
     * @throws ServiceException 查询结果为空时抛出
     */
    public static Map<String, Map<String, List<String>>> getExistInvs(InvQueryData invData) throws ServiceException {
        if (null == invData) {
            LOGGER.error("[ERROR]: invalid invData");
            throw new ServiceException("invalid invData");
        }
        Map<String, Map<String, List<String>>> result = new HashMap<>();
        // Added data is merged first, so its property values win. Relation data then only adds
        // resources or properties that are not yet present.
        if (invData.getInvAddedData() != null) {
            invsMerge(result, invData.getInvAddedData());
        }
        if (invData.getRelData() != null) {
            invsMerge(result, invData.getRelData());
        }
        return result;
    }

    /**
     * Example: merging {r1:{a:[y],b:[z]}, r2:{c:[w]}} into {r1:{a:[x]}} yields {r1:{a:[x],b:[z]},
     * r2:{c:[w]}}. Resources whose property map is null are skipped.
     */
    private static void invsMerge(Map<String, Map<String, List<String>>> invData,
            Map<String, Map<String, List<String>>> mergedInvs) throws ServiceException {
        for (Map.Entry<String, Map<String, List<String>>> mapEntry : mergedInvs.entrySet()) {
            Map<String, List<String>> mergeInv = mapEntry.getValue();
            if (null == mergeInv) {
                continue;
            }
            if (invData.containsKey(mapEntry.getKey())) {
                Map<String, List<String>> invProperties = invData.get(mapEntry.getKey());
                for (Map.Entry<String, List<String>> propertyEntry : mergeInv.entrySet()) {
                    // 如果属性名在原结果中不存在，则加到结果中
                    if (!invProperties.containsKey(propertyEntry.getKey())) {
                        invProperties.put(propertyEntry.getKey(), propertyEntry.getValue());
                    }
                }
            } else {
                // Copies the property map so that later merges into this entry do not modify the
                // source section. The value lists themselves are shared.
                invData.put(mapEntry.getKey(), new HashMap<>(mergeInv));
            }
        }
    }

    /**
     * 查询公共uuid（主机uuid）
     *
     * @param rmUid 输入rmuid
     * @return 公共uuid
     */
    public static String queryCommonuuidByRmuid(String rmUid) {
        Map<String, List<String>> param = new HashMap<>();
        // Request body is {"rmuid-values":[rmUid]}, holding one rmuid per call.
        param.put("rmuid-values", Collections.singletonList(rmUid));
        LOGGER.warn("start transform rmuid to uuid, rmuid is {} url : {}", rmUid, NBI_INV_URL);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        restfulParametes.setRawData(JsonUtil.toJson(param));
        try {
            RestfulResponse response = RestfulProxy.post(NBI_INV_URL, restfulParametes);
            // 返回状态码200才是成功
            LOGGER.warn("response status: {}", response.getStatus());
            if (response.getStatus() == 200 && Objects
                    .nonNull(response.getResponseContent())) {
                NbiInventoryResp nbiInventoryResp = JsonUtil.fromJson(response.getResponseContent(),
                        NbiInventoryResp.class);
                if (CollectionUtils.isNotEmpty(nbiInventoryResp.getRmUidAndUuidList())) {
                    // Only the first pair's "uuid" entry is read. MapUtils.getString returns null
                    // when that key is absent.
                    return MapUtils.getString(nbiInventoryResp.getRmUidAndUuidList().get(0), "uuid");
                }
            }
        } catch (ServiceException e) {
            LOGGER.error("queryCommonuuidByRmuid Exception", e);
        }
        // A non-200 status, empty content, an empty list or a ServiceException all return the
        // input rmuid unchanged.
        return rmUid;
    }

}
