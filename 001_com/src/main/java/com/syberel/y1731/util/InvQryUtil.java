/*
 * Builds single-condition inventory queries that match one property against a list of values with
 * the "in" operator, and runs them through QryExistInvV2Service.qryInvDataByCondi. Each method
 * fixes the resource type and the property matched: UUID for any given type, native ID for network
 * elements, or common UUID for network elements with a fixed field list and caller-driven paging.
 */
package com.syberel.y1731.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.y1731.model.InvResType;
import com.syberel.y1731.model.NE;
import com.utraffic.cbb.data.inventory.InvCondition;
import com.utraffic.cbb.data.inventory.InvQueryData;
import com.utraffic.mbbcbb.qryinv.v2.service.QryExistInvV2Service;
import com.utraffic.mbbcbb.syncinv.setting.InventorySetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 清单查询工具类
 *
 */
public final class InvQryUtil {
    private InvQryUtil() {
    }

    /**
     * 通过ids批量查询清单数据，不进行分页
     *
     * @param resType   资源类型
     * @param fields    查询字段
     * @param resInsIds ID列表
     * @return InvQueryData
     * @throws ServiceException 查询异常
     */
    public static InvQueryData qryInvByIds(String resType, List<String> fields, List<String> resInsIds)
            throws ServiceException {
        InvCondition uuidCondition = new InvCondition();
        uuidCondition.setId("invCondi");
        uuidCondition.setResSpecID(resType);
        uuidCondition.setInvProperty(InventorySetting.COMMON.UUID.getValue());
        uuidCondition.setOperator("in");
        uuidCondition.setValues(resInsIds);
        // The page size is the number of ids and the page token is null, so one first page sized
        // to the request is fetched; unlike the two NE queries, no case sensitivity is set.
        return QryExistInvV2Service.qryInvDataByCondi(resType, fields, uuidCondition, resInsIds.size(), null);
    }

    /**
     * 根据NativeID 批量查询网元清单
     *
     * @param nativeIds ID 集合
     * @param fields    查询字段
     * @return InvQueryData
     * @throws ServiceException 查询异常
     */
    public static InvQueryData qryNesByNativeId(final Collection<String> nativeIds, final List<String> fields)
            throws ServiceException {
        InvCondition invCondition = new InvCondition();
        invCondition.setId("invCondi");
        invCondition.setResSpecID(InvResType.NE.getValue());
        invCondition.setInvProperty(NE.NATIVE_ID.getValue());
        invCondition.setOperator("in");
        // Native IDs are matched case-sensitively; as above, the page size equals the id count and
        // no page token is given.
        invCondition.setCaseSensitive(true);
        invCondition.setValues(new ArrayList<>(nativeIds));
        return QryExistInvV2Service.qryInvDataByCondi(InvResType.NE.getValue(), fields, invCondition, nativeIds.size(),
                null);
    }

    /**
     * 根据DeviceUuid查询网元清单数据，并分页
     *
     * @param neUuids   网元commonuuid值
     * @param pageSize  分页大小
     * @param pageToken 分页token
     * @return InvQueryData
     * @throws ServiceException 业务异常
     */
    public static InvQueryData qryNesByDeviceUuid(final List<String> neUuids, int pageSize, String pageToken)
            throws ServiceException {
        InvCondition emsUUidCondition = new InvCondition();
        emsUUidCondition.setId("invCondi");
        emsUUidCondition.setResSpecID(InvResType.NE.getValue());
        emsUUidCondition.setInvProperty(InventorySetting.COMMON.COMMONUUID.getValue());
        emsUUidCondition.setOperator("in");
        emsUUidCondition.setValues(neUuids);
        emsUUidCondition.setCaseSensitive(true);
        // Only the common UUID and product name are returned for each NE; pageSize and pageToken
        // are forwarded as given, so the caller drives paging.
        List<String> fields = Arrays.asList(InventorySetting.COMMON.COMMONUUID.getValue(),
                NE.PRODUCT_NAME.getValue());
        return QryExistInvV2Service.qryInvDataByCondi(InvResType.NE.getValue(), fields, emsUUidCondition,
                pageSize, pageToken);
    }

}
