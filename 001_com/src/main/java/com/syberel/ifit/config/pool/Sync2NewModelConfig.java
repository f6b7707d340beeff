/*
 * Loads entities of a given measurable class by id through EntityAppService, using the fixed app
 * "5GIDN" and solution "MobileCarrier", restricted to a single capability id. On each entity it
 * adds or removes the config for that capability, then saves the whole list in one call.
 */
package com.syberel.ifit.config.pool;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 配置同步
 */
@Component
public class Sync2NewModelConfig {

    private final static Logger LOGGER = LoggerFactory.getLogger(Sync2NewModelConfig.class);

    @Autowired
    private EntityAppService entityAppService;

    /**
     * Any AnlyServiceException from loading, changing or saving is only logged. The caller is not
     * told, and nothing is saved if the failure comes before the save call.
     */
    public void syncConfig(List<String> ids, Class<? extends Measurable> classz,
                           CapId capId, boolean enable, Consumer<Config> configConsumer) {

        EntityTypeDto ifcEntityType =
                EntityTypeDto.builder().app("5GIDN").solution("MobileCarrier").objectClazz(classz)
                        .resourceType(classz.getSimpleName()).objectCapIds(Collections.singletonList(capId)).build();
        try {
            List<Measurable> entities = entityAppService.findByIds(ids, ifcEntityType);
            for (Measurable ifcEntity : entities) {
                changeConfig(ifcEntity, capId, enable, configConsumer);
            }
            entityAppService.save(entities, ifcEntityType);
        } catch (AnlyServiceException e) {
            LOGGER.error("syncConfig error:{}", new Object[] {e});
        }
    }

    /**
     * When enabling, the consumer fills in the config returned by addConfigIfAbsent, if one is
     * returned. When disabling, an existing config is deleted, and a missing one leaves the entity
     * unchanged.
     */
    private void changeConfig(Measurable ifcEntity, CapId capId, boolean isDo, Consumer<Config> configConsumer) throws AnlyServiceException {
        if (isDo) {
            Config config = ifcEntity.addConfigIfAbsent(capId);
            if (config != null) {
                configConsumer.accept(config);
            }
        } else {
            Config config = ifcEntity.getConfig(capId);
            if (config != null) {
                ifcEntity.delConfig(config);
            }
        }
    }
}
