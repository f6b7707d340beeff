/*
 * Stand-in for the analytics model's VRF (com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Vrf): a VPN
 * instance on a node, with its ESQM configuration.
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.base;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.VrfCfgEsqm;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Vrf extends Measurable {
    private static final long serialVersionUID = 1L;

    private static final Map<CapId, Supplier<? extends Config>> MAKERS = new EnumMap<>(CapId.class);

    static {
        MAKERS.put(CapId.ESQM, VrfCfgEsqm::new);
    }

    private String nodeId;

    @Override
    protected Map<CapId, Supplier<? extends Config>> configMakers() {
        return MAKERS;
    }
}
