/*
 * Stand-in for the analytics model's VLL service (com.huawei.nce.anlymodelcbb.model.core.domain.model.base.VllService):
 * a point-to-point service between two ends, with its iFIT configuration.
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.base;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.VllServiceCfgIfit;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VllService extends Measurable {
    private static final long serialVersionUID = 1L;

    private static final Map<CapId, Supplier<? extends Config>> MAKERS = new EnumMap<>(CapId.class);

    static {
        MAKERS.put(CapId.IFIT, VllServiceCfgIfit::new);
    }

    private String mcServiceId;

    private String refAEndNE1RssUuid;

    private String refAEndNE2RssUuid;

    private String refZEndNE1RssUuid;

    private String refZEndNE2RssUuid;

    private String refAEndLTP1RssUuid;

    private String refAEndLTP2RssUuid;

    private String refZEndLTP1RssUuid;

    private String refZEndLTP2RssUuid;

    @Override
    protected Map<CapId, Supplier<? extends Config>> configMakers() {
        return MAKERS;
    }
}
