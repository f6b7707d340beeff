/*
 * Wraps EntityAppService inventory lookups. findIfcs and findNodes fetch Interface or Node
 * entities by id under the 5GIDN app and MobileCarrier solution. badVersionNumExist asks whether
 * any Node matches product version V100R011C00 together with a null-operand IS test on its patch
 * version. To do that it builds a filter, and getInvQueryCondition wraps it in a first-page query
 * that is sorted by id and returns only ids. Only the total count is then read from the result.
 */
package com.syberel.ifit.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityFilterExpression;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityInvFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumExpressionOp;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumFilterOp;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.nce.anlymodellib.support.query.EnumOrderType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * entity app util
 *
 */
public final class EntityAppUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(EntityAppUtil.class);

    /**
     * Only page 1 is requested; the existence check reads the reported total, not the returned
     * rows.
     */
    private static final int PAGE_SIZE = 1000;

    private static final String RES_INS_ID = "RES_INS_ID";

    private static final String NODE_PRODUCTVERSION = "Node.PRODUCTVERSION";
    private static final String NODE_PATCHVERSION = "Node.MobileCarrier_PATCHVERSION";

    private static final String PTN_BAD_DEVICE_VERSION = "V100R011C00";

    private static final String NODE_MODEL_NAME = "Node";

    private static final String DEFAULT_APP_5GSERVICE = "5GService";

    private static final String DEFAULT_SERVICE_MOBILECARRIER = "MobileCarrier";

    private EntityAppUtil() {

    }

    public static List<Interface> findIfcs(List<String> ifcIds, EntityAppService entityAppService)
            throws AnlyServiceException {
        // The resource type is the simple class name, here "Interface"; findNodes uses "Node" in
        // the same way.
        EntityTypeDto entityType = EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(Interface.class)
                .resourceType(Interface.class.getSimpleName())
                .build();
        return entityAppService.findByIds(ifcIds, entityType);
    }

    public static List<Node> findNodes(List<String> nodeIds, EntityAppService entityAppService)
            throws AnlyServiceException {
        EntityTypeDto entityType = EntityTypeDto.builder()
                .app("5GIDN")
                .solution("MobileCarrier")
                .objectClazz(Node.class)
                .resourceType(Node.class.getSimpleName())
                .build();
        return entityAppService.findByIds(nodeIds, entityType);
    }

    public static boolean badVersionNumExist(EntityAppService entityAppService) {

        // ***************构建查询条件 start***************
        EntityInvFilter entityInvFilterBs = new EntityInvFilter();
        List<EntityFilterExpression> entityFilterExpressionsBs = new ArrayList<>();

        // The patch-version condition uses IS with a null operand. The AND below joins it with an
        // exact match on the product version.
        entityFilterExpressionsBs.add(new EntityFilterExpression(NODE_PATCHVERSION,
                null, EnumExpressionOp.IS));
        entityFilterExpressionsBs.add(new EntityFilterExpression(NODE_PRODUCTVERSION,
                PTN_BAD_DEVICE_VERSION, EnumExpressionOp.EQUAL));

        entityInvFilterBs.addMoreQueryExpressions(entityFilterExpressionsBs, EnumFilterOp.AND);
        InvQueryCondition invQueryConditionBs = getInvQueryCondition(entityInvFilterBs);

        // The query targets the Node model under app "5GService" and solution "MobileCarrier",
        // with "Node" passed as both model and type name.
        InvTypeDto invTypeDtoBs = new InvTypeDto(DEFAULT_APP_5GSERVICE,
                DEFAULT_SERVICE_MOBILECARRIER, NODE_MODEL_NAME, NODE_MODEL_NAME);
        // ***************构建查询条件 end*****************
        try {
            // 执行查询
            InvDataDto invDataDtoBs = entityAppService.findInvByQueryCondition(
                    invQueryConditionBs, invTypeDtoBs);
            // 获取查询结果
            Long totalNum = invDataDtoBs.getTotalNum();
            LOGGER.warn("ptn bad device num:{}", totalNum);
            // A null total counts as no match; any positive count, such as 3, gives true.
            return totalNum != null && totalNum > 0;
        } catch (AnlyServiceException e) {
            LOGGER.error("findInvByQueryCondition error.invQueryConditionBs:{},invTypeDtoBs:{}",
                    invQueryConditionBs,
                    invTypeDtoBs);
            // A failed query is logged with its condition and reported as false, the same result
            // as no matching node.
            return false;
        }
    }

    private static InvQueryCondition getInvQueryCondition(EntityInvFilter entityInvFilter) {
        // 构建分页查询条件
        // 这里是查第一页
        Pageable pageable = new Pageable(1, PAGE_SIZE);
        // 构建排序规则
        // 这里是按id升序取
        Order order = new Order(RES_INS_ID, EnumOrderType.ASC);

        // 构建查询条件
        return InvQueryCondition.builder()
                // 分页条件
                .pageable(pageable)
                // 结果按id升序返回
                .orders(Collections.singletonList(order))
                // 查询结果仅包含id属性
                .queryPropertyNames(Collections.singletonList(RES_INS_ID))
                // 查询过滤条件
                .entityInvFilter(entityInvFilter)
                .build();
    }
}
