package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * query new base model details.
 */
@Component
public final class QueryNewModelUtil {
    /**
     * Both static finders read this field; every call depends on it being set before use.
     */
    private static EntityAppService entityAppService;

    private QueryNewModelUtil() {
    }

    @Autowired
    private void setEntityAppService(EntityAppService service) {
        QueryNewModelUtil.entityAppService = service;
    }

    /**
     * query nodes in app.
     * @param nodeIds node id list
     * @param app app type
     * @return Node list
     * @throws AnlyServiceException exception
     */
    public static List<Node> findNodes(List<String> nodeIds, String app) throws AnlyServiceException {
        // Uses the fixed MobileCarrier solution. Only app varies, and the resource type is the
        // class's simple name, here "Node".
        EntityTypeDto entityType = EntityTypeDto.builder()
                .app(app)
                .solution("MobileCarrier")
                .objectClazz(Node.class)
                .resourceType(Node.class.getSimpleName())
                .build();
        return entityAppService.findByIds(nodeIds, entityType);
    }

    /**
     * query interfaces in app.
     * @param ifcs interface id list
     * @param app app type
     * @return Interface list
     * @throws AnlyServiceException exception
     */
    public static List<Interface> findIfcs(List<String> ifcs, String app) throws AnlyServiceException {
        // Same as findNodes but for Interface, with resource type "Interface".
        EntityTypeDto entityTypeDto = EntityTypeDto.builder()
                .app(app)
                .solution("MobileCarrier")
                .objectClazz(Interface.class)
                .resourceType(Interface.class.getSimpleName())
                .build();
        return entityAppService.findByIds(ifcs, entityTypeDto);
    }
}
